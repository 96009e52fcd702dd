/*
 * Application subclass that stores itself in a static field when created and configures the shared
 * Universal Image Loader singleton at that moment. It also keeps the logged-in user and the last
 * latitude and longitude in plain fields that any component can reach through context(). None of
 * these values is persisted here, so they are lost when the process restarts.
 */
package com.telnonor.drugcontrol;

import android.app.Application;
import android.content.Context;

import com.telnonor.drugcontrol.util.LogUtil;
import com.telnonor.drugcontrol.vo.User;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Application<br>
 */
public class ProjectApplication extends Application {
    private static ProjectApplication application;
    private User user;
    private double latitude;
    private double longitude;

    // 不叫getUser(): Context已有返回UserHandle的getUser()
    public User getUser_2() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * 获取当前Application实例
     *
     * @return application
     */
    public static ProjectApplication context() {
        // Before onCreate has run this only logs and still returns null, so callers must check the
        // result.
        if (application == null) {
            LogUtil.getLog("尚未初始化ProjectApplication！");
        }
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        initImageLoader(this);
    }

    private void initImageLoader(Context context) {
        // Memory caching keeps one size per image URI. Disk cache files are named by MD5 and
        // capped at 1000 MB. With LIFO order, the most recently queued image loads first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(1000 * 1024 * 1024) // 1000 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
}
