/*
 * Process-wide cached snapshot of three MMS connection values from the default SharedPreferences.
 * get returns the cached instance and reads the preferences only the first time or when reload is
 * true, so a caller that changes those keys must call get(context, true) to see them. Missing keys
 * read as empty strings.
 */
package com.quavotro.launcher.grandlauncher.ui.photo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The MMS settings (MMSC, proxy, port) that android-smsmms's ApnUtils.initDefaultApns writes.
 */
public class SettingsMms {

    private static SettingsMms settings;

    private final String mmsc;
    private final String mmsProxy;
    private final String mmsPort;

    private SettingsMms(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        mmsc = pref.getString("mmsc_url", "");
        mmsProxy = pref.getString("mms_proxy", "");
        mmsPort = pref.getString("mms_port", "");
    }

    public static SettingsMms get(Context context) {
        return get(context, false);
    }

    public static SettingsMms get(Context context, boolean reload) {
        // The instance is replaced whole, so a holder of the old object keeps the old values.
        if (settings == null || reload) settings = new SettingsMms(context);
        return settings;
    }

    public String getMmsc() {
        return mmsc;
    }

    public String getMmsProxy() {
        return mmsProxy;
    }

    public String getMmsPort() {
        return mmsPort;
    }
}
