/*
 * Tests the change-password screen. Each test first creates a user on server, logs it in with
 * logIn, and saves the same mobile and passwd in shared preferences. The success case checks that
 * both server and the saved passwd hold the new password. The rule cases check each message in
 * turn while the server password stays unchanged. A wrong old password shows the server's message
 * and leaves the saved login as it was.
 */
package com.telnonor.drugcontrol;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnonor.drugcontrol.activity.UpdatePwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class UpdatePwdTest extends AppTestBase {

    private UpdatePwdActivity start(String mobile, String password) {
        // All of this happens before the activity is built, and the screen then shows this mobile
        // in updatePwdName.
        logIn(server.addUser(mobile, password, "0"));
        prefs().edit().putString("username", mobile).putString("passwd", password).commit();
        return Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.APPLICATION_SP, Context.MODE_PRIVATE);
    }

    private static void fill(UpdatePwdActivity update, String old, String one, String two) {
        type(update, R.id.updatePwdPwd, old);
        type(update, R.id.updatePwdPwdOne, one);
        type(update, R.id.updatePwdPwdTwo, two);
        click(update, R.id.updatePwdGo);
    }

    @Test
    public void changesThePasswordAndTheSavedLogin() throws Exception {
        final UpdatePwdActivity update = start("13900000301", "oldpass1");
        assertEquals("13900000301", text(update, R.id.updatePwdName));
        fill(update, "oldpass1", "newpass22", "newpass22");
        waitFor(() -> update.isFinishing());
        assertEquals("newpass22", server.user("13900000301").getPassword());
        assertEquals("newpass22", prefs().getString("passwd", null));
    }

    @Test
    public void rulesAreCheckedBeforeAnyRequest() {
        UpdatePwdActivity update = start("13900000302", "oldpass1");
        // Each row holds the old, new and confirm entries and the expected message. This screen
        // needs 8 to 14 characters mixing digits and letters: "new2" has 4 and "newpass22newpass"
        // has 16. The last row compares the new password with the typed old one, "oldpass11", not
        // the saved "oldpass1".
        String[][] cases = {
                {"", "newpass22", "newpass22", "原密码不能为空!"},
                {"oldpass1", "", "newpass22", "新密码不能为空!"},
                {"oldpass1", "newpass22", "", "确认新密码不能为空!"},
                {"oldpass1", "new2", "new2", "密码长度为8-14位!"},
                {"oldpass1", "newpass22newpass", "newpass22newpass", "密码长度为8-14位!"},
                {"oldpass1", "onlyletters", "onlyletters", "密码由8-14位数字和字母组成!"},
                {"oldpass1", "12345678", "12345678", "密码由8-14位数字和字母组成!"},
                {"oldpass1", "new_pass22", "new_pass22", "密码由8-14位数字和字母组成!"},
                {"oldpass1", "newpass22", "newpass33", "两次新密码不一致!"},
                {"oldpass11", "oldpass11", "oldpass11", "新密码不能和原密码相同!"},
        };
        // One activity serves every row, and fill overwrites all three fields each time, so no row
        // carries over input.
        for (String[] c : cases) {
            fill(update, c[0], c[1], c[2]);
            assertEquals(c[3], text(update, R.id.updatePwdErrMsg));
        }
        // The password on server is still the original, so no row changed it.
        assertEquals("oldpass1", server.user("13900000302").getPassword());
        assertFalse(update.isFinishing());
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessage() throws Exception {
        final UpdatePwdActivity update = start("13900000303", "oldpass1");
        fill(update, "wrongpass1", "newpass22", "newpass22");
        waitFor(() -> !text(update, R.id.updatePwdErrMsg).isEmpty());
        assertEquals("原密码错误", text(update, R.id.updatePwdErrMsg));
        // After the server refuses, the saved passwd keeps the old value.
        assertEquals("oldpass1", prefs().getString("passwd", null));
        assertFalse(update.isFinishing());
    }
}
