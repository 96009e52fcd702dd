/*
 * Tests the main screen: the page each bottom tab loads for user types 0, 6 and 3, the double back
 * press that exits, stopping location updates on exit and destroy, a location fix reaching
 * ProjectApplication, and the six home tabs. start logs in a newly registered user and builds
 * MainActivity; pages are checked through each WebView's last loaded url.
 */
package com.telnonor.drugcontrol;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.telnonor.drugcontrol.activity.MainActivity;
import com.telnonor.drugcontrol.fragment.HomePageFragment;
import com.telnonor.drugcontrol.fragment.WebViewFragment;
import com.telnonor.drugcontrol.view.CustomViewPager;
import com.telnonor.drugcontrol.vo.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTestBase {
    private ActivityController<MainActivity> controller;

    private MainActivity start(String mobile, String userType) {
        // Location permissions are granted before the activity is built; the back-press test
        // expects GPS updates to be requested by then.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Each call registers a fresh user, so a later start in the same test replaces the
        // logged-in user and its id.
        logIn(server.addUser(mobile, "secret123", userType));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** The url that the shown tab's WebView loaded; the other tabs are hidden. */
    private static String shownUrl(MainActivity main) {
        // Idling first runs any fragment show or hide left pending by a tab change.
        shadowOf(Looper.getMainLooper()).idle();
        String url = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                // Fails if a second fragment is visible; a null result means none was.
                assertNull("one tab shown", url);
                url = shadowOf((WebView) fragment.getView()).getLastLoadedUrl();
            }
        }
        return url;
    }

    @Test
    public void tabsLoadTheirPagesByUserType() {
        String base = Constant.THE_SERVER_URL;
        MainActivity main = start("13900000401", "0");
        String id = ProjectApplication.context().getUser_2().getId();
        RadioGroup bottom = main.getMainBottom();
        // For type 0 the pages are base plus wap/wapindex, wap/wapindex/goreport and
        // wap/mine/showIndex, each with ?uid= and the user's id.
        assertEquals(base + "wap/wapindex?uid=" + id, shownUrl(main));
        bottom.check(R.id.main_radio2);
        assertEquals(base + "wap/wapindex/goreport?uid=" + id, shownUrl(main));
        bottom.check(R.id.main_radio3);
        assertEquals(base + "wap/mine/showIndex?uid=" + id, shownUrl(main));
        bottom.check(R.id.main_radio1);
        assertEquals(base + "wap/wapindex?uid=" + id, shownUrl(main));

        main = start("13900000402", "6");
        id = ProjectApplication.context().getUser_2().getId();
        // Type 6 hides the second bottom button, yet the third still opens the mine page.
        assertEquals(View.GONE, main.getMainBottom().getChildAt(1).getVisibility());
        main.getMainBottom().check(R.id.main_radio3);
        assertEquals(base + "wap/mine/showIndex?uid=" + id, shownUrl(main));

        main = start("13900000403", "3");
        id = ProjectApplication.context().getUser_2().getId();
        main.getMainBottom().check(R.id.main_radio2);
        // Type 3 swaps the second tab's page for helpedList with htmltype=sign before the uid.
        assertEquals(base + "wap/wapindex/helpedList?htmltype=sign&uid=" + id, shownUrl(main));
    }

    @Test
    public void backTwiceWithinThreeSecondsExitsAndDestroyStopsLocation() {
        MainActivity main = start("13900000404", "0");
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press returns false, shows the exit hint and keeps the activity running; the
        // clock is not moved before the second press.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        // Exiting drops the location client and removes every GPS request.
        assertNull(main.getLocationClient());
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        start("13900000407", "0");
        assertFalse(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // Destroying a fresh activity also removes its GPS requests.
        controller.destroy();
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void locationFixReachesTheApplication() {
        start("13900000405", "0");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        // After a simulated GPS fix and an idled main looper, the application holds its exact
        // latitude and longitude.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31.2304, ProjectApplication.context().getLatitude(), 1e-9);
        assertEquals(121.4737, ProjectApplication.context().getLongitude(), 1e-9);
    }

    @Test
    public void homePageShowsItsSixTabs() {
        MainActivity main = start("13900000406", "0");
        User user = ProjectApplication.context().getUser_2();
        // HomePageFragment is added by hand with commitNow, so its views exist when the next lines
        // look them up.
        main.getSupportFragmentManager().beginTransaction()
                .add(R.id.main_middle, new HomePageFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // The home page sets the title bar text and hides the back button while keeping its space.
        assertEquals("首页", text(main, R.id.titleBarText));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.titleBarBack).getVisibility());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.homePageViewTabTwo);
        CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.customViewPager);
        assertEquals(TabLayout.MODE_SCROLLABLE, tabs.getTabMode());
        String[] titles = {"推荐", "公告通知", "排行榜", "知识内参", "经验交流", "客户建议"};
        String[] paths = {"f", "f/wapMoreNotice", "f/wapRank1", "f/wapMoreKnowledge", "f/wapCommunicationInfo",
                "f/wapGoSaveCmsOpinions"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            assertTrue(page instanceof WebViewFragment);
            // Each page loads base + path + "?loginname=" + login name; tab 1 gives base +
            // "f/wapMoreNotice?loginname=13900000406".
            assertEquals(Constant.THE_SERVER_URL + paths[i] + "?loginname=" + user.getLoginName(),
                    shadowOf((WebView) page.getView()).getLastLoadedUrl());
        }
        // Selecting a tab moves the pager to the same index, so the two are linked.
        tabs.getTabAt(3).select();
        assertEquals(3, pager.getCurrentItem());
    }
}
