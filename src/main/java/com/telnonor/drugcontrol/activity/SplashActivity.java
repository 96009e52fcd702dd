/*
 * Shows a splash screen for 2.5 seconds, then picks the next screen using the username and
 * password saved in the app's private SharedPreferences. With no saved username it opens
 * LoginActivity. Otherwise it posts the saved username and the Base64-encoded password to the
 * login endpoint. A "0000" reply stores the returned User in ProjectApplication and opens
 * MainActivity. Any other server code shows its message and opens LoginActivity, while transport
 * errors or unreadable replies only show a toast and close the splash.
 */
package com.telnonor.drugcontrol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.telnonor.drugcontrol.Constant;
import com.telnonor.drugcontrol.ProjectApplication;
import com.telnonor.drugcontrol.R;
import com.telnonor.drugcontrol.util.LogUtil;
import com.telnonor.drugcontrol.util.OkHttpClientManager;
import com.telnonor.drugcontrol.util.ResultParserUtil;
import com.telnonor.drugcontrol.util.ToastUtil;
import com.telnonor.drugcontrol.util.UniversalUtils;
import com.telnonor.drugcontrol.vo.ResultDataVo;
import com.telnonor.drugcontrol.vo.User;
import com.squareup.okhttp.Request;

import java.util.HashMap;

public class SplashActivity extends BaseActivity {

	private String phone;
	private String pwd;
	/**
	 * Created while the activity is constructed on the main thread, so the delayed runnable runs
	 * on the UI thread.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Both values default to an empty string when nothing was saved; only the username decides
		// the login-screen branch.
		phone = getSharedPreferences(Constant.APPLICATION_SP,
				Context.MODE_PRIVATE).getString("username", "");
		pwd = getSharedPreferences(Constant.APPLICATION_SP,
				Context.MODE_PRIVATE).getString("passwd", "");
		// The 2000 + 500 ms delay keeps the splash visible for 2.5 seconds before any navigation
		// or request.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (TextUtils.isEmpty(phone)) {
					Intent loginIntent = new Intent(
							SplashActivity.this,
							LoginActivity.class);
					SplashActivity.this
							.startActivity(loginIntent);
					SplashActivity.this.finish();
				}
				else {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("username", phone);
					params.put("passwd", UniversalUtils.getBase64(pwd));
					requestNetwork(params);
				}
			}
		}, 2000 + 500);
	}

	@Override
	protected void onDestroy() {
		// Dropping pending callbacks stops the delayed runnable from starting an activity or
		// sending the login after the splash is destroyed, for example when the user leaves within
		// 2.5 seconds.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}


	// 请求网络
	private void requestNetwork(HashMap<String, String> params) {
		String url = Constant.THE_SERVER_URL + "apilogin/login"; 
		
		
		OkHttpClientManager
				.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

							@Override
							public void onBefore() {
								
							}

							@Override
							public void onError(Request request,
									Exception e) {
								LogUtil.getLog(e.getMessage());
								ToastUtil.showToast(SplashActivity.this, "网络异常,请稍后登录");
								// The splash closes without opening another screen.
								finish();
							}

							@Override
							public void onResponse(String result) {						
								if(TextUtils.isEmpty(result)){
									ToastUtil.showToast(SplashActivity.this, "网络异常,请稍后登录");	
									finish();
									return;
								}
								
								ResultDataVo<User> data = ResultParserUtil.parseJSON(result,
												new TypeToken<ResultDataVo<User>>() {});
								if(data!=null){
									if (TextUtils.equals("0000", data.getRetCode())) {
										// The User is stored before MainActivity starts so that
										// the new screen can read it from the application object.
										ProjectApplication.context().setUser(data.getData());
										Intent mainIntent = new Intent(
												SplashActivity.this,
												MainActivity.class);
										SplashActivity.this
												.startActivity(mainIntent);
										SplashActivity.this.finish();
									} else {									
										// A rejected stored login shows the server's message and
										// falls back to manual login.
										ToastUtil.showToast(SplashActivity.this, data.getRetMsg());
										Intent loginIntent = new Intent(
												SplashActivity.this,
												LoginActivity.class);
										SplashActivity.this
												.startActivity(loginIntent);
										SplashActivity.this.finish();
									}
									
								}else{								
									ToastUtil.showToast(SplashActivity.this, "网络异常,请稍后登录");
									finish();
								}
							}

							

							@Override
							public void onAfter() {
							}
						}, params);

	}

}
