/*
 * Small helpers for encoding, password checking and dp-to-pixel conversion.
 */
package com.telnonor.drugcontrol.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 通用工具
 */
public class UniversalUtils {

    /**
     * UTF-8字节的Base64, 不换行
     */
    public static String getBase64(String str) {
        return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * 密码由8-14位数字和字母组成
     */
    public static boolean ispsd(String psd) {
        // Needs 8 to 14 letters or digits with at least one of each: "secret123" passes,
        // "12345678" fails.
        return psd != null && psd.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{8,14}$");
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds: 15 dp at density 1.5 gives 22.5 + 0.5, so 23 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
