/*
 * Tests UtilNetworkAndroid's connection checks against shadow network state. It also covers
 * opening the store and links, with and without an activity that resolves them, and the list of
 * account e-mails.
 */
package com.quavotro.lib.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.quavotro.lib.utils.android.UtilNetworkAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilNetworkAndroidTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onlineWifiOrMobile() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        assertTrue(UtilNetworkAndroid.isWiFiConnected(app));
        assertFalse(UtilNetworkAndroid.isMobileConnected(app));

        // The shadow keeps the same capabilities object, so editing it changes the active network
        // without setting it again.
        shadowOf(wifi).removeTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        assertTrue(UtilNetworkAndroid.isMobileConnected(app));

        assertTrue(UtilNetworkAndroid.isOnline(app));
        // isOnline follows the active NetworkInfo: a disconnected one makes it false even though
        // the capabilities still show cellular.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(UtilNetworkAndroid.isOnline(app));
    }

    @Test
    public void marketFallsBackToTheWebAndUrlsOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checking on, starting an intent that no activity resolves throws. Only http
        // resolves, so the market link fails and openMarket falls back to the web store page.
        shadowOf(app).checkActivities(true);
        new UtilNetworkAndroid().openMarket(activity, "com.example.app");
        // The fallback is the store's details page for the given package id.
        assertEquals("http://play.google.com/store/apps/details?id=com.example.app", shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(app).checkActivities(false);
        // With checking off, the market link starts as it is, and the overload with no package
        // uses the app's own package.
        new UtilNetworkAndroid().openMarket(activity);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        UtilNetworkAndroid.openUrl(app, "https://example.com/");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("https://example.com/", intent.getDataString());
        // openUrl works from the application context, and its intent keeps no history entry.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }

    @Test
    public void emailAccountsOnly() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("anna@example.com", "com.google"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("anna", "com.example"));
        // Only the account whose name is an e-mail address is returned. The other account differs
        // in both name and type, so this test doesn't show which of the two the filter checks.
        assertArrayEquals(new String[]{"anna@example.com"}, UtilNetworkAndroid.getListEmails(app));
    }
}
