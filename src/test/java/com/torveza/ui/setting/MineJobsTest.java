/*
 * Drives the account, settings, security, feedback, service and notification screens under
 * Robolectric against an in-process AppServer that setUp starts fresh and tearDown stops. Tests
 * log in by setting the server's current phone and saving the login through Sep, then open screens
 * directly with start or through the home screen's tabs. Each click is followed by reading the
 * intent it started with next, and the test checks either the text shown or the member records
 * read back through member. Server answers arrive off the main thread, so tests wait with
 * Await.until before asserting, and every read or write of server.data here happens inside a block
 * synchronized on it.
 */
package com.torveza.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.aigestudio.wheelpicker.WheelPicker;
import com.torveza.Await;
import com.torveza.sharedpreferences.Sep;
import com.torveza.ui.FeedbackActivity;
import com.torveza.ui.HomePage_Three_Activity;
import com.torveza.ui.MoreKeysActivity;
import com.torveza.ui.ServiceDetailActivity;
import com.torveza.ui.homeFragment.MyFragment;
import com.torveza.ui.house.ApplyRecordActivity;
import com.torveza.ui.login.MobileLoginActivity;
import com.torveza.utils.AppUtils;
import com.ysxsoft.lock2.R;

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

@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * The account most tests log in as; assertions expect its masked form 138****0001 and its
     * member record carrying lllwNumber LL000001 and password Test1234.
     */
    private static final String PHONE = "13800000001";
    private AppServer server;

    @Before
    public void setUp() {
        // A new server per test keeps changes such as a closed account, a moved phone or a new
        // password from reaching later tests.
        server = AppServer.start(0).pointAppHere();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets both sides of a login: the phone the server treats as current and the login the app
     * keeps in Sep.
     */
    private void logIn() {
        server.current = PHONE;
        Sep.getInstance().saveLogin(PHONE, true, true);
    }

    /**
     * Scans the "members" array for a matching phone while holding the server.data lock, because
     * the server changes it while a test waits. It returns null when no member has that phone,
     * which the account-closing and phone-change tests wait for.
     */
    private JSONObject member(String phone) {
        synchronized (server.data) {
            for (Object o : server.data.getJSONArray("members")) {
                if (phone.equals(((JSONObject) o).getString("phone"))) return (JSONObject) o;
            }
            return null;
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and first requests
     * exist on return; a null intent is passed by tests that need no extras.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Each call consumes one entry from the shadow's queue of started intents, so consecutive
     * calls see consecutive starts; it returns null when nothing was started.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Works for EditText views too, since EditText extends TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The home screen with one of its tabs chosen. */
    private static HomePage_Three_Activity home(int tab) {
        HomePage_Three_Activity a = Robolectric.buildActivity(HomePage_Three_Activity.class).setup().get();
        // The tab click only posts the page switch, so the main looper is idled before callers
        // look up views that belong to the chosen tab.
        a.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Needs a dialog to exist already: with none, getLatestDialog returns null and this throws.
     */
    private static View sure() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure);
    }

    // job 1
    @Test
    public void mineTabShowsMaskedPhoneAndNickNameAndOpensItsEntries() {
        logIn();
        HomePage_Three_Activity a = home(R.id.three_tab_mine);
        // The nickname comes from a server answer, so the test waits for it before checking the
        // masked phone: 13800000001 keeps its first 3 and last 4 digits.
        Await.until(() -> text(a, R.id.my_name_tv).length() > 0);
        assertEquals("张三", text(a, R.id.my_name_tv));
        assertEquals("138****0001", text(a, R.id.my_phone_tv));

        a.findViewById(R.id.mine_Setting).performClick();
        assertEquals(SettingActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.mine_aiLock).performClick();
        assertEquals(ApplyRecordActivity.class.getName(), next(a).getComponent().getClassName());

        // Once the login is cleared, the same screen's myHouse entry leads to MobileLoginActivity,
        // so the login is checked at click time rather than when the tab was drawn.
        AppUtils.clear();
        a.findViewById(R.id.mine_myHouse).performClick();
        assertEquals(MobileLoginActivity.class.getName(), next(a).getComponent().getClassName());
    }

    // job 1 (the mine tab of home v1/v2): hot line, feedback, and the profile handed on
    @Test
    public void oldMineTabCallsTheHotLineAndHandsTheProfileOn() {
        logIn();
        // A bare FragmentActivity hosts MyFragment on its own, and commitNow attaches it
        // synchronously so its views can be found at once.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFragment()).commitNow();
        Await.until(() -> text(a, R.id.my_name_tv).length() > 0);
        a.findViewById(R.id.hotCallNum).performClick();
        Intent call = next(a);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
        a.findViewById(R.id.my_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), next(a).getComponent().getClassName());

        a.findViewById(R.id.toMyInfo).performClick();
        // The intent toMyInfo starts carries the profile, which MyInfoActivity shows in its
        // fields.
        MyInfoActivity info = start(MyInfoActivity.class, next(a));
        assertEquals("LL000001", text(info, R.id.neighbourNum));
        assertEquals("张三", text(info, R.id.info_nickName));
        assertEquals("男", text(info, R.id.info_sex));
        assertEquals("1990-01-01", text(info, R.id.info_birthday));
        // An intent carrying only lllwNumber LL000003 shows blank nickname and birthday, so absent
        // values display as empty text.
        MyInfoActivity unfilled = start(MyInfoActivity.class, new Intent(info, MyInfoActivity.class).putExtra("lllwNumber", "LL000003"));
        assertEquals("", text(unfilled, R.id.info_nickName));
        assertEquals("", text(unfilled, R.id.info_birthday));
    }

    /**
     * Logs in as the given phone, waits for the mine tab to load that member's name, then opens
     * the profile through the intent toMyInfo starts.
     */
    private MyInfoActivity profileOf(String phone) {
        server.current = phone;
        Sep.getInstance().saveLogin(phone, true, false);
        HomePage_Three_Activity a = home(R.id.three_tab_mine);
        Await.until(() -> text(a, R.id.my_name_tv).length() > 0);
        a.findViewById(R.id.toMyInfo).performClick();
        return start(MyInfoActivity.class, next(a));
    }

    /**
     * The wheel opens on its first item, 男; with lower false it is confirmed untouched, and with
     * lower true a tap one pixel above its bottom edge moves the choice to 女 first.
     */
    private static void pickSex(MyInfoActivity info, boolean lower) {
        info.findViewById(R.id.setSex).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
        WheelPicker wheel = sex.findViewById(R.id.wheel_sex);
        if (lower) {
            long t = SystemClock.uptimeMillis();
            float y = wheel.getHeight() - 1;
            // A DOWN and an UP at the same time and place make a tap rather than a drag, so the
            // wheel selects the touched item.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, y, 0));
        }
        sex.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // job 2
    @Test
    public void profileEditSendsNickNameSexAndBirthday() {
        MyInfoActivity info = profileOf(PHONE);
        type(info, R.id.info_nickName, "小张");
        pickSex(info, true);
        assertEquals("女", text(info, R.id.info_sex));
        info.findViewById(R.id.setBirthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 1 is February, and the field shows 2000-2-3
        // with no zero padding.
        date.updateDate(2000, 1, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2000-2-3", text(info, R.id.info_birthday));

        info.findViewById(R.id.submitInfo).performClick();
        // Submitting closes the screen only after the server has answered, so isFinishing marks
        // the point where the stored member can be read.
        Await.until(info::isFinishing);
        JSONObject m = member(PHONE);
        assertEquals("小张", m.getString("nickName"));
        // The chosen 女 is sent as "0", and lllwNumber is kept unchanged alongside the edited
        // fields.
        assertEquals("0", m.getString("sex"));
        assertEquals("2000-2-3", m.getString("birthday"));
        assertEquals("LL000001", m.getString("lllwNumber"));
    }

    // job 3
    @Test
    public void settingsOpenTheirScreensCheckForUpdatesAndCloseTheAccount() {
        logIn();
        synchronized (server.data) {
            // Raising the server's version above the installed 1.0 makes the update check offer a
            // download.
            server.data.getJSONObject("version").put("versionNumber", "2.0.0");
        }
        SettingActivity set = start(SettingActivity.class, null);
        assertEquals("1.0", text(set, R.id.set_version));
        set.findViewById(R.id.set_safe_center).performClick();
        assertEquals(SafeCenterActivity.class.getName(), next(set).getComponent().getClassName());
        set.findViewById(R.id.set_share).performClick();
        ShareToFriendsActivity share = start(ShareToFriendsActivity.class, next(set));
        assertEquals("分享好友", text(share, R.id.base_title));

        set.findViewById(R.id.set_update).performClick();
        // The update check answers asynchronously, so the test waits for its dialog before
        // pressing confirm, which starts an intent whose data is the apk link.
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        sure().performClick();
        assertEquals("http://app.community-portal.example/app.apk", next(set).getDataString());

        // Closing the account goes through a confirm dialog; afterwards the server drops the
        // member, the app clears its saved login, opens the login screen and finishes settings.
        set.findViewById(R.id.set_close).performClick();
        sure().performClick();
        Await.until(() -> member(PHONE) == null);
        Await.until(() -> !Sep.getInstance().isLogin());
        assertEquals(MobileLoginActivity.class.getName(), next(set).getComponent().getClassName());
        assertTrue(set.isFinishing());
    }

    // job 4: password
    @Test
    public void securityCentreChangesThePassword() {
        logIn();
        SafeCenterActivity safe = start(SafeCenterActivity.class, null);
        assertEquals("138****0001", text(safe, R.id.oldPhoneTv));
        // alertPwd is the label that is read and alterPwd is the entry that is clicked; the two
        // ids differ by design.
        assertEquals("修改密码", text(safe, R.id.alertPwd));
        safe.findViewById(R.id.alterPwd).performClick();
        ReSetPwdActivity pwd = start(ReSetPwdActivity.class, next(safe));
        type(pwd, R.id.writeNewPwd, "New_pass1");
        type(pwd, R.id.reWriteNewPwd, "New_pass1");
        pwd.findViewById(R.id.nextBtn).performClick();
        Await.until(pwd::isFinishing);
        // New_pass1 passes the rule: 9 characters of upper case, lower case, digit and underscore.
        assertEquals("New_pass1", member(PHONE).getString("password"));
        AlterResultActivity result = start(AlterResultActivity.class, next(pwd));
        assertEquals("修改密码", text(result, R.id.base_title));
        result.findViewById(R.id.aar_done).performClick();
        assertTrue(result.isFinishing());
    }

    // job 4: phone
    @Test
    public void securityCentreMovesTheAccountToANewPhone() {
        logIn();
        SafeCenterActivity safe = start(SafeCenterActivity.class, null);
        safe.findViewById(R.id.changePhone).performClick();
        ChangePhoneActivity change = start(ChangePhoneActivity.class, next(safe));
        type(change, R.id.acp_phone, "13900000009");
        change.findViewById(R.id.acp_send).performClick();
        // The SMS code is read from the server, and the send button turning disabled shows the app
        // has taken the server's answer.
        Await.until(() -> server.lastSmsCode("13900000009") != null);
        Await.until(() -> !change.findViewById(R.id.acp_send).isEnabled());
        type(change, R.id.acp_code, server.lastSmsCode("13900000009"));
        change.findViewById(R.id.acp_submit).performClick();
        Await.until(change::isFinishing);
        // The record moves to the new phone with its lllwNumber kept, the old phone has no member
        // left, and both Sep and a new security screen show the new number.
        assertNull(member(PHONE));
        assertEquals("LL000001", member("13900000009").getString("lllwNumber"));
        assertEquals("13900000009", Sep.getInstance().getPhoneNum());
        assertEquals("139****0009", text(start(SafeCenterActivity.class, null), R.id.oldPhoneTv));
    }

    // job 5
    @Test
    public void feedbackCountsAndRefuses() {
        FeedbackActivity fb = start(FeedbackActivity.class, null);
        type(fb, R.id.feedbackEt, "很好");
        // Two characters give the counter 2/500.
        assertEquals("2/500", text(fb, R.id.et_length));
        // 501 characters built by replacing NULs with x; the counter stays at 2/500 and a toast
        // refuses the text, so over-long input never updates the count.
        type(fb, R.id.feedbackEt, new String(new char[501]).replace('\0', 'x'));
        assertEquals("2/500", text(fb, R.id.et_length));
        assertEquals("超字数限制", ShadowToast.getTextOfLatestToast());
        fb.findViewById(R.id.submit_fb).performClick();
        assertEquals("待接口支持", ShadowToast.getTextOfLatestToast());
    }

    // job 6
    @Test
    public void serviceTileOpensItsDetailAndMoreKeysItsScreen() {
        HomePage_Three_Activity a = home(R.id.three_tab_service);
        a.findViewById(R.id.service_lease).performClick();
        Intent i = next(a);
        // The tile puts its label in the title extra, and the detail screen shows it in both its
        // bar and its own heading.
        assertEquals("房屋租赁", i.getStringExtra("title"));
        ServiceDetailActivity d = start(ServiceDetailActivity.class, i);
        assertEquals("房屋租赁", text(d, R.id.base_title));
        assertEquals("房屋租赁", text(d, R.id.asd_title));

        // morekeys lives on the home tab, so the test switches tabs before clicking it.
        a.findViewById(R.id.three_tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.morekeys).performClick();
        MoreKeysActivity keys = start(MoreKeysActivity.class, next(a));
        assertEquals("更多钥匙", text(keys, R.id.base_title));
    }

    // job 7
    @Test
    public void notificationsListOneRowPerHouseAndTheFooterLoadsMore() {
        logIn();
        HomePage_Three_Activity a = home(R.id.three_tab_notice);
        RecyclerView list = a.findViewById(R.id.notificationRecyclerView);
        // Rows arrive from a server answer; three are expected after the first load.
        Await.until(() -> list.getAdapter().getItemCount() == 3);
        // Robolectric does not lay out views by itself, so measure and layout are needed before
        // view holders exist for positions.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Clicking the last of the three rows, at position 2, grows the list to five.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Await.until(() -> list.getAdapter().getItemCount() == 5);
        a.findViewById(R.id.three_tab_home).performClick(); // two pages away: the list's view goes
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.three_tab_notice).performClick();
        RecyclerView again = a.findViewById(R.id.notificationRecyclerView);
        // Coming back to the tab builds a new list with three rows again, so the extra loaded rows
        // are not kept.
        Await.until(() -> again.getAdapter().getItemCount() == 3);
    }

    @Test
    public void homeLeftBeforeItsAnswersComeTakesThemQuietly() {
        logIn();
        // While this block holds the server.data lock the server cannot answer, so requests from
        // home_more and the mine tab are still pending when the screen is destroyed.
        synchronized (server.data) { // the server holds its answers
            ActivityController<HomePage_Three_Activity> screen = Robolectric.buildActivity(HomePage_Three_Activity.class).setup();
            screen.get().findViewById(R.id.home_more).performClick();
            screen.get().findViewById(R.id.three_tab_mine).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            screen.pause().stop().destroy();
        }
        // The answers then land on a destroyed screen, and idling three seconds runs whatever they
        // posted; with no assertions, passing means nothing threw.
        Await.answersLand();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }

    // rules: sex and birthday sent as shown; 男 is the wheel's first item
    @Test
    public void profileSendsSexAsOneOrZeroAndTheBirthdayAsShown() {
        MyInfoActivity info = profileOf("13800000002");
        // This member starts as 女, 李四 and 1992-05-06 before any edit.
        assertEquals("女", text(info, R.id.info_sex));
        pickSex(info, false);
        assertEquals("男", text(info, R.id.info_sex));
        info.findViewById(R.id.submitInfo).performClick();
        Await.until(info::isFinishing);
        JSONObject m = member("13800000002");
        // 男 is sent as "1", and the untouched birthday and nickname go back exactly as shown.
        assertEquals("1", m.getString("sex"));
        assertEquals("1992-05-06", m.getString("birthday"));
        assertEquals("李四", m.getString("nickName"));
    }

    // rules: the new password is refused for a space, too short, too few kinds, or two entries that differ
    @Test
    public void passwordChangeRefusesWhatTheRulesForbid() {
        logIn();
        ReSetPwdActivity pwd = start(ReSetPwdActivity.class, null);
        String rule = "请输入密码长度8-20位且至少包含大写字母、小写字母、数字或特殊符号中的任意三种";
        // Traced: "New pass1" hits the space message first; "Ne_w1" has 5 characters; "newpass12"
        // has only lower case and digits, two kinds; "New_pass1" with "newpass12" gets the rule
        // message rather than the mismatch, so both entries are checked against the rule before
        // being compared; "New_pass1" with "New_pass2" are both valid but differ.
        String[][] cases = {{"New pass1", "New pass1", "密码不符合规范，包含空格，请重新输入"}, {"Ne_w1", "Ne_w1", rule},
                {"newpass12", "newpass12", rule}, {"New_pass1", "newpass12", rule}, {"New_pass1", "New_pass2", "2次密码输入不一致"}};
        for (String[] c : cases) {
            type(pwd, R.id.writeNewPwd, c[0]);
            type(pwd, R.id.reWriteNewPwd, c[1]);
            pwd.findViewById(R.id.nextBtn).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // After every refusal the screen stays open and the stored password is still the member's
        // original Test1234.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pwd.isFinishing());
        assertEquals("Test1234", member(PHONE).getString("password"));
    }

    // rules: logged out, the mine tab masks nothing and asks for nothing; settings offer no log-out
    @Test
    public void loggedOutMineTabAndSettingsShowNoAccount() {
        HomePage_Three_Activity a = home(R.id.three_tab_mine);
        // Logged out, both fields are empty rather than masked, and toMyInfo leads to the login
        // screen.
        assertEquals("", text(a, R.id.my_phone_tv));
        assertEquals("", text(a, R.id.my_name_tv));
        a.findViewById(R.id.toMyInfo).performClick();
        assertEquals(MobileLoginActivity.class.getName(), next(a).getComponent().getClassName());
        SettingActivity set = start(SettingActivity.class, null);
        assertEquals(View.GONE, set.findViewById(R.id.set_logout).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.set_close).getVisibility());
    }
}
