/*
 * Drives the register and forgotten-password screens through Robolectric. Both activities use one
 * form whose view ids start with forgetPwd, so the helpers askCode and fill work for either one.
 * askCode types the mobile, taps the code button and returns the code that server recorded for
 * that number. fill then enters that code and the two passwords and taps submit. The tests cover a
 * registration, a password reset followed by a login with the new password, the form rules that
 * stop a submit, and the server's message for a wrong code.
 */
package com.telnonor.drugcontrol;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;

import com.telnonor.drugcontrol.activity.ForgetPwdActivity;
import com.telnonor.drugcontrol.activity.LoginActivity;
import com.telnonor.drugcontrol.activity.MainActivity;
import com.telnonor.drugcontrol.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register and forgotten password: the same form, with a code that the stand-in "sends". */
public class RegisterTest extends AppTestBase {

    /** Asks for a code as the user does and returns the one that the stand-in sent. */
    private String askCode(final Activity form, String mobile) throws Exception {
        type(form, R.id.forgetPwdName, mobile);
        click(form, R.id.forgetPwdCodeBt);
        Button codeBt = (Button) form.findViewById(R.id.forgetPwdCodeBt);
        // This is asserted before the main looper is idled, so the click handler itself must
        // disable the button.
        assertFalse(codeBt.isEnabled());
        // Idling runs what the click posted, and the button then shows the countdown's starting
        // value, 60s.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60s", codeBt.getText().toString());
        // The code is read from server only after the "SMS sent" toast appears, so the send
        // request has already been answered.
        waitFor(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
        return server.lastCode(mobile);
    }

    /**
     * The mobile field must already hold a number, typed by askCode or by the caller, because this
     * helper leaves it untouched.
     */
    private void fill(Activity form, String code, String one, String two) {
        type(form, R.id.forgetPwdCode, code);
        type(form, R.id.forgetPwdPwdOne, one);
        type(form, R.id.forgetPwdPwdTwo, two);
        click(form, R.id.forgetPwdGo);
    }

    @Test
    public void registersWithTheSentCode() throws Exception {
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("注册用户", text(register, R.id.titleBarText));
        String code = askCode(register, "13900000201");
        fill(register, code, "secret1", "secret1");
        waitFor(() -> register.isFinishing());
        assertEquals("secret1", server.user("13900000201").getPassword());
        // Sixty seconds of looper time let the countdown run out, so the button is enabled again
        // with its first label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Button codeBt = (Button) register.findViewById(R.id.forgetPwdCodeBt);
        assertTrue(codeBt.isEnabled());
        assertEquals("获取验证码", codeBt.getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        server.addUser("13900000202", "oldpass1", "0");
        final ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        String code = askCode(forget, "13900000202");
        fill(forget, code, "newpass1", "newpass1");
        waitFor(() -> forget.isFinishing());

        // The reset is proved by logging in: LoginActivity must finish and start MainActivity with
        // the new password.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginName, "13900000202");
        type(login, R.id.loginPwd, "newpass1");
        click(login, R.id.loginGo);
        waitFor(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void emptyPhoneAndFormRulesAreCheckedBeforeAnyRequest() {
        // Both activities share the form, so each rule is checked on each of them.
        for (Class<? extends Activity> type : new Class[] {RegisterActivity.class, ForgetPwdActivity.class}) {
            Activity form = Robolectric.buildActivity(type).setup().get();
            click(form, R.id.forgetPwdCodeBt);
            assertEquals("手机号不能为空!", text(form, R.id.forgetPwdErrMsg));
            // With no phone the button stays enabled, so no countdown was started.
            assertTrue(form.findViewById(R.id.forgetPwdCodeBt).isEnabled());
            click(form, R.id.forgetPwdGo);
            assertEquals("手机号不能为空!", text(form, R.id.forgetPwdErrMsg));
            type(form, R.id.forgetPwdName, "13900000203");
            // From here, each fill breaks exactly one rule while the earlier fields are valid.
            // "123456" was never requested, which is acceptable only because these messages appear
            // before any request.
            fill(form, "", "secret1", "secret1");
            assertEquals("验证码不能为空!", text(form, R.id.forgetPwdErrMsg));
            fill(form, "123456", "", "secret1");
            assertEquals("密码不能为空!", text(form, R.id.forgetPwdErrMsg));
            fill(form, "123456", "secret1", "");
            assertEquals("确认密码不能为空!", text(form, R.id.forgetPwdErrMsg));
            // "abc12" has 5 characters and "abcdefghij12345" has 15, so both fall outside 6 to 14.
            fill(form, "123456", "abc12", "abc12");
            assertEquals("密码长度为6-14位!", text(form, R.id.forgetPwdErrMsg));
            fill(form, "123456", "abcdefghij12345", "abcdefghij12345");
            assertEquals("密码长度为6-14位!", text(form, R.id.forgetPwdErrMsg));
            fill(form, "123456", "secret1", "secret2");
            assertEquals("两次密码不一致!", text(form, R.id.forgetPwdErrMsg));
            assertFalse(form.isFinishing());
        }
        // No user exists for the number, so none of the rejected submits registered anyone.
        assertNull(server.user("13900000203"));
    }

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String code = askCode(register, "13900000204");
        // Picks a six-digit code that is sure to differ from the one sent.
        fill(register, code.equals("000000") ? "111111" : "000000", "secret1", "secret1");
        waitFor(() -> !text(register, R.id.forgetPwdErrMsg).isEmpty());
        assertEquals("验证码错误", text(register, R.id.forgetPwdErrMsg));
        // The failed attempt creates no user and leaves the sent code in place on server.
        assertNull(server.user("13900000204"));
        assertNotNull(server.lastCode("13900000204"));
    }
}
