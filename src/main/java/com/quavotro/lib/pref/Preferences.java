/*
 * Typed wrapper over the app's default SharedPreferences, with fixed keys for the SD-card flags,
 * button colour and password, plus raw string access. Writes use apply, so they reach memory at
 * once and disk in the background, and every Preferences instance sees them because all share the
 * same default file.
 */
package com.quavotro.lib.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in its default SharedPreferences.
 */
public class Preferences {

    private static final String KEY_FLAG_SD_CARD_ON = "flag_sd_card_on";
    private static final String KEY_FLAG_SAVE_TO_SD_CARD = "flag_save_to_sd_card";
    private static final String KEY_COLOR_BUTTON = "color_button";
    private static final String KEY_PASSWORD = "password";

    private final Context context;
    private final SharedPreferences pref;

    public Preferences(Context context) {
        this.context = context;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Context getContext() {
        return context;
    }

    public String getString(String key, String defaultValue) {
        return pref.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    public boolean isFlagSdCardOn() {
        // Defaults to true when never set, while the save flag defaults to false.
        return pref.getBoolean(KEY_FLAG_SD_CARD_ON, true);
    }

    public boolean isFlagSaveToSdCard() {
        return pref.getBoolean(KEY_FLAG_SAVE_TO_SD_CARD, false);
    }

    public void setFlagSaveToSdCard(boolean on) {
        pref.edit().putBoolean(KEY_FLAG_SAVE_TO_SD_CARD, on).apply();
    }

    public boolean hasColorsForButton() {
        // The presence of the key, not its value, decides tinting, so a stored colour of 0 still
        // counts as set.
        return pref.contains(KEY_COLOR_BUTTON);
    }

    public int getColorButton() {
        // Gives 0 when unset; callers check hasColorsForButton first.
        return pref.getInt(KEY_COLOR_BUTTON, 0);
    }

    public String getPassword() {
        // null means no password; BaseActivity.canShowPassword treats an empty one the same way.
        return pref.getString(KEY_PASSWORD, null);
    }

    public void setPassword(String password) {
        // Passing null removes the key, as putString with null does in SharedPreferences.
        pref.edit().putString(KEY_PASSWORD, password).apply();
    }
}
