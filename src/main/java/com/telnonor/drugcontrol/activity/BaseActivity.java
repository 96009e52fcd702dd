/*
 * Base screen class that other activities extend for shared helpers: one reusable, non-cancelable
 * loading dialog shown and hidden through showDialog and disMissDialog, soft-keyboard hiding, and
 * an editor on the app's private shared-preferences file. Repeated calls to showDialog or
 * disMissDialog do nothing extra, because each first checks whether the dialog is showing.
 */
package com.telnonor.drugcontrol.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.telnonor.drugcontrol.Constant;
import com.telnonor.drugcontrol.dialog.LoadingDialog;

/**
 * 基类Activity<br>
 * LoadingView
 */
public class BaseActivity extends FragmentActivity {
    private LoadingDialog dialogLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * 隐藏输入键盘
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, so the call is skipped.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * 存储 SharedPreferences  Editor
     *
     * @return editor
     */
    public SharedPreferences.Editor getEditor() {
        // A fresh editor is returned on each call; its changes reach storage only after the caller
        // runs commit or apply on it.
        return getSharedPreferences(
                Constant.APPLICATION_SP, Activity.MODE_PRIVATE)
                .edit();
    }


    /**
     * Does not call super, so the framework saves no view or fragment state into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //当前手机设备为横屏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("BaseActivity", "   现在是横屏");
        }
        //当前手机设备状态为竖屏
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("BaseActivity", "   现在是竖屏");
        }
    }



    /**
     * 显示加载窗口
     */
  public   void showDialog() {
        // The dialog is created lazily on first use and then reused for the activity's lifetime.
        if (dialogLoadingView == null) {
            dialogLoadingView = new LoadingDialog(this);
            dialogLoadingView.setCancelable(false);
        } else {
            dialogLoadingView.setCancelable(false);
        }
        if (!dialogLoadingView.isShowing()) {
            dialogLoadingView.show();
        }
    }

    /**
     * 隐藏加载窗口
     */
   public void disMissDialog() {
        if (dialogLoadingView != null && dialogLoadingView.isShowing()) {
            dialogLoadingView.dismiss();
        }
    }

}
