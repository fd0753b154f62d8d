/*
 * Static helpers shared by the screens: toasts on the application context, device and version
 * lookups, the login gate, dialing, masking, the saved login, and input checks for passwords,
 * Chinese names and resident ID numbers. Login state is read from and written to the Sep
 * preferences singleton.
 */
package com.torveza.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.belrotia.util.ToastUtil;
import com.torveza.base.MyApplication;
import com.torveza.base.WebViewActivity;
import com.torveza.bean.LoginResponse;
import com.torveza.sharedpreferences.Sep;

public class AppUtils {

    public static void shortToast(String msg) {
        ToastUtil.shortToast(MyApplication.getContext(), msg);
    }

    public static String getAndroidId(Activity activity) {
        // Read from the system secure settings through the activity's content resolver.
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version name instead of an exception.
            return "";
        }
    }

    /**
     * True when logged in; else opens the log-in screen and gives false.
     */
    public static boolean checkLogin(Context context) {
        if (Sep.getInstance().isLogin()) {
            return true;
        }
        // The log-in screen is named by a class string, so renaming that class is not caught at
        // compile time.
        context.startActivity(new Intent().setClassName(context, "com.torveza.ui.login.MobileLoginActivity"));
        return false;
    }

    public static void callPhone(Context context, String phone) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Masks all but the first start and the last end characters with '*', e.g. 138****0001.
     */
    public static String hideKeywords(String text, int start, int end) {
        // Text no longer than start plus end is returned unmasked; "13800" with 3 and 4 comes back
        // as is.
        if (text == null || text.length() <= start + end) {
            return text;
        }
        StringBuilder b = new StringBuilder(text.substring(0, start));
        // The star count is length minus start minus end: 11 digits with 3 and 4 give 4 stars.
        for (int i = start + end; i < text.length(); i++) {
            b.append('*');
        }
        return b.append(text.substring(text.length() - end)).toString();
    }

    public static void saveLoginMessage(LoginResponse response) {
        LoginResponse.DataBean d = response.data;
        // Only phone, alertPwd and showPropertyManager are kept from the response.
        Sep.getInstance().saveLogin(d.phone, d.alertPwd, d.showPropertyManager);
    }

    public static void clear() {
        Sep.getInstance().clear();
    }

    /**
     * 8-20 characters, no spaces, and at least three of: upper case, lower case, digit, other.
     */
    public static boolean checkPwd(String pwd) {
        // Null, a length outside 8 to 20, or any whitespace fails before any character kind is
        // counted.
        if (pwd == null || pwd.length() < 8 || pwd.length() > 20 || pwd.matches(".*\\s.*")) {
            return false;
        }
        int kinds = 0;
        for (String kind : new String[]{".*[A-Z].*", ".*[a-z].*", ".*[0-9].*", ".*[^A-Za-z0-9].*"}) {
            if (pwd.matches(kind)) {
                kinds++;
            }
        }
        // "abcdEFGH" has two kinds and fails; "abcdEFG1" has three and passes.
        return kinds >= 3;
    }

    /**
     * A Chinese name of 2-20 characters, parts joined by '·'.
     */
    public static boolean checkRealName(String name) {
        // Parts are runs from the common CJK ideograph range, and a dot may only sit between two
        // parts.
        return name != null && name.length() >= 2 && name.length() <= 20 && name.matches("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*");
    }

    /**
     * A resident ID number: 18 characters (birth date 18xx-20xx, last one a digit or X) or the old 15 digits.
     */
    public static boolean checkIdCard(String id) {
        String date = "(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])";
        // Month and day are checked only by range, so a date like 0231 passes. The 15-digit form
        // has a two-digit year after its six-digit area code.
        return id != null && (id.matches("[1-9]\\d{5}(18|19|20)\\d{2}" + date + "\\d{3}[\\dXx]") || id.matches("[1-9]\\d{7}" + date + "\\d{3}"));
    }

    public static void startWebView(Activity activity, String title, String url) {
        // WebViewActivity receives the page title and url as the "title" and "url" extras.
        activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("title", title).putExtra("url", url));
    }
}
