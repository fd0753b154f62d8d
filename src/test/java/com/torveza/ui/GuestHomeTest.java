/*
 * Exercises HomePageActivity against AppServer, first as a guest and then as logged-in users,
 * tapping its grid tiles, tabs and centre button and checking which activity each starts. logIn
 * writes the saved login to Sep and tells the server which phone to act for. home builds the
 * screen and idles the looper once, tap clicks a tile's view holder, and next returns the class of
 * the next started intent that names a component. The logged-in cases wait through Await for the
 * server's answer to settle the default house before tapping.
 */
package com.torveza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torveza.Await;
import com.torveza.sharedpreferences.Sep;
import com.torveza.ui.house.AiLockActivity;
import com.torveza.ui.house.HouseholdManagerActivity;
import com.torveza.ui.house.MyHouseActivity;
import com.torveza.ui.login.MobileLoginActivity;
import com.torveza.ui.property.PropertyManagerActivity;
import com.torveza.utils.AppConfig;
import com.youth.banner.Banner;
import com.ysxsoft.lock2.R;

import appserver.AppServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The guest home (HomePageActivity): its tiles, its tabs and its centre button, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GuestHomeTest {
    private AppServer server;

    @Before
    public void setUp() {
        server = AppServer.start(0).pointAppHere();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs phone in as AppUtils.saveLoginMessage does; the server acts for it. */
    static void logIn(AppServer server, String phone, boolean propertyStaff) {
        // The third argument records whether the account is property staff. The server side is set
        // separately so both agree on the phone.
        Sep.getInstance().saveLogin(phone, true, propertyStaff);
        server.current = phone;
    }

    private static HomePageActivity home() {
        HomePageActivity a = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Runs tasks posted during setup so the grid and other views are filled before a test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static Class<?> next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i != null && i.getComponent() == null) i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : shadowOf(i).getIntentClass();
    }

    private static Class<?> tap(Activity a, int tile) {
        RecyclerView grid = a.findViewById(R.id.homePageGridView);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so tile
        // must be a visible position.
        grid.findViewHolderForAdapterPosition(tile).itemView.performClick();
        return next(a);
    }

    @Test
    public void guestEntryOpensTheHomeWithBannerTilesAndMineTab() {
        MobileLoginActivity login = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        // The guest entry on the login screen starts the home directly. Its intent is reused to
        // build the home, so any extras reach the activity.
        login.findViewById(R.id.forgetOrGuest).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(HomePageActivity.class, shadowOf(started).getIntentClass());

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // As a guest, the house-name label shows the expected default text and the banner holds at
        // least one child.
        assertEquals("邻里邻外", ((TextView) home.findViewById(R.id.homePageDefHouseName)).getText().toString());
        assertTrue(((Banner) home.findViewById(R.id.homePageBanner)).getChildCount() > 0);
        RecyclerView grid = home.findViewById(R.id.homePageGridView);
        String[] names = {"我的房屋", "住户管理", "智能门锁", "敬请期待"};
        for (int i = 0; i < 4; i++) {
            TextView name = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.hp_item_tv);
            assertEquals(names[i], name.getText().toString());
        }
        // A guest tapping a tile is sent back to login.
        assertEquals(MobileLoginActivity.class, tap(home, 0));

        home.findViewById(R.id.myPageRB).performClick();
        // The Mine tab moves the pager to page 1, whose layout includes my_phone_tv.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.homepage_content)).getCurrentItem());
        assertNotNull(home.findViewById(R.id.my_phone_tv));

        home.findViewById(R.id.tab_middle).performClick();
        assertEquals(MobileLoginActivity.class, next(home));
    }

    @Test
    public void tilesNeedLogInThenADefaultHouse() {
        // The account is logged in with a stale default house id. The wait below ends only when
        // the server's answer has cleared it.
        logIn(server, "13800000003", false);
        Sep.getInstance().saveDefHouseId("stale");
        HomePageActivity home = home();
        Await.until(() -> Sep.getInstance().getDefHouseId().isEmpty());
        // With no default house, the first three tiles all lead to MyHouseActivity, while the
        // fourth starts nothing and only shows a toast.
        assertEquals(MyHouseActivity.class, tap(home, 0));
        assertEquals(MyHouseActivity.class, tap(home, 1));
        assertEquals(MyHouseActivity.class, tap(home, 2));
        assertNull(tap(home, 3));
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());

        // As property staff with house R1, the fourth tile turns into the property-manager tile
        // and each tile reaches its own screen.
        logIn(server, "13800000001", true);
        home = home();
        Await.until(() -> "R1".equals(Sep.getInstance().getDefHouseId()));
        assertEquals("物业管理", ((TextView) ((RecyclerView) home.findViewById(R.id.homePageGridView))
                .findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.hp_item_tv)).getText().toString());
        assertEquals(HouseholdManagerActivity.class, tap(home, 1));
        assertEquals(AiLockActivity.class, tap(home, 2));
        assertEquals(PropertyManagerActivity.class, tap(home, 3));
    }

    @Test
    public void centreButtonGoesToMyHousesWithoutDefaultHouseElseToTheDoor() {
        // With no default house, the centre button sends the user to MyHouseActivity.
        logIn(server, "13800000003", false);
        HomePageActivity home = home();
        home.findViewById(R.id.tab_middle).performClick();
        assertEquals(MyHouseActivity.class, next(home));

        logIn(server, "13800000001", false);
        home = home();
        Await.until(() -> "R1".equals(Sep.getInstance().getDefHouseId()));
        // With CURRENT_BRAND_TYPE forced to 0 after the house has loaded, the centre button starts
        // no screen and shows a toast instead.
        AppConfig.CURRENT_BRAND_TYPE = 0;
        home.findViewById(R.id.tab_middle).performClick();
        assertNull(next(home));
        assertEquals("未绑定设备", ShadowToast.getTextOfLatestToast());
    }
}
