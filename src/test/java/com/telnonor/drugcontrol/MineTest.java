/*
 * Tests the mine and profile screens: showing the user, logging out, opening the profile and
 * password rows, and changing the avatar from the camera or the picker. startMine logs a new user
 * in with a chosen photo name, then adds MineFragment to MainActivity at once; both avatar paths
 * end in cropAndUpload, which replays the crop result and checks that the server stored the
 * uploaded bytes under the user's new photo name.
 */
package com.telnonor.drugcontrol;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.telnonor.drugcontrol.activity.InfoActivity;
import com.telnonor.drugcontrol.activity.LoginActivity;
import com.telnonor.drugcontrol.activity.MainActivity;
import com.telnonor.drugcontrol.activity.SplashActivity;
import com.telnonor.drugcontrol.fragment.MineFragment;
import com.telnonor.drugcontrol.vo.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends AppTestBase {

    private MainActivity main;
    private MineFragment mine;

    private User startMine(String mobile, String photo) {
        User user = logIn(server.addUser(mobile, "secret123", "0"));
        // Set before MineFragment is created; the first test expects that name to be fetched from
        // the server.
        user.setPhoto(photo);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        mine = new MineFragment();
        // commitNow attaches the fragment synchronously, so its views can be clicked right away.
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_middle, mine).commitNow();
        return user;
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 16x16 black JPEG encoded with the JDK's ImageIO, giving real image bytes to write and
        // compare.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static void waitForRequest(String request) throws Exception {
        waitFor(() -> server.requests().contains(request));
    }

    @Test
    public void showsTheUserAndLogsOut() throws Exception {
        startMine("13900000501", "profile_501.jpg");
        assertEquals("13900000501", text(main, R.id.tv_phone));
        waitForRequest("GET /FHJD/userfiles/profile_501.jpg");
        // Credentials are stored before logging out, so the later splash check runs with saved
        // login data present.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.APPLICATION_SP, Context.MODE_PRIVATE)
                .edit().putString("username", "13900000501").putString("passwd", "secret123").commit();

        click(main, R.id.mineOut);
        assertNull(ProjectApplication.context().getUser_2());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 2.5 s of main-looper time the splash screen still sends the user to login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void avatarFromCameraAndFromPickerIsUploadedAndShown() throws Exception {
        // Mounted external storage is needed for the crop output file, which must sit in the app's
        // external pictures folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startMine("13900000502", null);
        ContentResolver resolver = main.getContentResolver();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.android.camera";
        cameraApp.activityInfo.name = "com.android.camera.Camera";
        cameraApp.activityInfo.applicationInfo = new ApplicationInfo();
        cameraApp.activityInfo.applicationInfo.packageName = "com.android.camera";
        // Registers an activity that answers ACTION_IMAGE_CAPTURE, so the capture intent resolves.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(camera, cameraApp);

        // 拍照: asks for the camera permission, then starts the camera on a FileProvider uri
        click(main, R.id.mineImg);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.bt_makePhoto).performClick());
        assertFalse(dialog.isShowing());
        // Choosing the photo option first asks for the camera permission; the test grants it and
        // replays the grant through onRequestPermissionsResult.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        mine.onRequestPermissionsResult(99, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        // The capture writes to a FileProvider content uri whose authority is the package name
        // plus ".fileprovider".
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(main.getPackageName() + ".fileprovider", output.getAuthority());
        byte[] photo = jpeg();
        // Writing the JPEG through the resolver does what the camera would before reporting
        // success.
        try (OutputStream out = resolver.openOutputStream(output)) {
            out.write(photo);
        }
        // RESULT_OK with no data intent, as the capture already wrote to the given uri.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        String stored = cropAndUpload(photo);

        // 从相册选择: the picked image is read through the ContentResolver, then cropped and uploaded
        click(main, R.id.mineImg);
        // bt_fromCamera starts the picker with ACTION_GET_CONTENT.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_fromCamera).performClick());
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The resolver answers the picked uri with a fresh JPEG.
        shadowOf(resolver).registerInputStream(picked, new java.io.ByteArrayInputStream(jpeg()));
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent().setData(picked));
        // The second upload must be stored under a different name than the first.
        assertFalse(stored.equals(cropAndUpload(null)));

        // 取消
        click(main, R.id.mineImg);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.bt_dismiss).performClick());
        assertFalse(dialog.isShowing());
    }

    /** Gives the crop's result as Android does and waits for the upload; returns the stored name. */
    private String cropAndUpload(byte[] expected) throws Exception {
        // Both paths end in a crop request whose output is a non-empty file in the app's external
        // pictures folder.
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(output.getPath());
        assertEquals(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), file.getParentFile());
        assertTrue(file.length() > 0);
        // The photo name before the crop lets waitFor tell when the upload has replaced it.
        String before = ProjectApplication.context().getUser_2().getPhoto();
        // the camera's crop answers with no intent, having written its output; the picker's with the uri
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, expected != null ? null : new Intent().setData(output));
        waitFor(() -> {
            String photo = ProjectApplication.context().getUser_2().getPhoto();
            return photo != null && !photo.equals(before);
        });
        String stored = ProjectApplication.context().getUser_2().getPhoto();
        // The app and the server must agree on the new name.
        assertEquals(stored, server.user("13900000502").getPhoto());
        // From the camera the server gets the bytes written earlier; from the picker, whatever the
        // app put in the crop file.
        assertArrayEquals(expected != null ? expected : Files.readAllBytes(file.toPath()), server.file(stored));
        // The new avatar is then fetched from the server.
        waitForRequest("GET /FHJD/userfiles/" + stored);
        return stored;
    }

    @Test
    public void infoShowsTheUserAndBackCloses() throws Exception {
        User user = logIn(server.addUser("13900000503", "secret123", "0"));
        user.setPhoto("info_503.jpg");
        // The profile screen shows its title and the phone number, and fetches the photo set just
        // before it was built.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("个人信息", text(info, R.id.titleBarText));
        assertEquals("13900000503", text(info, R.id.infoPhone));
        waitForRequest("GET /FHJD/userfiles/info_503.jpg");
        click(info, R.id.titleBarBack);
        assertTrue(info.isFinishing());
    }

    @Test
    public void rowsOpenInfoAndChangePassword() {
        startMine("13900000504", null);
        // The first row opens the profile screen; the second starts an activity, checked only as
        // present.
        click(main, R.id.mineLayout1);
        assertEquals(InfoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main, R.id.mineLayout2);
        assertNotNull(nextStarted(main));
    }
}
