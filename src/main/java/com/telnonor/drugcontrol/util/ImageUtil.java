/*
 * Gathers image helpers: Universal Image Loader display options, a Drawable read from a content
 * uri, and conversion of any Drawable to a Bitmap; read failures are logged through LogUtil and
 * give null.
 */
package com.telnonor.drugcontrol.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具
 */
public class ImageUtil {

    /**
     * 加载中、空地址、失败时显示imageRes, 内存与磁盘缓存, 圆角radius
     */
    public static DisplayImageOptions initDisplayImageOptions(int imageRes, int radius) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(imageRes)
                .showImageForEmptyUri(imageRes)
                .showImageOnFail(imageRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();
    }

    /**
     * 通过ContentResolver读取uri指向的图片
     */
    public static Drawable getAddressByUriAbove22(Context context, String path, Uri uri, boolean isImage) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The path only names the drawable's source; decoding reads the stream opened from the
            // uri, which try-with-resources closes on both return paths.
            return Drawable.createFromStream(in, path);
        } catch (IOException e) {
            LogUtil.getLog(e.getMessage());
            return null;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable already holds a bitmap, so that is returned instead of being redrawn.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, so each side is clamped to at least 1 pixel;
        // a color drawable becomes a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds matching the canvas, draw() would use whatever bounds the drawable had
        // before, which may be empty.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
