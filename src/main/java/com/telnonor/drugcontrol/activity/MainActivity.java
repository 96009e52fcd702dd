/*
 * Hosts up to three WebViewFragment tabs switched by a bottom RadioGroup, and runs a location
 * client that stores each fix in the application object. initData starts the location client,
 * builds each tab's URL from the server base and the user id, and adds the first tab. The
 * fragments list is filled in display order, so its indexes are the tab indexes. For user type "6"
 * the list has only two entries and the middle radio button is hidden, which is why
 * onCheckedChanged maps the third button to index 1 for that type. Back must be pressed twice
 * within three seconds to exit.
 */
package com.telnonor.drugcontrol.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telnonor.drugcontrol.Constant;
import com.telnonor.drugcontrol.ProjectApplication;
import com.telnonor.drugcontrol.R;
import com.telnonor.drugcontrol.fragment.WebViewFragment;
import com.telnonor.drugcontrol.util.ToastUtil;
import com.telnonor.drugcontrol.vo.User;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, Handler.Callback {
    private RadioGroup mainBottom;
    /**
     * Index 0 is the wapindex page, then the middle page when present, then the mine page;
     * onTabClicked indexes into this list directly.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Starts at 0, matching the fragment that initData adds and shows first.
     */
    private int currentTabIndex;
    private WebViewFragment oneFragment = new WebViewFragment();
    private WebViewFragment twoFragment = new WebViewFragment();
    private WebViewFragment threeFragment = new WebViewFragment();
    private boolean isOut;          //点击两次

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initData();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.main_radio1:
                onTabClicked(0);
                break;
            case R.id.main_radio2:
                onTabClicked(1);
                break;
            case R.id.main_radio3:
                //判断当前用户类型，通过用户类型控制
                if (TextUtils.equals(ProjectApplication.context().getUser_2().getUserType(), "6")) {
                    onTabClicked(1);
                } else {
                    onTabClicked(2);
                }
                break;
        }
    }

    /**
     * Hides the current fragment and shows the target one, adding the target to main_middle only
     * the first time it is shown; hidden fragments stay added and keep their state. Selecting the
     * tab that is already current changes nothing. commitAllowingStateLoss lets the switch go
     * through even after state has been saved.
     */
    public void onTabClicked(int index) {
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments.get(currentTabIndex));
            if (!fragments.get(index).isAdded()) {
                trx.add(R.id.main_middle, fragments.get(index));
            }
            trx.show(fragments.get(index)).commitAllowingStateLoss();
        }
        currentTabIndex = index;
    }

    public RadioGroup getMainBottom() {
        return mainBottom;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // endKeyDownTime is 0 until the first back press. Example: presses at 10000 and 12000
            // ms are 2000 ms apart, so the second press exits; presses at 10000 and 14000 ms are
            // 4000 ms apart, so the second shows the toast again and restarts the window from
            // 14000.
            long startKeyDownTime = System.currentTimeMillis();
            if (endKeyDownTime == 0) {
                ToastUtil.showToast(this,"再按一次退出程序");
                endKeyDownTime = System.currentTimeMillis();
                isOut = false;
            } else {
                if ((startKeyDownTime - endKeyDownTime) < 3000) {
                    isOut = true;
                } else {
                    ToastUtil.showToast(this,"再按一次退出程序");
                    endKeyDownTime = System.currentTimeMillis();
                    isOut = false;
                }
            }
        }
        // Non-back keys also reach this check; isOut is set to true only in the back branch, and
        // while it is false every key returns false.
        if (isOut) {
            // The client is stopped and set to null before finishing, so the null check in
            // onDestroy skips a second stop.
            if (mLocationClient != null) {
                mLocationClient.stop();
                mLocationClient = null;
            }
            finish();
            return super.onKeyDown(keyCode, event);
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    /**
     * Returns null after the exit path in onKeyDown or after onDestroy, since both set the field
     * to null.
     */
    public LocationClient getLocationClient() {
        return mLocationClient;
    }

    private LocationClient mLocationClient;
    private MyLocationListener myListener = new MyLocationListener();
    private long endKeyDownTime;

    private void initData() {
        // The client keeps running while this activity lives and is stopped only in the exit path
        // of onKeyDown or in onDestroy.
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        option.setScanSpan(1000);//设置发起定位请求的间隔（ms）
        option.setOpenGps(true);//设置是否使用gps
        option.setLocationNotify(true);//设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位服务进程
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setWifiCacheTimeOut(5 * 60 * 1000);//wifi缓存超时时间（ms）
        option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        mainBottom = (RadioGroup) findViewById(R.id.main_bottom);
        User user = ProjectApplication.context().getUser_2();
        Bundle bundle = new Bundle();
        // Each tab URL carries the user id as uid; an id of 42 gives THE_SERVER_URL +
        // wap/wapindex?uid=42.
        bundle.putString("url", Constant.THE_SERVER_URL + "wap/wapindex?uid="+user.getId());
        oneFragment.setArguments(bundle);
        fragments.add(oneFragment);
        // User type "6" gets no middle fragment and its radio button is hidden. Otherwise type "0"
        // gets the goreport page and every other type gets the helpedList sign page.
        if (TextUtils.equals(user.getUserType(), "6")) {
            mainBottom.getChildAt(1).setVisibility(View.GONE);
        } else {
            bundle = new Bundle();
            if (TextUtils.equals(user.getUserType(), "0"))
                bundle.putString("url", Constant.THE_SERVER_URL + "wap/wapindex/goreport?uid="+user.getId());
            else
                bundle.putString("url", Constant.THE_SERVER_URL + "wap/wapindex/helpedList?htmltype=sign&uid="+user.getId());
            twoFragment.setArguments(bundle);
            fragments.add(twoFragment);
        }
        bundle = new Bundle();
        bundle.putString("url", Constant.THE_SERVER_URL + "wap/mine/showIndex?uid="+user.getId());
        threeFragment.setArguments(bundle);
        fragments.add(threeFragment);
        // Only the first tab is added here; onTabClicked adds each other tab the first time it is
        // selected.
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_middle, fragments.get(0))
                    .show(fragments.get(0))
                    .commitAllowingStateLoss();
        }
        // check runs before the listener is attached, so selecting the first button here does not
        // call onTabClicked.
        mainBottom.check(R.id.main_radio1);
        mainBottom.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean handleMessage(Message msg) {

        return false;
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            //Receive Location
            double latitude = bdLocation.getLatitude();
            double longitude = bdLocation.getLongitude();
            // Each fix overwrites the application-wide latitude and longitude; no earlier fixes
            // are kept.
            ProjectApplication.context().setLatitude(latitude);
            ProjectApplication.context().setLongitude(longitude);
        }
    }
}
