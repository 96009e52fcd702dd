/*
 * Collects a user name and password, requires location services to be on, and posts the
 * credentials to the server's apilogin/login endpoint. initData restores the last saved username
 * and passwd from the APPLICATION_SP preferences. It also wires clear buttons whose visibility
 * follows each field's text and focus, and hides the logo while the soft keyboard covers more than
 * a third of the window. On a success reply the returned user is stored in the application, the
 * entered credentials are written back under the same preference keys, and MainActivity replaces
 * this screen; other replies show a message in loginErrMsg.
 */
package com.telnonor.drugcontrol.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telnonor.drugcontrol.Constant;
import com.telnonor.drugcontrol.ProjectApplication;
import com.telnonor.drugcontrol.R;
import com.telnonor.drugcontrol.util.LogUtil;
import com.telnonor.drugcontrol.util.OkHttpClientManager;
import com.telnonor.drugcontrol.util.ResultParserUtil;
import com.telnonor.drugcontrol.util.ToastUtil;
import com.telnonor.drugcontrol.util.UniversalUtils;
import com.telnonor.drugcontrol.view.InputMethodLayout;
import com.telnonor.drugcontrol.vo.ResultDataVo;
import com.telnonor.drugcontrol.vo.User;
import com.squareup.okhttp.Request;

import java.util.HashMap;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

    private InputMethodLayout inputMethodLayout;
    private ImageView loginLog;
    /**
     * Pixels of the root view that lie below the visible window frame, recomputed on every global
     * layout and read only inside that listener.
     */
    private int heightDifference;
    private EditText loginName;
    private ImageButton loginNameDel;
    private EditText loginPwd;
    private ImageButton loginPwdDel;
    private TextView loginErrMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initData();
    }

    private void initData() {
        inputMethodLayout = (InputMethodLayout) findViewById(R.id.root_layout);
        loginLog = (ImageView) findViewById(R.id.loginLog);
        loginName = (EditText) findViewById(R.id.loginName);
        // These keys are the same ones written after a successful login, so a later launch opens
        // with both fields filled; an empty string is used when nothing was saved.
        String name = getSharedPreferences(Constant.APPLICATION_SP, Context.MODE_PRIVATE).getString("username", "");
        loginName.setText(name);
        loginNameDel = (ImageButton) findViewById(R.id.loginNameDel);
        loginNameDel.setOnClickListener(this);
        loginPwd = (EditText) findViewById(R.id.loginPwd);
        String pwd = getSharedPreferences(Constant.APPLICATION_SP, Context.MODE_PRIVATE).getString("passwd", "");
        loginPwd.setText(pwd);
        loginPwdDel = (ImageButton) findViewById(R.id.loginPwdDel);
        loginPwdDel.setOnClickListener(this);
        loginErrMsg = (TextView) findViewById(R.id.loginErrMsg);
        findViewById(R.id.loginRegister).setOnClickListener(this);
        findViewById(R.id.loginForgetPwd).setOnClickListener(this);
        findViewById(R.id.loginGo).setOnClickListener(this);
        loginName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any edit clears the previous error, so a stale validation or server message does
                // not stay next to corrected input.
                loginErrMsg.setText("");
                if (charSequence.length() > 0) {
                    loginNameDel.setVisibility(View.VISIBLE);
                } else {
                    loginNameDel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        loginName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                loginErrMsg.setText("");
                // The clear button shows only while this field has focus and non-empty text;
                // losing focus always hides it.
                if (!hasFocus) {
                    loginNameDel.setVisibility(View.INVISIBLE);
                } else {
                    if (loginName.getText().length() > 0) {
                        loginNameDel.setVisibility(View.VISIBLE);
                    } else {
                        loginNameDel.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        loginPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                loginErrMsg.setText("");
                if (charSequence.length() > 0) {
                    loginPwdDel.setVisibility(View.VISIBLE);
                } else {
                    loginPwdDel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        loginPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same focus rule as the name field, applied to the password clear button.
                loginErrMsg.setText("");
                if (!hasFocus) {
                    loginPwdDel.setVisibility(View.INVISIBLE);
                } else {
                    if (loginPwd.getText().length() > 0) {
                        loginPwdDel.setVisibility(View.VISIBLE);
                    } else {
                        loginPwdDel.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        inputMethodLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        // r will be populated with the coordinates of your view that area still visible.
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                        // Root height minus the bottom of the visible frame is how much of the
                        // window is covered. Example: a root height of 1920 and a visible bottom
                        // of 1100 give 820, which is more than 1920 / 3 = 640, so the logo is
                        // hidden. With the keyboard closed the difference is near zero and the
                        // logo is shown again.
                        heightDifference = getWindow().getDecorView().getRootView().getHeight() - r.bottom;
                        if (heightDifference > (getWindow().getDecorView().getRootView().getHeight() / 3)) {
                            loginLog.setVisibility(View.GONE);
                        } else {
                            loginLog.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loginNameDel:
                // setText("") also fires onTextChanged, which hides the button; the explicit
                // INVISIBLE gives the same result.
                loginName.setText("");
                loginNameDel.setVisibility(View.INVISIBLE);
                break;
            case R.id.loginPwdDel:
                loginPwd.setText("");
                loginPwdDel.setVisibility(View.INVISIBLE);
                break;
            case R.id.loginRegister:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.loginForgetPwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.loginGo:
                // If neither location provider is enabled, a toast asks the user to turn location
                // on, the system location settings open, and no request is sent.
                if(!isLocationEnabled()){
                    ToastUtil.showToast(this,"请打开定位服务");
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                    return;
                }
                loginErrMsg.setText("");
                // Both fields are trimmed before the empty checks, so input made only of spaces
                // counts as empty.
                String name = loginName.getText().toString().trim();
                String pwd = loginPwd.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        loginErrMsg.setText("手机号不能为空!");
                        return;
                    }
                    if (TextUtils.isEmpty(pwd)) {
                        loginErrMsg.setText("密码不能为空!");
                        return;
                    }
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("username", name);
                    // Only the password is passed through UniversalUtils.getBase64 before posting;
                    // the username is sent as typed after trimming.
                    params.put("passwd", UniversalUtils.getBase64(pwd));
                    requestNetwork(params);
                break;
        }
    }
    /**
     * Returns true when either the GPS or the network provider is enabled; login is blocked only
     * when both are off.
     */
    private boolean isLocationEnabled(){
        LocationManager locationManager
                = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络定位
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    private void requestNetwork(HashMap<String, String> params) {
        // The progress dialog opened by showDialog in onBefore is closed by disMissDialog in
        // onAfter.
        OkHttpClientManager.postAsyn(Constant.THE_SERVER_URL + "apilogin/login", new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onBefore() {
                showDialog();
            }

            @Override
            public void onError(Request request, Exception e) {
                // The exception message goes only to the log; the user sees a generic retry
                // message.
                LogUtil.getLog(e.getMessage());
                loginErrMsg.setText("网络异常,请稍后登录");
            }

            @Override
            public void onResponse(String response) {
                // An empty body and a null result from parseJSON both show the same network error
                // message.
                if (TextUtils.isEmpty(response)) {
                    loginErrMsg.setText("网络异常,请稍后登录");
                    return;
                }
                ResultDataVo<User> vo = ResultParserUtil.parseJSON(response, new TypeToken<ResultDataVo<User>>() {
                });
                if (vo != null) {
                    // Only retCode "0000" is handled as success; for any other code the server's
                    // retMsg is shown.
                    if (TextUtils.equals("0000", vo.getRetCode())) {
                        ((ProjectApplication) (getApplication())).setUser(vo.getData());
                        SharedPreferences.Editor edit = getEditor();
                        // The saved values are read again from the fields and trimmed. The
                        // password is stored as typed, not in the getBase64 form that was posted.
                        edit.putString("username", loginName.getText().toString().trim());
                        edit.putString("passwd", loginPwd.getText().toString().trim());
                        // commit writes synchronously, so the preferences are written before the
                        // next screen starts.
                        edit.commit();
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing removes the login screen, so pressing back in MainActivity
                        // does not return here.
                        finish();
                    } else {
                        loginErrMsg.setText(vo.getRetMsg());
                    }
                } else {
                    loginErrMsg.setText("网络异常,请稍后登录");
                }
            }

            @Override
            public void onAfter() {
                disMissDialog();
            }
        }, params);
    }

    /**
     * Required by Handler.Callback; returning false marks no message as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {

        return false;
    }


}
