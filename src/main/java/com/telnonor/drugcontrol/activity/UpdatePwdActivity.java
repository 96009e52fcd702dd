/*
 * Lets the signed-in user change their password through a form with four fields: the login name,
 * pre-filled from the application's user object, then the old password, the new password and its
 * confirmation. Each of the three password fields has a clear button. The button is shown only
 * while that field has focus and holds text, and any edit or focus change in these fields blanks
 * the shared error label. Submitting runs a fixed chain of checks that stops at the first failure
 * and shows it in the label; if all pass, the form is posted asynchronously. A reply with code "0"
 * stores the new password in the cached user and in preferences and then closes the screen. Any
 * other reply shows the server's message.
 */
package com.telnonor.drugcontrol.activity;

import android.content.SharedPreferences;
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
import com.telnonor.drugcontrol.ProjectApplication;
import com.telnonor.drugcontrol.R;
import com.telnonor.drugcontrol.util.LogUtil;
import com.telnonor.drugcontrol.util.OkHttpClientManager;
import com.telnonor.drugcontrol.util.ResultParserUtil;
import com.telnonor.drugcontrol.util.UniversalUtils;
import com.telnonor.drugcontrol.vo.ResultDataVo;
import com.telnonor.drugcontrol.vo.User;
import com.squareup.okhttp.Request;

import java.util.HashMap;

public class UpdatePwdActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

    private EditText updatePwdName;
    private EditText updatePwdPwd;
    private ImageButton updatePwdPwdDel;
    private EditText updatePwdPwdOne;
    private ImageButton updatePwdPwdOneDel;
    private EditText updatePwdPwdTwo;
    private ImageButton updatePwdPwdTwoDel;
    /**
     * One label shared by every error source: the checks on submit, the server's reply message and
     * the network error text. Every watcher and focus listener below blanks it, so a stale message
     * disappears as soon as the user touches a field.
     */
    private TextView updatePwdErrMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        initData();
    }

    /**
     * Runs after setContentView in onCreate, because every findViewById here needs the inflated
     * layout.
     */
    private void initData() {
        ((ImageView)findViewById(R.id.titleBarBack)).setOnClickListener(this);
        ((TextView)findViewById(R.id.titleBarText)).setText("修改密码");

        updatePwdName = (EditText) findViewById(R.id.updatePwdName);
        User user = ProjectApplication.context().getUser_2();
        // The name is only ever filled from the stored user's login name; on submit it is sent as
        // "phone" without any check.
        updatePwdName.setText(user.getLoginName());
        updatePwdPwd = (EditText) findViewById(R.id.updatePwdPwd);
        updatePwdPwdDel = (ImageButton) findViewById(R.id.updatePwdPwdDel);
        updatePwdPwdDel.setOnClickListener(this);
        updatePwdPwdOne = (EditText) findViewById(R.id.updatePwdPwdOne);
        updatePwdPwdOneDel = (ImageButton) findViewById(R.id.updatePwdPwdOneDel);
        updatePwdPwdOneDel.setOnClickListener(this);
        updatePwdPwdTwo = (EditText) findViewById(R.id.updatePwdPwdTwo);
        updatePwdPwdTwoDel = (ImageButton) findViewById(R.id.updatePwdPwdTwoDel);
        updatePwdPwdTwoDel.setOnClickListener(this);
        updatePwdErrMsg = (TextView) findViewById(R.id.updatePwdErrMsg);
        ((TextView)findViewById(R.id.updatePwdGo)).setOnClickListener(this);

        // The same watcher and focus pair is repeated for each of the three password fields; each
        // copy drives only its own clear button.
        updatePwdPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePwdErrMsg.setText("");
                // Shows the clear button when there is text and hides it when the field becomes
                // empty, including when a clear button empties it.
                if (s.length() > 0) {
                    updatePwdPwdDel.setVisibility(View.VISIBLE);
                } else {
                    updatePwdPwdDel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updatePwdPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updatePwdErrMsg.setText("");
                // Losing focus hides the button even if the field has text, so at most the focused
                // field shows one. Regaining focus brings it back only if the field holds text.
                if (!hasFocus) {
                    updatePwdPwdDel.setVisibility(View.INVISIBLE);
                } else {
                    if (updatePwdPwd.getText().length() > 0) {
                        updatePwdPwdDel.setVisibility(View.VISIBLE);
                    } else {
                        updatePwdPwdDel.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        updatePwdPwdOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePwdErrMsg.setText("");
                if (s.length() > 0) {
                    updatePwdPwdOneDel.setVisibility(View.VISIBLE);
                } else {
                    updatePwdPwdOneDel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updatePwdPwdOne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updatePwdErrMsg.setText("");
                if (!hasFocus) {
                    updatePwdPwdOneDel.setVisibility(View.INVISIBLE);
                } else {
                    if (updatePwdPwdOne.getText().length() > 0) {
                        updatePwdPwdOneDel.setVisibility(View.VISIBLE);
                    } else {
                        updatePwdPwdOneDel.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        updatePwdPwdTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePwdErrMsg.setText("");
                if (s.length() > 0) {
                    updatePwdPwdTwoDel.setVisibility(View.VISIBLE);
                } else {
                    updatePwdPwdTwoDel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updatePwdPwdTwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updatePwdErrMsg.setText("");
                if (!hasFocus) {
                    updatePwdPwdTwoDel.setVisibility(View.INVISIBLE);
                } else {
                    if (updatePwdPwdTwo.getText().length() > 0) {
                        updatePwdPwdTwoDel.setVisibility(View.VISIBLE);
                    } else {
                        updatePwdPwdTwoDel.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the back arrow, the three clear buttons and the submit button.
        switch (v.getId()) {
            case R.id.titleBarBack:
                this.finish();
                break;
            case R.id.updatePwdPwdDel:
                // Setting empty text also fires this field's watcher, which blanks the error label
                // and hides the button.
                updatePwdPwd.setText("");
                updatePwdPwdDel.setVisibility(View.INVISIBLE);
                break;
            case R.id.updatePwdPwdOneDel:
                updatePwdPwdOne.setText("");
                updatePwdPwdOneDel.setVisibility(View.INVISIBLE);
                break;
            case R.id.updatePwdPwdTwoDel:
                updatePwdPwdTwo.setText("");
                updatePwdPwdTwoDel.setVisibility(View.INVISIBLE);
                break;
            case R.id.updatePwdGo:
                updatePwdErrMsg.setText("");

                // Every value is trimmed, so an input of only spaces counts as empty, and spaces
                // at either end are neither checked nor sent.
                String name = updatePwdName.getText().toString().trim();
                String oldPwd = updatePwdPwd.getText().toString().trim();
                String newPwdOne = updatePwdPwdOne.getText().toString().trim();
                String newPwdTwo = updatePwdPwdTwo.getText().toString().trim();

                // The checks run in this order and return at the first one that fails, so only one
                // message is shown per attempt.
                if (TextUtils.isEmpty(oldPwd)) {
                    updatePwdErrMsg.setText("原密码不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(newPwdOne)) {
                    updatePwdErrMsg.setText("新密码不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(newPwdTwo)) {
                    updatePwdErrMsg.setText("确认新密码不能为空!");
                    return;
                }
                // The length is measured on the trimmed text. For example, "abc1234" has 7
                // characters and stops here, while "abcd12345" has 9 and goes on to the
                // UniversalUtils.ispsd check.
                if (newPwdOne.length() < 8 || newPwdOne.length() > 14) {
                    updatePwdErrMsg.setText("密码长度为8-14位!");
                    return;
                }
                if (!UniversalUtils.ispsd(newPwdOne)) {
                    updatePwdErrMsg.setText("密码由8-14位数字和字母组成!");
                    return;
                }
                // The confirmation is compared only after the new password has passed both format
                // checks. So new "abcd12345" with confirm "abcd1234" gets past the length check
                // and is reported here as a mismatch.
                if (!newPwdOne.equals(newPwdTwo)) {
                    updatePwdErrMsg.setText("两次新密码不一致!");
                    return;
                }
                // This runs last, so a new password equal to the old one is rejected only after it
                // has passed every format and match check.
                if (oldPwd.equals(newPwdOne)) {
                    updatePwdErrMsg.setText("新密码不能和原密码相同!");
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("phone", name);
                // Both passwords are passed through UniversalUtils.getBase64 before sending; the
                // name is sent as it stands.
                params.put("pwd", UniversalUtils.getBase64(oldPwd));
                params.put("newpwd", UniversalUtils.getBase64(newPwdOne));
                requestNetwork(params);
                break;
        }
    }

    /**
     * Posts the form without waiting for the reply; the result only reaches the screen through the
     * callback below. The before and after hooks do nothing.
     */
    private void requestNetwork(HashMap<String, String> params) {
        String url = Constant.THE_SERVER_URL + "f/userinter/changepass";
        OkHttpClientManager.ResultCallback<String> resultCallback = new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onAfter() {

            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtil.getLog(e.getMessage());
                // A failed request leaves the fields as they are and only shows a fixed message,
                // so the user can submit again.
                updatePwdErrMsg.setText("网络异常,请稍后修改");
            }

            @Override
            public void onResponse(String response) {
                // If parsing gives null, nothing changes and no message is shown.
                ResultDataVo<String> resultData = ResultParserUtil.parseJSON(response, new TypeToken<ResultDataVo<String>>() {});
                if (resultData != null) {
                    // Success is a retCode of "0". TextUtils.equals treats a null retCode as
                    // unequal, so that case takes the else branch.
                    if (TextUtils.equals("0", resultData.getRetCode())) {
                        User user = ProjectApplication.context().getUser_2();
                        // The new password is read again from the field when the reply arrives,
                        // not taken from the value that was checked and sent.
                        user.setPassword(updatePwdPwdOne.getText().toString().trim());
                        // The updated user is passed back to the application through setUser.
                        ProjectApplication.context().setUser(user);
                        SharedPreferences.Editor editor = getEditor();
                        editor.putString("passwd", updatePwdPwdOne.getText().toString().trim());
                        // commit writes the preferences before the screen closes on the next line.
                        editor.commit();
                        UpdatePwdActivity.this.finish();
                    } else {
                        // Any code other than "0" shows the server's own message in the label, and
                        // the screen stays open.
                        updatePwdErrMsg.setText(resultData.getRetMsg());
                    }
                }
            }
        };

        // Returns at once; the callback above runs when the request completes.
        OkHttpClientManager.postAsyn(url, resultCallback, params);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false marks every message as not handled here.
        return false;
    }

}
