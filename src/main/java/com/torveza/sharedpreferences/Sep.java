/*
 * Reads and writes the member's state in the SharedPreferences file lock2, reached through
 * MyApplication's context on each call, so it works only after the application's onCreate. Missing
 * strings read as an empty string and missing booleans as false, except the guide flag, which
 * defaults to true. Writes go through apply: they are saved in the background, and later reads in
 * the same process see them at once.
 */
package com.torveza.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.torveza.base.MyApplication;

/**
 * The member's stored state: log-in, phone, rights, default house and room, guide flag.
 */
public class Sep {

    /**
     * Holds no state of its own; all of it lives in the preferences file.
     */
    public static final Sep instance = new Sep();

    public static Sep getInstance() {
        return instance;
    }

    private SharedPreferences sp() {
        return MyApplication.getContext().getSharedPreferences("lock2", Context.MODE_PRIVATE);
    }

    private String str(String key) {
        // A missing key gives an empty string, never null.
        return sp().getString(key, "");
    }

    private void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public boolean isLogin() {
        return sp().getBoolean("login", false);
    }

    public String getPhoneNum() {
        return str("phone");
    }

    public boolean isAlertPwd() {
        return sp().getBoolean("alertPwd", false);
    }

    public boolean isShowPropertyManager() {
        return sp().getBoolean("showPropertyManager", false);
    }

    /**
     * Stores a log-in: phone, whether a password is set, whether the member is property staff.
     */
    public void saveLogin(String phone, boolean alertPwd, boolean showPropertyManager) {
        // All four values go in one edit, so they are applied together.
        sp().edit().putBoolean("login", true).putString("phone", phone).putBoolean("alertPwd", alertPwd)
                .putBoolean("showPropertyManager", showPropertyManager).apply();
    }

    /**
     * Forgets the member (log-in, rights, default house); the guide flag stays.
     */
    public void clear() {
        // The flag is read before the wipe and put back in the same edit; an editor applies clear
        // before its puts, so the flag survives.
        boolean guide = isShowGuidePage();
        sp().edit().clear().putBoolean("showGuidePage", guide).apply();
    }

    public boolean isShowGuidePage() {
        // Defaults to true, so the guide shows until setShowGuidePage(false) is stored.
        return sp().getBoolean("showGuidePage", true);
    }

    public void setShowGuidePage(boolean show) {
        sp().edit().putBoolean("showGuidePage", show).apply();
    }

    public String getDefHouse() {
        return str("defHouse");
    }

    public void saveDefHouse(String name) {
        put("defHouse", name);
    }

    public String getDefRoom() {
        return str("defRoom");
    }

    public void saveDefRoom(String name) {
        put("defRoom", name);
    }

    public String getDefHouseId() {
        return str("defHouseId");
    }

    public void saveDefHouseId(String id) {
        put("defHouseId", id);
    }

    public String getDefRoomId() {
        return str("defRoomId");
    }

    public void saveDefRoomId(String id) {
        put("defRoomId", id);
    }
}
