/*
 * The "mine" screen. It shows the logged-in user's name, phone and avatar, and opens the profile
 * and change-password screens. Logout clears the in-memory user and the stored credentials.
 * Changing the avatar is a chain of activity results sharing the imageFile field: the photo dialog
 * leads to the camera (request 100) or the gallery (request 200). Either one leaves an image in
 * imageFile, which goes to a square crop (request 300). The cropped file is then uploaded with the
 * user's id and login name. A successful upload stores the returned photo name on the
 * application's user and reloads the avatar.
 */
package com.telnonor.drugcontrol.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnonor.drugcontrol.Constant;
import com.telnonor.drugcontrol.ProjectApplication;
import com.telnonor.drugcontrol.R;
import com.telnonor.drugcontrol.activity.InfoActivity;
import com.telnonor.drugcontrol.activity.LoginActivity;
import com.telnonor.drugcontrol.activity.MainActivity;
import com.telnonor.drugcontrol.activity.UpdatePwdActivity;
import com.telnonor.drugcontrol.dialog.SelectPhotoDialog;
import com.telnonor.drugcontrol.util.ImageUtil;
import com.telnonor.drugcontrol.util.LogUtil;
import com.telnonor.drugcontrol.util.OkHttpClientManager;
import com.telnonor.drugcontrol.util.ResultParserUtil;
import com.telnonor.drugcontrol.util.ToastUtil;
import com.telnonor.drugcontrol.util.UniversalUtils;
import com.telnonor.drugcontrol.vo.ResultDataVo;
import com.telnonor.drugcontrol.vo.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 我的页面
 */
public class MineFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set in initData from the application's current user; the crop-result branch reads its id and
	 * login name before uploading.
	 */
	private User user;
	private ImageView mineImg;// 头像
	private TextView tvName;// 姓名
	private TextView tvPhone;// 电话
	private LinearLayout mineLayout1;
	private LinearLayout mineLayout2;
	private LinearLayout mineLayout3;
	private TextView mineOut;// 退出
	private DisplayImageOptions imageOptions;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 头像
		imageOptions = ImageUtil.initDisplayImageOptions(R.mipmap.mine_icon, 50);
		View view = inflater.inflate(R.layout.fragment_mine, container, false);
		mineImg = (ImageView) view.findViewById(R.id.mineImg);
		mineImg.setOnClickListener(this);
		tvName = (TextView) view.findViewById(R.id.tv_name);
		tvPhone = (TextView) view.findViewById(R.id.tv_phone);
		mineLayout1 = (LinearLayout) view.findViewById(R.id.mineLayout1);
		mineLayout1.setOnClickListener(this);
		mineLayout2 = (LinearLayout) view.findViewById(R.id.mineLayout2);
		mineLayout2.setOnClickListener(this);
		mineLayout3 = (LinearLayout) view.findViewById(R.id.mineLayout3);
		mineLayout3.setOnClickListener(this);
		mineOut = (TextView) view.findViewById(R.id.mineOut);
		mineOut.setOnClickListener(this);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the text and image views already exist when they are filled.
		initData();
	}
	
	private void initData() {
		user = ProjectApplication.context().getUser_2();
		if (user != null) {
			tvName.setText(user.getName());
			tvPhone.setText(user.getPhone());
			// Avatar URL is the server base + "userfiles/" + the photo name, loaded through the
			// options built in onCreateView.
			ImageLoader.getInstance().displayImage(Constant.THE_SERVER_URL + "userfiles/" + user.getPhoto(), mineImg, imageOptions);
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.mineImg://点击头像
			showTranslateDialog();
			break;
		case R.id.mineLayout1://个人信息
			startActivity(new Intent(getActivity(), InfoActivity.class));
			break;
		case R.id.mineLayout2://修改密码
			startActivity(new Intent(getActivity(), UpdatePwdActivity.class));
			break;
		// Logout: the in-memory user is cleared first, then the saved username and passwd are
		// overwritten with empty strings.
		case R.id.mineOut://退出
			ProjectApplication.context().setUser(null);
			// The cast requires the host activity to be MainActivity, which supplies the
			// SharedPreferences editor.
			SharedPreferences.Editor editor = ((MainActivity) getActivity()).getEditor();
			editor.putString("username", "");
			editor.putString("passwd", "");
			// commit() writes synchronously, so the blank credentials are saved before the login
			// screen starts and this activity finishes.
			editor.commit();
			intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			getActivity().finish();
			break;
		default:
			break;
			}
	}
	
	/**
	 * Created on the first avatar click and reused after that.
	 */
	private SelectPhotoDialog selectPhotoDialog;// Dialog
	/**
	 * Request code for the camera permission prompt, matched again in onRequestPermissionsResult.
	 */
	private static final int CAMERA_OK = 99;// 启动相机的requestCode
	/**
	 * The image being processed, replaced at each step (capture, gallery copy, crop result) and
	 * finally uploaded.
	 */
	private File imageFile;
	
	/**
	 *   显示选择 Dialog
	 */
	private void showTranslateDialog() {
		// Listeners are attached only when the dialog is first built, so later clicks reuse the
		// same handlers.
		if (selectPhotoDialog == null) {
			selectPhotoDialog = new SelectPhotoDialog(getActivity());
			selectPhotoDialog.getBtMakePhoto().setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// The photo file lives in the app's external pictures directory, so the camera
					// is offered only when external storage is mounted.
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						toOpenCamera();// 打开相机
					} else {
						ToastUtil.showToast(getActivity(), "请检查内存卡");
					}
					disMissTranslateDialog();
				}
			});
			
			selectPhotoDialog.getBtFromAlbum().setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// On API 22 and later, a fresh file is exposed through FileProvider as
						// EXTRA_OUTPUT with read and write grants. Older versions open an
						// ACTION_PICK chooser without an output file.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {   
							imageFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							// getUriForFile throws if no provider is declared with the authority
							// package name + ".fileprovider".
							intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", imageFile));
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivityForResult(intent, Constant.REQUEST_CODE_200);
						} else {
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_PICK);
							startActivityForResult(Intent.createChooser(intent, "Select Picture"), Constant.REQUEST_CODE_200);
						}
					} else {
						ToastUtil.showToast(getActivity(), "没有SD卡");
					}
					disMissTranslateDialog();
				}
			});
			
			selectPhotoDialog.getBtDismiss().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					disMissTranslateDialog();
				}
			});
		}
		
		// Prevents calling show() again while the dialog is already visible.
		if (!selectPhotoDialog.isShowing()) {
			selectPhotoDialog.show();
		}
	}
	

	/**
	 *  关闭 Dialog
	 */
	private void disMissTranslateDialog() {
		if (selectPhotoDialog != null && selectPhotoDialog.isShowing()) {
			selectPhotoDialog.dismiss();
		}
	}
	
	@SuppressLint("SdCardPath")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so cancelled or failed camera, gallery and crop results are
		// ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
			// 80 dp converted to pixels is used for both width and height, so the crop output is
			// square.
			int outputX = UniversalUtils.dip2px(getActivity(), 80);
			int outputY = outputX;
			switch (requestCode) {
			// The camera has already written the photo to imageFile through EXTRA_OUTPUT, so it
			// goes straight to cropping.
			case Constant.REQUEST_CODE_100:
				cropImage(outputX, outputY, Constant.REQUEST_CODE_300);
				break;
				
			case Constant.REQUEST_CODE_200:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
					Uri actualUri = data.getData();
					// ImageUtil turns the picked content into a Drawable, using imageFile's path
					// and the returned URI. It is then re-encoded into imageFile so the crop reads
					// a real local file.
					Drawable drawable = ImageUtil.getAddressByUriAbove22(getActivity(), imageFile.getAbsolutePath(), actualUri, true);
					Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);
					// try-with-resources closes the stream. On any failure it shows a toast and
					// returns, so no crop starts on a half-written file.
					try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(imageFile))) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
						bufferedOutputStream.flush();
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(getActivity(), "error file");
						return;
					}
					cropImage(outputX, outputY, Constant.REQUEST_CODE_300);
				} else {
					// 拿照片的Uri
					if (data == null) {
						ToastUtil.showToast(getActivity(), "error file");
						return;
					} else if (data.getData() == null) {
						ToastUtil.showToast(getActivity(), "error file");
						return;
					}
					
					// API 22以前: 相册返回的是content地址, 复制到自己的文件再裁剪
					imageFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
					// The content URI is copied byte for byte into a new local file in 8192-byte
					// chunks until read() returns -1 at end of stream.
					try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
						 OutputStream out = new FileOutputStream(imageFile)) {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) > 0; ) {
							out.write(buffer, 0, n);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(getActivity(), "error file");
						return;
					}
					cropImage(outputX, outputY, Constant.REQUEST_CODE_300);
				}
				
				break;
			case Constant.REQUEST_CODE_300:
				// If the crop activity returns a URI, its path becomes imageFile. Otherwise the
				// file passed to it as EXTRA_OUTPUT is kept.
				Uri uri = data != null ? data.getData() : null;
				if (uri != null) {
					imageFile = new File(uri.getPath());
				}
				
				// Order matters: fileUploadHead sends params.get(0) and params.get(1), so id must
				// stay first and loginname second.
				ArrayList<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
				params.add(new OkHttpClientManager.Param("id", user.getId()));
				params.add(new OkHttpClientManager.Param("loginname", user.getLoginName()));

				fileUploadHead(params); 
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 *  开启相机
	 *  需要手动获取申请相机权限   android 6.0以后
	 */
	private void toOpenCamera() {
		// From API 22 on, the CAMERA permission is checked at runtime. If it is missing, the
		// camera launch waits for onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {  
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.CAMERA }, CAMERA_OK);
			} else {
				toSelectPhotoOrOpenCamera();
			}
		}else {
			toSelectPhotoOrOpenCamera();
		}
	}
	
	/**
	 *  获取权限后回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case CAMERA_OK:
			// An empty grantResults array, as when the prompt is dismissed, counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				toSelectPhotoOrOpenCamera();
			}else {
				ToastUtil.showToast(getActivity(),"缺少相机权限，暂时无法提供拍照功能,请尝试在设置中打开相机权限!");
			}
			break;

		default:
			break;
		}
	}
	
	private void toSelectPhotoOrOpenCamera() {
		// Each capture gets a new file named after the current time in milliseconds.
		imageFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {   
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// If no app can handle the capture intent, nothing is launched and the user gets no
			// message.
			if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", imageFile));
				startActivityForResult(intent, Constant.REQUEST_CODE_100);
			}
		}else {
			Uri imageUri = Uri.fromFile(imageFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("orientation", 0);
			startActivityForResult(intent, Constant.REQUEST_CODE_100);
		}
	}
	
	/**
	 * 裁剪照片
	 * @param outputX 裁剪图片的宽
	 * @param outputY 裁剪图片的高
	 * @param requestCode 传递过去的requestCode
	 */
	public void cropImage(int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		Uri uriForFile;
		Uri uri = null;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			uriForFile = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", imageFile);
			uri = Uri.fromFile(imageFile);
		}else {
			uriForFile = Uri.fromFile(imageFile);
			uri = Uri.fromFile(imageFile);
		}
		
		intent.setDataAndType(uriForFile, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true); 
		startActivityForResult(intent, requestCode);
	}
	  
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void fileUploadHead(ArrayList<OkHttpClientManager.Param> params) {
		try {
			// Posts imageFile as the "myfiles" part of an asynchronous upload, together with the
			// id and loginname parameters. An IOException thrown while building the request is
			// only printed.
			OkHttpClientManager.postAsyn(Constant.THE_SERVER_URL + "f/fileUploadhead?", new OkHttpClientManager.ResultCallback<String>() {

				@Override
				public void onBefore() {
				}

				@Override
				public void onError(Request request, Exception e) {
					LogUtil.getLog(e.getMessage());
					// Uses the application context for the toast instead of getActivity().
					ToastUtil.showToast(ProjectApplication.context(), "网络异常,头像上传失败");
				}

				@Override
				public void onResponse(String response) {
					LogUtil.getLog(response);
					// A null parse result falls through silently, with no toast.
					ResultDataVo resultDataVo = ResultParserUtil.parseJSON(response, ResultDataVo.class);
					if (resultDataVo != null) {
						// Return code "0" means success, and retMsg then holds the new photo file
						// name. Any other code shows retMsg as a toast.
						if (TextUtils.equals("0", resultDataVo.getRetCode())) {
							// The user is read again from the application instead of the field, so
							// the stored user is the one that receives the new photo name.
							User mUser = ProjectApplication.context().getUser_2();
							mUser.setPhoto(resultDataVo.getRetMsg());
							ProjectApplication.context().setUser(mUser);
							ImageLoader.getInstance().displayImage(Constant.THE_SERVER_URL + "userfiles/" + mUser.getPhoto(), mineImg, imageOptions);
						} else {
							ToastUtil.showToast(getActivity(), resultDataVo.getRetMsg());
						}
					}
				}

				@Override
				public void onAfter() {
				}
			}, imageFile, "myfiles", params.get(0), params.get(1));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
