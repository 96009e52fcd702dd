/*
 * Checks what SplashActivity does once its delay has passed. With no saved login it opens
 * LoginActivity. With a username and passwd saved in shared preferences it logs in against server
 * and opens MainActivity. On a wrong password it shows the server's message and opens
 * LoginActivity, and with the server down it shows a network error and finishes. The main looper
 * is advanced by hand, so the delay passes only when a test idles it.
 */
package com.telnonor.drugcontrol;

import android.content.Intent;
import android.os.Looper;

import android.content.Context;

import com.telnonor.drugcontrol.activity.LoginActivity;
import com.telnonor.drugcontrol.activity.MainActivity;
import com.telnonor.drugcontrol.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {

    @Test
    public void withNoSavedLoginOpensLoginAfterItsDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Nothing is started at 2000 ms, but something is at 2500 ms, so the delay ends between
        // the two.
        assertNull(nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private SplashActivity startWithSavedLogin(String username, String passwd) {
        // commit writes synchronously, so the login is stored before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.APPLICATION_SP, Context.MODE_PRIVATE)
                .edit().putString("username", username).putString("passwd", passwd).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2500 ms is past the delay found in the first test, so the login attempt can begin before
        // the caller waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        return splash;
    }

    @Test
    public void withSavedLoginLogsInAndOpensMain() throws Exception {
        server.addUser("13900000101", "secret123", "0");
        final SplashActivity splash = startWithSavedLogin("13900000101", "secret123");
        waitFor(() -> splash.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals("13900000101", ProjectApplication.context().getUser_2().getMobile());
    }

    @Test
    public void withWrongSavedPasswordShowsTheServersMessageAndOpensLogin() throws Exception {
        server.addUser("13900000102", "secret123", "0");
        final SplashActivity splash = startWithSavedLogin("13900000102", "old");
        waitFor(() -> splash.isFinishing());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // A refused login leaves no user set on the application context.
        assertNull(ProjectApplication.context().getUser_2());
    }

    @Test
    public void withTheServerDownShowsTheNetworkErrorAndCloses() throws Exception {
        server.addUser("13900000103", "secret123", "0");
        server.setDown(true);
        try {
            final SplashActivity splash = startWithSavedLogin("13900000103", "secret123");
            waitFor(() -> splash.isFinishing());
            assertEquals("网络异常,请稍后登录", ShadowToast.getTextOfLatestToast());
            assertNull(ProjectApplication.context().getUser_2());
        } finally {
            // This runs in finally so that a failed assertion does not leave server down.
            server.setDown(false);
        }
    }
}
