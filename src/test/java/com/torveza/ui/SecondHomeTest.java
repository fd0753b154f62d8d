/*
 * Drives HomePageNewActivity under Robolectric against an AppServer that each test starts before
 * it runs and stops after it. home() builds the screen and idles the main looper. The tests then
 * act through clicks, the home tab's popup (read by reflection) and synthetic swipes on touchView
 * or the guide overlay. State that carries between steps lives in Sep preferences and static
 * AppConfig fields, so tests that need the plain screen turn the guide off before building it.
 * next() reads back which screen was started.
 */
package com.torveza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.torveza.Await;
import com.torveza.sharedpreferences.Sep;
import com.torveza.ui.homeFragment.HomeNewFragment;
import com.torveza.ui.house.ChooseRequartersActivity;
import com.torveza.ui.house.MyHouseActivity;
import com.torveza.ui.login.MobileLoginActivity;
import com.torveza.ui.setting.MyInfoActivity;
import com.torveza.utils.AppConfig;
import com.ysxsoft.lock2.R;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import appserver.AppServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The second home (HomePageNewActivity): its three tabs, the house and ads of its home tab, and its first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class SecondHomeTest {
    /**
     * A new server is started before each test and stopped after it; tests also reach into its
     * data and routes.
     */
    private AppServer server;

    @Before
    public void setUp() {
        // Port 0 is passed to start, and the result of pointAppHere is kept so tearDown can stop
        // the same server.
        server = AppServer.start(0).pointAppHere();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() runs the activity up to resumed and visible; idling afterwards lets work posted
     * during startup run before a test reads views.
     */
    private static HomePageNewActivity home() {
        HomePageNewActivity a = Robolectric.buildActivity(HomePageNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Pops started intents until one has a component, so intents naming only an action are
     * dropped. Returns that target class, or null when no named screen was started. Each call
     * consumes intents, so a second call sees only later starts.
     */
    private static Class<?> next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i != null && i.getComponent() == null) i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : shadowOf(i).getIntentClass();
    }

    /** A finger from (x, y) moved by (dx, dy) on v. */
    static void swipe(View v, float x, float y, float dx, float dy) {
        // All three events share down time t, with move and up 10 ms and 20 ms later. For example,
        // swipe(v, 100, 300, 0, -200) presses at (100,300) and lifts at (100,100), an upward drag.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Idling runs what the gesture posted, such as page changes, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first HomeNewFragment among the activity's fragments. Throwing AssertionError
     * keeps a missing tab a plain test failure.
     */
    private static HomeNewFragment homeTab(HomePageNewActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeNewFragment) return (HomeNewFragment) f;
        }
        throw new AssertionError("no home tab");
    }

    private static PopupWindow popup(HomeNewFragment f) throws Exception {
        // The private field is found by name at run time, so renaming popupWindow breaks this
        // helper only when a test runs.
        java.lang.reflect.Field p = HomeNewFragment.class.getDeclaredField("popupWindow");
        p.setAccessible(true);
        return (PopupWindow) p.get(f);
    }

    @Test
    public void homeTabShowsTheDefaultHouseSwitchesItAndTurnsAdsWithTheOtherTabsBeside() throws Exception {
        // With the guide off, the overlay stays hidden and the home tab gets the clicks and
        // swipes.
        Sep.getInstance().setShowGuidePage(false);
        GuestHomeTest.logIn(server, "13800000001", false);
        AtomicInteger pictures = new AtomicInteger();
        // The stored ad entry loses its first seven characters and the rest is Base64-decoded.
        // Each request for /ad/1.png bumps pictures, so the test can tell the ad image was
        // fetched.
        byte[] png = java.util.Base64.getDecoder().decode(server.data.getJSONObject("files")
                .getString("assets.example/ad/1.png").substring(7));
        server.on("/ad/1.png", r -> {
            pictures.incrementAndGet();
            return png;
        });
        HomePageNewActivity a = home();
        ViewPager pages = a.findViewById(R.id.homepage_content);
        // The pager opens on index 1, the home tab. Indexes 0 and 2 are the menu tab and the tab
        // with the user's name, used at the end.
        assertEquals(1, pages.getCurrentItem());
        assertEquals(View.GONE, a.findViewById(R.id.quiescentPage).getVisibility());
        TextView name = a.findViewById(R.id.tvName);
        // The house name and default room id arrive from the server later, so they are polled
        // rather than asserted at once.
        Await.until(() -> "阳光花园".equals(name.getText().toString()) && "111".equals(Sep.getInstance().getDefRoomId()));

        HomeNewFragment tab = homeTab(a);
        a.findViewById(R.id.choose_other_room).performClick();
        ListView houses = popup(tab).getContentView().findViewById(R.id.homeChooseHouseListView);
        assertEquals(2, houses.getAdapter().getCount());
        // Clicking row 1 of the two houses picks the second one, and the saved room id moves from
        // 111 to 211 once the answer lands.
        houses.performItemClick(houses.getAdapter().getView(1, null, houses), 1, 1);
        Await.until(() -> "211".equals(Sep.getInstance().getDefRoomId()));

        ViewPager2 ads = a.findViewById(R.id.viewPager2);
        // A 200 px upward drag on touchView moves the ads from item 0 to item 1. The test then
        // waits for at least one picture request.
        swipe(a.findViewById(R.id.touchView), 100, 300, 0, -200);
        assertEquals(2, ads.getAdapter().getItemCount());
        assertEquals(1, ads.getCurrentItem());
        Await.until(() -> pictures.get() > 0);
        // A 200 px downward drag goes back to item 0.
        swipe(a.findViewById(R.id.touchView), 100, 100, 0, 200);
        assertEquals(0, ads.getCurrentItem());
        AppConfig.CURRENT_BRAND_TYPE = 0; // back on the main image, a swipe down opens the door again
        swipe(a.findViewById(R.id.touchView), 100, 100, 0, 200);
        assertEquals("未绑定设备", ShadowToast.getTextOfLatestToast());

        // The idle attaches the menu tab's views before menu1 is clicked.
        pages.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.menu1).performClick();
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        pages.setCurrentItem(2);
        TextView me = a.findViewById(R.id.my_name_tv);
        // The name label is filled from the server's answer, so it is polled.
        Await.until(() -> "张三".equals(me.getText().toString()));
    }

    @Test
    public void swipeDownGoesToLogInThenToMyHousesThenToTheDoor() {
        Sep.getInstance().setShowGuidePage(false);
        HomePageNewActivity a = home();
        // Not logged in: a downward swipe starts the mobile login screen.
        swipe(a.findViewById(R.id.touchView), 100, 100, 0, 200);
        assertEquals(MobileLoginActivity.class, next(a));

        GuestHomeTest.logIn(server, "13800000003", false);
        // The saved house id "stale" is cleared once the home tab loads for this user. A downward
        // swipe then leads to MyHouseActivity.
        Sep.getInstance().saveDefHouseId("stale");
        // Each home() builds a fresh activity, so next() reads only that screen's starts.
        a = home();
        Await.until(() -> Sep.getInstance().getDefHouseId().isEmpty());
        swipe(a.findViewById(R.id.touchView), 100, 100, 0, 200);
        assertEquals(MyHouseActivity.class, next(a));

        GuestHomeTest.logIn(server, "13800000001", false);
        a = home();
        Await.until(() -> "R1".equals(Sep.getInstance().getDefHouseId()));
        AppConfig.CURRENT_BRAND_TYPE = 0;
        // With house R1 known and brand type 0, the swipe starts no screen and shows the
        // unbound-device toast.
        swipe(a.findViewById(R.id.touchView), 100, 100, 0, 200);
        assertNull(next(a));
        assertEquals("未绑定设备", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeTappedOrLeftBeforeItsAnswersCome() {
        Sep.getInstance().setShowGuidePage(false);
        GuestHomeTest.logIn(server, "13800000001", false);
        synchronized (server.data) { // the server holds its answers
            // Holding the lock, the test builds the screen, follows toMyInfo to MyInfoActivity and
            // destroys the screen, all before any held answer can arrive.
            ActivityController<HomePageNewActivity> screen = Robolectric.buildActivity(HomePageNewActivity.class).setup();
            screen.get().findViewById(R.id.toMyInfo).performClick();
            assertEquals(MyInfoActivity.class, next(screen.get()));
            screen.pause().stop().destroy();
        }
        // Once the lock is released, the held answers reach the destroyed screen, and this waits
        // for them to land inside this test.
        Await.answersLand();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void guideWalksItsStepsAndAsksWhetherToComeBack() {
        // Without setShowGuidePage(false), the overlay shows on top with step1 visible and
        // guide_5_bg invisible.
        HomePageNewActivity a = home();
        View overlay = a.findViewById(R.id.quiescentPage);
        ViewPager pages = a.findViewById(R.id.homepage_content);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(AppConfig.guildShowing);
        assertEquals(View.VISIBLE, shown(a, R.id.step1));
        assertEquals(View.INVISIBLE, shown(a, R.id.guide_5_bg));

        // getNextStartedActivity is read directly, because the same intent is needed later to hand
        // back a result.
        a.findViewById(R.id.toAuthQuarters).performClick();
        Intent choose = shadowOf(a).getNextStartedActivity();
        assertEquals(ChooseRequartersActivity.class, shadowOf(choose).getIntentClass());
        assertTrue(choose.getBooleanExtra("fromGuide", false));
        assertEquals(View.GONE, shown(a, R.id.step1));
        // Before the chooser returns, a downward drag on the overlay does not bring up downTip.
        swipe(overlay, 100, 100, 0, 200);
        assertEquals(View.GONE, shown(a, R.id.downTip));

        // An OK result from the chooser shows downTip. A left drag keeps tab 1, and a 5 by 8 px
        // move is too short to dismiss the tip.
        shadowOf(a).receiveResult(choose, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, shown(a, R.id.downTip));
        swipe(overlay, 300, 100, -200, 0);
        assertEquals(1, pages.getCurrentItem());
        swipe(overlay, 100, 100, 5, 8);
        assertEquals(View.VISIBLE, shown(a, R.id.downTip));

        // A 200 px downward drag hides downTip and shows guide_open_success. A left drag while it
        // shows keeps tab 1.
        swipe(overlay, 100, 100, 0, 200);
        assertEquals(View.GONE, shown(a, R.id.downTip));
        assertEquals(View.VISIBLE, shown(a, R.id.guide_open_success));
        swipe(overlay, 300, 100, -200, 0);
        assertEquals(1, pages.getCurrentItem());
        // After one second, the success image is hidden and step 5 appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, shown(a, R.id.guide_open_success));
        assertEquals(View.VISIBLE, shown(a, R.id.guide_5_bg));

        // On step 5 a right drag is ignored; a left drag moves to tab 2 and swaps guide_5_bg for
        // guide_6_bg.
        swipe(overlay, 100, 100, 200, 0);
        assertEquals(1, pages.getCurrentItem());
        swipe(overlay, 300, 100, -200, 0);
        assertEquals(2, pages.getCurrentItem());
        assertEquals(View.VISIBLE, shown(a, R.id.guide_6_bg));
        assertEquals(View.INVISIBLE, shown(a, R.id.guide_5_bg));

        // On step 6, a right drag returns to tab 1, hides the overlay, clears guildShowing and
        // leaves a dialog asking about the guide.
        swipe(overlay, 100, 100, 200, 0);
        assertEquals(1, pages.getCurrentItem());
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(AppConfig.guildShowing);
        // Cancel keeps the guide on for next time; the same dialog is shown again so its sure
        // button can turn it off.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(Sep.getInstance().isShowGuidePage());
        ShadowDialog.getLatestDialog().show();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertFalse(Sep.getInstance().isShowGuidePage());
    }

    @Test
    public void notNoticeEndsTheGuideForGood() {
        HomePageNewActivity a = home();
        // notNotice hides the overlay and saves the choice at once. A second home() built
        // afterwards also starts without the overlay.
        a.findViewById(R.id.notNotice).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.quiescentPage).getVisibility());
        assertFalse(Sep.getInstance().isShowGuidePage());
        assertFalse(AppConfig.guildShowing);
        assertEquals(View.GONE, home().findViewById(R.id.quiescentPage).getVisibility());
    }
}
