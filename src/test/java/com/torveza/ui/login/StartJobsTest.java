/*
 * Runs the start-up and log-in screens against a new AppServer, with nobody logged in at the start
 * of a test. Tests build the login screen through login, type into fields, click, and then check
 * the latest toast, the stored login, the next started intent, or the members array on the server.
 * Flows over several screens build each next screen from the intent the previous one fired.
 * enterSmsCode reads the code the server sent for the phone, so these flows need no fixed code.
 */
package com.torveza.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.torveza.Await;
import com.torveza.base.WebViewActivity;
import com.torveza.sharedpreferences.Sep;
import com.torveza.ui.HomePageActivity;
import com.torveza.ui.HomePage_Three_Activity;
import com.torveza.utils.AppUtils;
import com.ysxsoft.lock2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.AppServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home page at start, log-in by password or SMS, password reset, guest entry, agreement links; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start(0).pointAppHere();
        AppUtils.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Starts the login screen without an intent, sets the phone first, then optionally switches to
     * password mode with loginTypeTv and sets the agreement box; nothing is submitted here.
     */
    private static MobileLoginActivity login(boolean pwdMode, String phone, boolean agreed) {
        MobileLoginActivity a = start(MobileLoginActivity.class, null);
        type(a, R.id.mobileLoginPhoneEdit, phone);
        if (pwdMode) a.findViewById(R.id.loginTypeTv).performClick();
        ((CompoundButton) a.findViewById(R.id.mobileLoginBottomRB)).setChecked(agreed);
        return a;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Asserts the target class of the last intent and returns it, so a test can build that screen
     * from it.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Opens the code screen of the intent and types the SMS code the server sent to phone. */
    private VerifyCodeActivity enterSmsCode(Intent i, String phone) {
        // The code screen sends the code on start; waiting for that toast before reading
        // lastSmsCode makes sure the server already holds a code, and typing the code alone
        // carries the flow on.
        VerifyCodeActivity v = start(VerifyCodeActivity.class, i);
        Await.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(v, R.id.verify_code_et, server.lastSmsCode(phone));
        return v;
    }

    /**
     * Looks up the stored password by phone under the data lock; null when no member has that
     * phone, and "" for an account made by SMS.
     */
    private String password(String phone) {
        synchronized (server.data) {
            for (Object m : server.data.getJSONArray("members"))
                if (phone.equals(((JSONObject) m).getString("phone"))) return ((JSONObject) m).getString("password");
        }
        return null;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void homeShowsDefaultHouseOfLoggedInMemberAndTabsSwitch() {
        // Without a stored login, the home screen shows a log-in toast and its placeholder
        // location text.
        HomePage_Three_Activity h = start(HomePage_Three_Activity.class, null);
        Await.until(() -> "操作失败:请先登录".equals(toast()));
        assertEquals("请认证小区", ((TextView) h.findViewById(R.id.locationName)).getText().toString());
        ViewPager pager = h.findViewById(R.id.three_content);
        RadioGroup tabs = h.findViewById(R.id.three_tabs);
        List<String> shown = new ArrayList<>();
        // Tabs are clicked from 3 down to 0 so every click is a real change from the current page;
        // inserting at index 0 leaves shown in tab order 0 to 3.
        for (int t = 3; t >= 0; t--) {
            tabs.getChildAt(t).performClick();
            assertEquals(t, pager.getCurrentItem());
            Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(t);
            assertTrue(f.isResumed());
            shown.add(0, f.getClass().getSimpleName());
        }
        assertEquals(Arrays.asList("HomeThreeFragment", "ServiceFragment", "MyNotificationFragment", "MyThreeFragment"), shown);
        // Logs in on both sides and starts a second home screen, which shows the default house's
        // estate and stores room 111.
        Sep.getInstance().saveLogin("13800000001", true, true);
        server.current = "13800000001";
        HomePage_Three_Activity in = start(HomePage_Three_Activity.class, null);
        Await.until(() -> "阳光花园".equals(((TextView) in.findViewById(R.id.locationName)).getText().toString()));
        assertEquals("111", Sep.getInstance().getDefRoomId());
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the four views must start below the window's top and end within the decor view's
        // height.
        for (int id : new int[]{R.id.locationName, R.id.wenhou, R.id.home_open_door, R.id.home_scan_device}) {
            View v = in.findViewById(id);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            assertTrue(in.getResources().getResourceEntryName(id), at[1] > 0 && at[1] + v.getHeight() <= in.getWindow().getDecorView().getHeight());
        }
    }

    @Test
    public void passwordLogInOpensHomeAfterAgreementAndRightPassword() {
        // In password mode with the agreement unchecked, submit only shows the agreement toast;
        // the next steps show a wrong password leaving the login unset.
        MobileLoginActivity a = login(true, "13800000001", false);
        type(a, R.id.mobileLogin_pwd_et, "Wrong123");
        a.findViewById(R.id.mobileLoginSubmit).performClick();
        assertEquals("请仔细阅读《服务协议》和《隐私协议》内容并同意", toast());
        ((CompoundButton) a.findViewById(R.id.mobileLoginBottomRB)).setChecked(true);
        a.findViewById(R.id.mobileLoginSubmit).performClick();
        Await.until(() -> "操作失败:账号或密码错误".equals(toast()));
        assertFalse(Sep.getInstance().isLogin());
        type(a, R.id.mobileLogin_pwd_et, "Test1234");
        a.findViewById(R.id.mobileLoginSubmit).performClick();
        Await.until(a::isFinishing);
        assertTrue(Sep.getInstance().isLogin());
        assertEquals("13800000001", Sep.getInstance().getPhoneNum());
        next(a, HomePage_Three_Activity.class);
    }

    @Test
    public void smsCodeRegistersNewPhoneAndClosesLogInScreens() {
        // SMS mode with an unknown phone: the code screen opens with type 1, and a correct code
        // closes both screens, opens home and creates a member with an empty password.
        MobileLoginActivity a = login(false, "13912345678", true);
        a.findViewById(R.id.mobileLoginSubmit).performClick();
        Intent i = next(a, VerifyCodeActivity.class);
        assertEquals(1, i.getIntExtra("type", 0));
        VerifyCodeActivity v = enterSmsCode(i, "13912345678");
        Await.until(v::isFinishing);
        assertTrue(a.isFinishing());
        next(v, HomePage_Three_Activity.class);
        assertEquals("13912345678", Sep.getInstance().getPhoneNum());
        assertEquals("", password("13912345678"));
    }

    @Test
    public void forgottenPasswordSetsNewOneAndLogsIn() {
        MobileLoginActivity a = login(true, "13800000002", false);
        // In password mode this button starts the reset flow with type 2; in SMS mode the same
        // button is the guest entry.
        a.findViewById(R.id.forgetOrGuest).performClick();
        Intent i = next(a, VerifyCodeActivity.class);
        assertEquals(2, i.getIntExtra("type", 0));
        VerifyCodeActivity v = enterSmsCode(i, "13800000002");
        Await.until(v::isFinishing);
        SetNewPwdActivity s = start(SetNewPwdActivity.class, next(v, SetNewPwdActivity.class));
        type(s, R.id.mobileLogin_pwd_et, "NewPass99");
        s.findViewById(R.id.mobileSetNewPwdSubmit).performClick();
        Await.until(s::isFinishing);
        // Setting the new password also closes the login screen and stores the new password on the
        // server.
        assertTrue(a.isFinishing());
        next(s, HomePage_Three_Activity.class);
        assertEquals("13800000002", Sep.getInstance().getPhoneNum());
        assertEquals("NewPass99", password("13800000002"));
    }

    @Test
    public void guestEntryForgetsMemberAndOpensFirstHome() {
        // A stored login is set first so the check shows that guest entry clears it; guests go to
        // HomePageActivity, not the three-tab home.
        Sep.getInstance().saveLogin("13800000001", true, true);
        MobileLoginActivity a = login(false, "", false);
        a.findViewById(R.id.forgetOrGuest).performClick();
        assertFalse(Sep.getInstance().isLogin());
        assertTrue(a.isFinishing());
        next(a, HomePageActivity.class);
    }

    @Test
    public void agreementLinksOpenWebPages() {
        MobileLoginActivity a = login(false, "", false);
        TextView tips = a.findViewById(R.id.mobileLoginBottomTips);
        // For each span: its text, then the title and url extras of the web page it opens.
        String[][] pages = {{"《用户协议》", "服务协议", "http://agreements.example/wxinfo/xy_yh"}, {"《隐私政策》", "隐私政策", "http://agreements.example/wxinfo/xy_app"}};
        // Two passes, one per login mode, since loginTypeTv toggles at the end of each pass; both
        // modes must give the same two links.
        for (int mode = 0; mode < 2; mode++) {
            Spanned text = (Spanned) tips.getText();
            ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
            assertEquals(2, spans.length);
            for (int k = 0; k < 2; k++) {
                assertEquals(pages[k][0], text.subSequence(text.getSpanStart(spans[k]), text.getSpanEnd(spans[k])).toString());
                // Calls onClick directly with the text view, which fires the span's action without
                // a touch event.
                spans[k].onClick(tips);
                Intent i = next(a, WebViewActivity.class);
                assertEquals(pages[k][1], i.getStringExtra("title"));
                assertEquals(pages[k][2], i.getStringExtra("url"));
            }
            a.findViewById(R.id.loginTypeTv).performClick();
        }
    }

    @Test
    public void phoneMustBeElevenDigitsFromOneThreeToNine() {
        // A number starting with 12 is refused with a toast and no screen starts.
        MobileLoginActivity a = login(false, "12812345678", true);
        a.findViewById(R.id.mobileLoginSubmit).performClick();
        assertEquals("请输入有效的手机号码", toast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // In password mode, the reset button with an empty phone asks for a phone number and
        // starts nothing.
        a.findViewById(R.id.loginTypeTv).performClick();
        type(a, R.id.mobileLoginPhoneEdit, "");
        a.findViewById(R.id.forgetOrGuest).performClick();
        assertEquals("请输入手机号码", toast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void submitEnablesAtElevenDigitsAndInPasswordModeAtSixCharacters() {
        // Ten digits keep submit disabled; eleven enable it.
        MobileLoginActivity a = login(false, "1381234567", false);
        TextView submit = a.findViewById(R.id.mobileLoginSubmit);
        assertFalse(submit.isEnabled());
        type(a, R.id.mobileLoginPhoneEdit, "13812345678");
        assertTrue(submit.isEnabled());
        // In password mode submit needs at least 6 password characters as well as 11 digits.
        a.findViewById(R.id.loginTypeTv).performClick();
        type(a, R.id.mobileLogin_pwd_et, "12345");
        assertFalse(submit.isEnabled());
        type(a, R.id.mobileLogin_pwd_et, "123456");
        assertTrue(submit.isEnabled());
        type(a, R.id.mobileLoginPhoneEdit, "1381234567");
        assertFalse(submit.isEnabled());
        type(a, R.id.mobileLoginPhoneEdit, "13812345678");
        assertTrue(submit.isEnabled());
        // Going back to SMS mode with a 5-character password enables submit again, since only
        // password mode counts the password.
        type(a, R.id.mobileLogin_pwd_et, "12345");
        a.findViewById(R.id.loginTypeTv).performClick();
        assertTrue(submit.isEnabled());
    }

    @Test
    public void passwordsAreRequiredAndNewOnesFollowTheRules() {
        MobileLoginActivity a = login(true, "13800000001", true);
        a.findViewById(R.id.mobileLoginSubmit).performClick();
        assertEquals("密码不能为空", toast());
        // The reset screen is built directly with a phone extra; 7 characters keep submit
        // disabled.
        SetNewPwdActivity s = start(SetNewPwdActivity.class, new Intent().putExtra("phone", "13800000002"));
        TextView submit = s.findViewById(R.id.mobileSetNewPwdSubmit);
        type(s, R.id.mobileLogin_pwd_et, "Abc1234");
        assertFalse(submit.isEnabled());
        String rule = "请输入密码长度8-20位且至少包含大写字母、小写字母、数字或特殊符号中的任意三种";
        // From 8 characters submit is enabled, but clicking checks the rules: a space, only two
        // kinds of characters (lowercase and digits), and 21 characters are each refused.
        String[][] cases = {{"Abc 12345", "密码不符合规范，包含空格，请重新输入"}, {"abcdef12", rule}, {"Abcdef12345678901234x", rule}};
        for (String[] c : cases) {
            type(s, R.id.mobileLogin_pwd_et, c[0]);
            assertTrue(submit.isEnabled());
            submit.performClick();
            assertEquals(c[1], toast());
        }
        assertFalse(s.isFinishing());
    }
}
