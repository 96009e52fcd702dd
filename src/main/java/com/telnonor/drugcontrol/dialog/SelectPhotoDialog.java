/*
 * A bottom-anchored dialog offering three buttons: take a photo, pick from the album, or cancel.
 * It inflates its layout once in the constructor and exposes the buttons through getters, so the
 * caller attaches all click handling. show() sets the content view, docks the window to the bottom
 * with a slide animation and stretches it to full screen width.
 */
package com.telnonor.drugcontrol.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.telnonor.drugcontrol.R;

/**
 * 选择照片/拍照 Dialog
 */
public class SelectPhotoDialog extends Dialog {
	// 全局样式
	private static int style = R.style.dialog_style;
	private Context context;
	private Button btMakePhoto;
	private Button btFromAlbum;
	private Button btDismiss;
	private View dialogView;

	public SelectPhotoDialog(Context context) {
		super(context, style);
		this.context = context;
		init();
	}

	/**
	 * 给控件赋值
	 */
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		dialogView = inflater.inflate(R.layout.view_dialog_select_photo, null);
		btMakePhoto = (Button) dialogView.findViewById(R.id.bt_makePhoto);
		// The album button is looked up by the view id bt_fromCamera.
		btFromAlbum = (Button) dialogView.findViewById(R.id.bt_fromCamera);
		btDismiss = (Button) dialogView.findViewById(R.id.bt_dismiss);
	}

	/**
	 * 显示弹出框
	 */
	@Override
	public void show() {
		setContentView(dialogView);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// The window animation style must be set before super.show() for the entry animation to
		// play.
		window.setWindowAnimations(R.style.DialogTranslate);
		
	    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
	    // A MATCH_PARENT width alone is not enough: the decor view's default padding is also
	    // cleared so the panel reaches both screen edges.
	    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
	    getWindow().getDecorView().setPadding(0, 0, 0, 0);
	    getWindow().setAttributes(layoutParams);
	    super.show();
		
	}

	public Button getBtMakePhoto() {
		return btMakePhoto;
	}

	public Button getBtFromAlbum() {
		return btFromAlbum;
	}

	public Button getBtDismiss() {
		return btDismiss;
	}
	
	
	

}
