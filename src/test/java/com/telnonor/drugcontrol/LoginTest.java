/*
 * Drives the login screen under Robolectric against the backend server from AppTestBase: a
 * registered user reaching the main screen with credentials saved, a wrong password showing the
 * server's message, empty fields refused locally, and location services being required. Each case
 * goes through typeLogin, which types both fields and presses the login button.
 */
package com.telnonor.drugcontrol;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.provider.Settings;

import com.telnonor.drugcontrol.activity.LoginActivity;
import com.telnonor.drugcontrol.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    private LoginActivity typeLogin(String name, String pwd) {
        // setup() runs the activity through its lifecycle so its views exist before typing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginName, name);
        type(login, R.id.loginPwd, pwd);
        click(login, R.id.loginGo);
        return login;
    }

    @Test
    public void registeredUserLogsInAndMainOpens() throws Exception {
        server.addUser("13900000001", "secret123", "0");
        final LoginActivity login = typeLogin("13900000001", "secret123");
        // Taken right after the click, while the request is in flight, so the same dialog can be
        // checked closed once login ends.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // waitFor keeps idling the main looper, so work posted to the main thread can finish the
        // login.
        waitFor(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertFalse(loading.isShowing());
        assertEquals("13900000001", ProjectApplication.context().getUser_2().getLoginName());
        SharedPreferences sp = login.getSharedPreferences(Constant.APPLICATION_SP, Context.MODE_PRIVATE);
        // Both credentials are stored in the app's preferences file after success.
        assertEquals("13900000001", sp.getString("username", null));
        assertEquals("secret123", sp.getString("passwd", null));
        // The server records each request as "METHOD path".
        assertTrue(server.requests().contains("POST /FHJD/apilogin/login"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        server.addUser("13900000002", "secret123", "0");
        final LoginActivity login = typeLogin("13900000002", "wrong");
        waitFor(() -> !text(login, R.id.loginErrMsg).isEmpty());
        // The text shown is the server's own reply message, and no user is stored.
        assertEquals("密码错误", text(login, R.id.loginErrMsg));
        assertNull(ProjectApplication.context().getUser_2());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedAndDelButtonsClear() {
        LoginActivity login = typeLogin("", "x");
        // With the name empty and a password typed, the name message shows; the next click, name
        // filled and password empty, gives the password message.
        assertEquals("手机号不能为空!", text(login, R.id.loginErrMsg));
        type(login, R.id.loginName, "139");
        type(login, R.id.loginPwd, "");
        click(login, R.id.loginGo);
        assertEquals("密码不能为空!", text(login, R.id.loginErrMsg));
        type(login, R.id.loginPwd, "x");
        click(login, R.id.loginNameDel);
        click(login, R.id.loginPwdDel);
        assertEquals("", text(login, R.id.loginName));
        assertEquals("", text(login, R.id.loginPwd));
        // None of these clicks starts another activity.
        assertNull(nextStarted(login));
    }

    @Test
    public void locationServicesOffAsksForThem() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the click shows a toast and starts the system location settings
        // screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LoginActivity login = typeLogin("139", "x");
        assertEquals("请打开定位服务", ShadowToast.getTextOfLatestToast());
        Intent settings = nextStarted(login);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }
}
