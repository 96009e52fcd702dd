/*
 * A loading dialog that shows an inflated progress layout with a settable message over a
 * transparent style, centred on screen and pushed down by a fraction of the screen height. The
 * constructor inflates the layout once. setText and setLocation can be called at any time before
 * show(), which attaches the view and works out the vertical offset from the current screen
 * height.
 */
package com.telnonor.drugcontrol.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telnonor.drugcontrol.R;

/**
 * 圆形进度条弹出框
 */
public class LoadingDialog extends Dialog {
	// 全局样式
	private static int style = R.style.dialog_style_transparent;
	private Context context;
	private TextView tv_text;
	private View dialogView;
	// 控制加载框在Y轴上的偏移，单位为屏幕高度的十分之一
	private int location = 2;

	/**
	 * The style goes to the Dialog superclass first. The context field must be assigned before
	 * init() because the inflater is built from it.
	 */
	public LoadingDialog(Context context) {
		super(context, style);
		this.context = context;
		init();
	}

	/**
	 * 给控件赋值
	 */
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated with no parent, so it stays detached until show() makes it the
		// content view.
		dialogView = inflater.inflate(R.layout.view_dialog_loading, null);
		tv_text = (TextView) dialogView.findViewById(R.id.tv_text);
	}

	/**
	 * 设置弹出框文本
	 */
	public void setText(String msg) {
		tv_text.setText(msg);
	}

	/**
	 * 设置view在Y轴上的偏移位置
	 * 
	 * @param location 偏移量，单位为屏幕高度的十分之一
	 */
	public void setLocation(int location) {
		// The new value only takes effect at the next show(), because the offset is computed
		// there.
		this.location = location;
	}

	/**
	 * 显示弹出框
	 */
	@Override
	public void show() {
		setContentView(dialogView);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// Offset from the centred position in pixels. For example, heightPixels 1920 with location
		// 2 gives (int)(1920 * 2 * 0.1) = 384.
		wl.y = (int) (getScreenHeight() * location * 0.1);
		window.setAttributes(wl);
		super.show();
	}

	/**
	 * 获取手机高度
	 */
	int getScreenHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}


}
