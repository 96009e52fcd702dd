/*
 * Password-reset screen: the user enters a phone number, requests an SMS code, then types the code
 * and a new password twice. The code button checks only the phone number, starts its own countdown
 * and posts the number to apilogin/sendSms. The forgetPwdGo button validates all four fields in
 * order, then posts the phone number, the code and the password passed through
 * UniversalUtils.getBase64 to apilogin/forgetPwd. Each input has a delete button whose visibility
 * follows that field's text and focus. Every edit, focus change or failed step writes to the
 * single forgetPwdErrMsg line, and a reply with retCode "0000" counts as success.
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
 * 忘记密码<br>
 */
public class ForgetPwdActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
    /**
     * Each EditText is paired with an ImageButton that clears it.
     */
    private EditText forgetPwdName;
    private ImageButton forgetPwdNameDel;
    private EditText forgetPwdCode;
    private ImageButton forgetPwdCodeDel;
    private CountDownTimerButton forgetPwdCodeBt;
    private EditText forgetPwdPwdOne;
    private ImageButton forgetPwdPwdOneDel;
    private EditText forgetPwdPwdTwo;
    private ImageButton forgetPwdPwdTwoDel;
    /**
     * Single shared error line that every field's watcher and focus listener clears, so a message
     * lasts only until the next keystroke or focus change.
     */
    private TextView forgetPwdErrMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initData();
    }

    /**
     * Looks up every view and registers this activity as the click listener, then attaches the
     * same watcher and focus pattern to each of the four fields.
     */
    private void initData() {
        ((ImageView) findViewById(R.id.titleBarBack)).setOnClickListener(this);
        ((TextView) findViewById(R.id.titleBarText)).setText("忘记密码");
        //手机号
        forgetPwdName = (EditText) findViewById(R.id.forgetPwdName);
        forgetPwdNameDel = (ImageButton) findViewById(R.id.forgetPwdNameDel);
        forgetPwdNameDel.setOnClickListener(this);
        //验证码
        forgetPwdCode = (EditText) findViewById(R.id.forgetPwdCode);
        forgetPwdCodeDel = (ImageButton) findViewById(R.id.forgetPwdCodeDel);
        forgetPwdCodeDel.setOnClickListener(this);
        //获取验证码
        forgetPwdCodeBt = (CountDownTimerButton) findViewById(R.id.forgetPwdCodeBt);
        forgetPwdCodeBt.setOnClickListener(this);
        //密码一
        forgetPwdPwdOne = (EditText) findViewById(R.id.forgetPwdPwdOne);
        forgetPwdPwdOneDel = (ImageButton) findViewById(R.id.forgetPwdPwdOneDel);
        forgetPwdPwdOneDel.setOnClickListener(this);
        //密码二
        forgetPwdPwdTwo = (EditText) findViewById(R.id.forgetPwdPwdTwo);
        forgetPwdPwdTwoDel = (ImageButton) findViewById(R.id.forgetPwdPwdTwoDel);
        forgetPwdPwdTwoDel.setOnClickListener(this);
        forgetPwdErrMsg = (TextView) findViewById(R.id.forgetPwdErrMsg);
        //进入
        ((TextView) findViewById(R.id.forgetPwdGo)).setOnClickListener(this);

        // On each keystroke the error is cleared and the delete button is shown only while the
        // field has text; deleting the last character makes the length 0 and hides it.
        forgetPwdName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                forgetPwdErrMsg.setText("");
                if (s.length() > 0) {
                    forgetPwdNameDel.setVisibility(View.VISIBLE);
                } else {
                    forgetPwdNameDel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Losing focus always hides the delete button, while gaining focus shows it only if the
        // field is non-empty, so normally only the focused field shows its button.
        forgetPwdName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                forgetPwdErrMsg.setText("");
                if (!hasFocus) {
                    forgetPwdNameDel.setVisibility(View.INVISIBLE);
                } else {
                    if (forgetPwdName.getText().length() > 0) {
                        forgetPwdNameDel.setVisibility(View.VISIBLE);
                    } else {
                        forgetPwdNameDel.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Same pattern as the phone field, applied to the verification code.
        forgetPwdCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                forgetPwdErrMsg.setText("");
                if (s.length() > 0) {
                    forgetPwdCodeDel.setVisibility(View.VISIBLE);
                } else {
                    forgetPwdCodeDel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        forgetPwdCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                forgetPwdErrMsg.setText("");
                if (!hasFocus) {
                    forgetPwdCodeDel.setVisibility(View.INVISIBLE);
                } else {
                    if (forgetPwdCode.getText().length() > 0) {
                        forgetPwdCodeDel.setVisibility(View.VISIBLE);
                    } else {
                        forgetPwdCodeDel.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Same pattern again for the first password, whose trimmed text is later checked against
        // the 6-14 length rule.
        forgetPwdPwdOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                forgetPwdErrMsg.setText("");
                if (s.length() > 0) {
                    forgetPwdPwdOneDel.setVisibility(View.VISIBLE);
                } else {
                    forgetPwdPwdOneDel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        forgetPwdPwdOne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                forgetPwdErrMsg.setText("");
                if (!hasFocus) {
                    forgetPwdPwdOneDel.setVisibility(View.INVISIBLE);
                } else {
                    if (forgetPwdPwdOne.getText().length() > 0) {
                        forgetPwdPwdOneDel.setVisibility(View.VISIBLE);
                    } else {
                        forgetPwdPwdOneDel.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // The confirmation field is compared with the first password only on submit, never while
        // typing.
        forgetPwdPwdTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                forgetPwdErrMsg.setText("");
                if (s.length() > 0) {
                    forgetPwdPwdTwoDel.setVisibility(View.VISIBLE);
                } else {
                    forgetPwdPwdTwoDel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        forgetPwdPwdTwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                forgetPwdErrMsg.setText("");
                if (!hasFocus) {
                    forgetPwdPwdTwoDel.setVisibility(View.INVISIBLE);
                } else {
                    if (forgetPwdPwdTwo.getText().length() > 0) {
                        forgetPwdPwdTwoDel.setVisibility(View.VISIBLE);
                    } else {
                        forgetPwdPwdTwoDel.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false tells the Handler the message was not consumed, so it falls through to
        // the Handler's own handleMessage.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleBarBack:
                finish();
                break;
            case R.id.forgetPwdNameDel:
                // Clearing the text also fires onTextChanged, which already hides the button and
                // clears the error; the explicit setVisibility repeats that.
                forgetPwdName.setText("");
                forgetPwdNameDel.setVisibility(View.INVISIBLE);
                break;
            case R.id.forgetPwdCodeDel:
                forgetPwdCode.setText("");
                forgetPwdCodeDel.setVisibility(View.INVISIBLE);
                break;
            case R.id.forgetPwdCodeBt: {
                // Only the phone number is needed to request a code. It is trimmed, so input made
                // only of spaces counts as empty.
                String phoneName = forgetPwdName.getText().toString().trim();
                if (TextUtils.isEmpty(phoneName)) {
                    forgetPwdErrMsg.setText("手机号不能为空!");
                    return;
                }
                // The countdown starts before the request is sent and nothing here stops it when
                // sending fails, so the user waits out the timer in either case.
                forgetPwdCodeBt.startCountDown();
                HashMap<String, String> paramsCode = new HashMap<>();
                paramsCode.put("mobile", phoneName);
                requestNetworkCode(paramsCode);
            }
            break;
            case R.id.forgetPwdPwdOneDel:
                forgetPwdPwdOne.setText("");
                forgetPwdPwdOneDel.setVisibility(View.INVISIBLE);
                break;
            case R.id.forgetPwdPwdTwoDel:
                forgetPwdPwdTwo.setText("");
                forgetPwdPwdTwoDel.setVisibility(View.INVISIBLE);
                break;
            case R.id.forgetPwdGo: {
                // Checks run in a fixed order and stop at the first failure, so only one message
                // shows: phone, code, password, confirmation, length, then match.
                forgetPwdErrMsg.setText("");
                String phoneName = forgetPwdName.getText().toString().trim();
                String phoneCode = forgetPwdCode.getText().toString().trim();
                // Passwords are trimmed before checking and sending, so leading or trailing spaces
                // never become part of the new password.
                String phonePwdOne = forgetPwdPwdOne.getText().toString().trim();
                String phonePwdTwo = forgetPwdPwdTwo.getText().toString().trim();
                if (TextUtils.isEmpty(phoneName)) {
                    forgetPwdErrMsg.setText("手机号不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(phoneCode)) {
                    forgetPwdErrMsg.setText("验证码不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(phonePwdOne)) {
                    forgetPwdErrMsg.setText("密码不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(phonePwdTwo)) {
                    forgetPwdErrMsg.setText("确认密码不能为空!");
                    return;
                }
                // Length is counted on the trimmed text: "abc12" (5) fails, "abc123" (6) passes,
                // any 14-character value passes and 15 characters fail.
                if (phonePwdOne.length() < 6 || phonePwdOne.length() > 14) {
                    forgetPwdErrMsg.setText("密码长度为6-14位!");
                    return;
                }
                // The comparison is exact and case-sensitive. It runs after the length rule, so a
                // too-short pair that also differs reports only the length message.
                if (!phonePwdOne.equals(phonePwdTwo)) {
                    forgetPwdErrMsg.setText("两次密码不一致!");
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("mobile", phoneName);
                params.put("code", phoneCode);
                // Only the password goes through UniversalUtils.getBase64; the phone number and
                // code are sent as typed, after trimming.
                params.put("passwd", UniversalUtils.getBase64(phonePwdOne));
                requestNetwork(params);
            }
            break;
        }
    }

    private void requestNetworkCode(HashMap<String, String> params) {
        // The endpoint is the server base URL plus apilogin/sendSms, posted with only the mobile
        // parameter.
        OkHttpClientManager.postAsyn(Constant.THE_SERVER_URL + "apilogin/sendSms", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtil.getLog(e.getMessage());
                // A transport failure shows the same generic retry text as an empty or unparsable
                // reply.
                forgetPwdErrMsg.setText("网络异常,请稍后发送");
            }

            @Override
            public void onResponse(String response) {
                // An empty body is treated like a network failure and is not parsed.
                if (TextUtils.isEmpty(response)) {
                    forgetPwdErrMsg.setText("网络异常,请稍后发送");
                    return;
                }
                // Only retCode and retMsg are read, so the raw ResultDataVo type is enough here.
                ResultDataVo resultDataVo = ResultParserUtil.parseJSON(response, new TypeToken<ResultDataVo>() {
                });
                // A null parse result falls through to the generic network message in the else
                // branch.
                if (resultDataVo != null) {
                    // Success is exactly the string "0000", which only shows a toast. Any other
                    // code, including null, puts the server's retMsg into the error line.
                    if (TextUtils.equals("0000", resultDataVo.getRetCode())) {
                        ToastUtil.showToast(ForgetPwdActivity.this, "短信发送成功");
                    } else {
                        forgetPwdErrMsg.setText(resultDataVo.getRetMsg());
                    }
                } else {
                    forgetPwdErrMsg.setText("网络异常,请稍后发送");
                }
            }

            @Override
            public void onAfter() {

            }
        }, params);
    }

    private void requestNetwork(HashMap<String, String> params) {
        // The reset request uses the same callback shape as the SMS request, with its own "try
        // again later" wording.
        OkHttpClientManager.postAsyn(Constant.THE_SERVER_URL + "apilogin/forgetPwd", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtil.getLog(e.getMessage());
                forgetPwdErrMsg.setText("网络异常,请稍后修改");
            }

            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    forgetPwdErrMsg.setText("网络异常,请稍后修改");
                    return;
                }
                // Parsed with User as the data type, though only the return code and message are
                // read below.
                ResultDataVo<User> resultDataVo = ResultParserUtil.parseJSON(response, new TypeToken<ResultDataVo<User>>() {
                });
                if (resultDataVo != null) {
                    if (TextUtils.equals("0000", resultDataVo.getRetCode())) {
                        // On success the screen simply closes. The new password is not stored
                        // locally and no result is set for the caller.
                        finish();
                    } else {
                        forgetPwdErrMsg.setText(resultDataVo.getRetMsg());
                    }
                } else {
                    forgetPwdErrMsg.setText("网络异常,请稍后修改");
                }
            }

            @Override
            public void onAfter() {

            }
        }, params);
    }
}
