/*
 * Registers an account from a mobile number, an SMS verification code and a password typed twice.
 * initData wires each input field to a clear button and to listeners that keep one shared error
 * line in sync. onClick routes taps by view id: the code button starts a countdown and calls
 * requestNetworkCode, and the submit button checks every field in a fixed order before calling
 * requestNetwork. Both requests post asynchronously and write any failure to the same error line.
 * A successful registration just finishes the activity, returning to whatever screen opened it.
 */
package com.telnonor.drugcontrol.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telnonor.drugcontrol.Constant;
import com.telnonor.drugcontrol.R;
import com.telnonor.drugcontrol.util.LogUtil;
import com.telnonor.drugcontrol.util.OkHttpClientManager;
import com.telnonor.drugcontrol.util.ResultParserUtil;
import com.telnonor.drugcontrol.util.ToastUtil;
import com.telnonor.drugcontrol.util.UniversalUtils;
import com.telnonor.drugcontrol.view.CountDownTimerButton;
import com.telnonor.drugcontrol.vo.ResultDataVo;
import com.telnonor.drugcontrol.vo.User;
import com.squareup.okhttp.Request;

import java.util.HashMap;

/**
 * Handler.Callback is implemented, but handleMessage turns down every message, so nothing here
 * relies on a Handler.
 */
public class RegisterActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

	private EditText forgetPwdPwdOne;
	private ImageButton forgetPwdPwdOneDel;
	private EditText forgetPwdPwdTwo;
	private ImageButton forgetPwdPwdTwoDel;
	/**
	 * Single error line shared by local validation, both network callbacks and every watcher and
	 * focus listener, so any edit or focus change blanks the last error.
	 */
	private TextView forgetPwdErrMsg;
	private EditText forgetPwdName;
	private ImageButton forgetPwdNameDel;
	private EditText forgetPwdCode;
	private ImageButton forgetPwdCodeDel;
	/**
	 * Custom button whose startCountDown runs each time the SMS request passes its empty-number
	 * check.
	 */
	private CountDownTimerButton forgetPwdCodeBt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initData, because every findViewById there looks up ids in
		// this layout.
		setContentView(R.layout.activity_forget_pwd);
		initData();
	}
	//初始化视图
	private void initData() {
		ImageView titleBarBack = (ImageView) findViewById(R.id
				.titleBarBack);
		titleBarBack.setOnClickListener(this);
		TextView titleBarText = (TextView) findViewById(R.id.titleBarText);
		titleBarText.setText("注册用户");
		forgetPwdName = (EditText) findViewById(R.id.forgetPwdName);
		forgetPwdNameDel = (ImageButton) findViewById(R.id.forgetPwdNameDel);
		forgetPwdNameDel.setOnClickListener(this);
		forgetPwdCode = (EditText) findViewById(R.id.forgetPwdCode);
		forgetPwdCodeDel = (ImageButton) findViewById(R.id.forgetPwdCodeDel);
		forgetPwdCodeDel.setOnClickListener(this);
		forgetPwdCodeBt = (CountDownTimerButton) findViewById(R.id.forgetPwdCodeBt);
		forgetPwdCodeBt.setOnClickListener(this);
		forgetPwdPwdOne = (EditText) findViewById(R.id.forgetPwdPwdOne);
		forgetPwdPwdOneDel = (ImageButton) findViewById(R.id.forgetPwdPwdOneDel);
		forgetPwdPwdOneDel.setOnClickListener(this);
		forgetPwdPwdTwo = (EditText) findViewById(R.id.forgetPwdPwdTwo);
		forgetPwdPwdTwoDel = (ImageButton) findViewById(R.id.forgetPwdPwdTwoDel);
		forgetPwdPwdTwoDel.setOnClickListener(this);
		forgetPwdErrMsg = (TextView) findViewById(R.id.forgetPwdErrMsg);
		TextView forgetPwdGo = (TextView) findViewById(R.id.forgetPwdGo);
		forgetPwdGo.setOnClickListener(this);
		// Each field below gets the same pair of listeners. Typing shows the clear button and
		// deleting back to empty hides it; for example, "1" shows it and backspacing to "" hides
		// it. Both also clear the error text.
		forgetPwdName.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						forgetPwdErrMsg.setText("");
						if(s.length()>0){
							forgetPwdNameDel.setVisibility(View.VISIBLE);
						}else{
							forgetPwdNameDel.setVisibility(View.INVISIBLE);
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
		forgetPwdName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Losing focus always hides the clear button, even when text remains;
						// regaining focus shows it again only if the field is non-empty.
						forgetPwdErrMsg.setText("");
						if(!hasFocus){
							forgetPwdNameDel.setVisibility(View.INVISIBLE);
						}else{
							if(forgetPwdName.getText().length()>0){
								forgetPwdNameDel.setVisibility(View.VISIBLE);
							}else{
								forgetPwdNameDel.setVisibility(View.INVISIBLE);
							}
						}
					}
				});
		// Same show/hide rule as the number field, applied to the verification code field.
		forgetPwdCode.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						forgetPwdErrMsg.setText("");
						if(s.length()>0){
							forgetPwdCodeDel.setVisibility(View.VISIBLE);
						}else{
							forgetPwdCodeDel.setVisibility(View.INVISIBLE);
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
		forgetPwdCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				forgetPwdErrMsg.setText("");
				if(!hasFocus){
					forgetPwdCodeDel.setVisibility(View.INVISIBLE);
				}else{
					if(forgetPwdCode.getText().length()>0){
						forgetPwdCodeDel.setVisibility(View.VISIBLE);
					}else{
						forgetPwdCodeDel.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		// Same rule for the first password field.
		forgetPwdPwdOne.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						forgetPwdErrMsg.setText("");
						if(s.length()>0){
							forgetPwdPwdOneDel.setVisibility(View.VISIBLE);
						}else{
							forgetPwdPwdOneDel.setVisibility(View.INVISIBLE);
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
		forgetPwdPwdOne.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						forgetPwdErrMsg.setText("");
						if(!hasFocus){
							forgetPwdPwdOneDel
									.setVisibility(View.INVISIBLE);
						}else{
							if(forgetPwdPwdOne.getText().length()>0){
								forgetPwdPwdOneDel.setVisibility(View.VISIBLE);
							}else{
								forgetPwdPwdOneDel.setVisibility(View.INVISIBLE);
							}
						}
					}
				});
		// Same rule for the confirm-password field.
		forgetPwdPwdTwo.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						forgetPwdErrMsg.setText("");
						if(s.length()>0){
							forgetPwdPwdTwoDel.setVisibility(View.VISIBLE);
						}else{
							forgetPwdPwdTwoDel.setVisibility(View.INVISIBLE);
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
		}
					});
		forgetPwdPwdTwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						forgetPwdErrMsg.setText("");
						if(!hasFocus){
							forgetPwdPwdTwoDel.setVisibility(View.INVISIBLE);
						}else{
							if(forgetPwdPwdTwo.getText().length()>0){
								forgetPwdPwdTwoDel.setVisibility(View.VISIBLE);
							}else{
								forgetPwdPwdTwoDel.setVisibility(View.INVISIBLE);
							}
						}
					}
				});
		
	}
	//响应点击事件 
	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id; the same listener is attached to the back arrow, the
		// four clear buttons, the code button and the submit button.
		switch (v.getId()) {
		case R.id.titleBarBack:
			finish();
			break;
		// Clearing a field with setText("") also fires its TextWatcher, which hides the button and
		// clears the error. The explicit INVISIBLE call covers the same state directly.
		case R.id.forgetPwdCodeDel:				
			forgetPwdCode.setText("");
			forgetPwdCodeDel.setVisibility(View.INVISIBLE);
			break;
		case R.id.forgetPwdNameDel:							
			forgetPwdName.setText("");
			forgetPwdNameDel.setVisibility(View.INVISIBLE);
			break;
		case R.id.forgetPwdPwdOneDel:				
			forgetPwdPwdOne.setText("");
			forgetPwdPwdOneDel.setVisibility(View.INVISIBLE);
			break;
		case R.id.forgetPwdPwdTwoDel:				
			forgetPwdPwdTwo.setText("");
			forgetPwdPwdTwoDel.setVisibility(View.INVISIBLE);
			break;
		case R.id.forgetPwdCodeBt: {
			// The trimmed number is only checked for emptiness, so "   " is rejected, while any
			// non-blank text is sent as the mobile value.
			String name = forgetPwdName.getText().toString().trim();

			if (TextUtils.isEmpty(name)) {
				forgetPwdErrMsg.setText("手机号不能为空!");
				return;
			}
			// The countdown starts before the request goes out, so it runs even if the send later
			// fails.
			forgetPwdCodeBt.startCountDown();
			
			HashMap<String,String> params=new HashMap<String,String>();
			params.put("mobile", name);
			
			requestNetworkCode(params);
			
			break;
		}
		// Checks run in a fixed order and stop at the first failure, so only one message shows.
		// For example, an empty code together with mismatched passwords reports only the empty
		// code.
		case R.id.forgetPwdGo: {
			forgetPwdErrMsg.setText("");
			String forgetPwdNameText = forgetPwdName.getText().toString().trim();
			String forgetCode = forgetPwdCode.getText().toString().trim();
			String forgetPwdPwdOneText = forgetPwdPwdOne.getText().toString()
					.trim();
			String forgetPwdPwdTwoText = forgetPwdPwdTwo.getText().toString()
					.trim();
			if (TextUtils.isEmpty(forgetPwdNameText)) {
				forgetPwdErrMsg.setText("手机号不能为空!");
				return;
			}
			if (TextUtils.isEmpty(forgetCode)) {				
				forgetPwdErrMsg.setText("验证码不能为空!");
				return;
			}
			if (TextUtils.isEmpty(forgetPwdPwdOneText)) {				
				forgetPwdErrMsg.setText("密码不能为空!");
				return;
			}
			if (TextUtils.isEmpty(forgetPwdPwdTwoText)) {				
				forgetPwdErrMsg.setText("确认密码不能为空!");
				return;
			}
			// Length is measured after trimming the first password: "abc123" (6) and a
			// 14-character value pass, while 5 or 15 characters fail. The confirmation only has to
			// equal the first password, so it is not length-checked itself.
			if(forgetPwdPwdOneText.length()<6||forgetPwdPwdOneText.length()>14){				
				forgetPwdErrMsg.setText("密码长度为6-14位!");
				return;
			}
			if (!TextUtils.equals(forgetPwdPwdOneText, forgetPwdPwdTwoText)) {				
				forgetPwdErrMsg.setText("两次密码不一致!");
				return;
			}
			
			HashMap<String,String> params=new HashMap<String,String>();
			params.put("mobile", forgetPwdNameText);
			params.put("code", forgetCode);
			// Only the first password is sent, encoded with UniversalUtils.getBase64; the
			// confirmation is used just for the equality check above.
			params.put("passwd", UniversalUtils.getBase64(forgetPwdPwdOneText));
			
			requestNetwork(params);
			
			break;
		}
		default:
			break;
		}
	}
	//请求网络
	private void requestNetworkCode( HashMap<String, String> params) {
		// Endpoint for sending the SMS code; the params map carries only the mobile number.
		String url = Constant.THE_SERVER_URL + "apilogin/sendSms";

	OkHttpClientManager
			.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

						@Override
						public void onBefore() {

						}

						@Override
						public void onError(Request request,
								Exception e) {							
							// A transport failure is logged, and a retry-later message goes to the
							// error line.
							LogUtil.getLog(e.getMessage());
							forgetPwdErrMsg.setText("网络异常,请稍后发送");
						}

						@Override
						public void onResponse(String result) {
							// An empty body is handled the same way as a transport error.
							if(TextUtils.isEmpty(result)){								
								forgetPwdErrMsg
								.setText("网络异常,请稍后发送");
								return;
							}
							// A null result from the parser means the body could not be read as a
							// ResultDataVo, and it falls through to the network-error message
							// below.
							ResultDataVo data = ResultParserUtil.parseJSON(result,
											new TypeToken<ResultDataVo>() {});
							if(data!=null){
								// A retCode of "0000" counts as success and only shows a toast;
								// any other code shows the server's retMsg on the error line.
								if (TextUtils.equals("0000", data.getRetCode())) {
									ToastUtil.showToast(RegisterActivity.this, "短信发送成功");
									
								} else {									
									forgetPwdErrMsg.setText(data.getRetMsg());
								}
								
							}else{								
								forgetPwdErrMsg
								.setText("网络异常,请稍后发送");
							}
						}

						@Override
						public void onAfter() {
							
						}
					}, params);
}
	//请求网络
	private void requestNetwork( HashMap<String, String> params) {
		// Registration endpoint; the params map holds mobile, code and the encoded passwd.
		String url = Constant.THE_SERVER_URL + "apilogin/register";

	OkHttpClientManager
			.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

						@Override
						public void onBefore() {
						
						}

						@Override
						public void onError(Request request,
								Exception e) {							
							LogUtil.getLog(e.getMessage());
							forgetPwdErrMsg.setText("网络异常,请稍后注册");
						}

						@Override
						public void onResponse(String result) {
							if(TextUtils.isEmpty(result)){								
								forgetPwdErrMsg.setText("网络异常,请稍后注册");
								return;
							}
							// Parsed with a User payload type, although the success branch never
							// reads the payload.
							ResultDataVo<User> data = ResultParserUtil.parseJSON(result,
											new TypeToken<ResultDataVo<User>>() {});
							if(data!=null){
								// On success the activity closes; on a non-"0000" code the
								// server's retMsg stays visible so the user can correct the input.
								if (TextUtils.equals("0000", data.getRetCode())) {
									finish();
								} else {									
									forgetPwdErrMsg.setText(data.getRetMsg());
								}
								
							}else{								
								// An unparseable reply gets the same retry-later message as a
								// transport failure.
								forgetPwdErrMsg.setText("网络异常,请稍后注册");
							}
						}

						@Override
						public void onAfter() {
							
						}
					}, params);
}
	//处理消息回调
	@Override
	public boolean handleMessage(Message msg) {
		
		// Returning false tells the Handler this callback did not consume the message.
		return false;
	}

	
}
