/*
 * Reports the device's network connectivity through ConnectivityManager and launches view intents
 * for app market pages and arbitrary URLs. It also collects account names that look like email
 * addresses. isWiFiConnected and isMobileConnected both go through getConnectionType, which takes
 * the wanted type and returns it only when the active network has that transport, otherwise 0. On
 * M and later that check reads the active network's NetworkCapabilities; earlier releases read the
 * legacy NetworkInfo type. No state is kept between calls.
 */
package com.quavotro.lib.utils.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;

import com.quavotro.lib.utils.core.UtilNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class UtilNetworkAndroid extends UtilNetwork {

    /**
     * These values serve both as the requested type passed in and as the result returned, so
     * callers compare the result with what they asked for.
     */
    private static final int CONNECTION_TYPE_NONE = 0;
    private static final int CONNECTION_TYPE_MOBILE = 1;
    private static final int CONNECTION_TYPE_WIFI = 2;


    /**
     * Returns false when the connectivity service or the active network info is missing; otherwise
     * it returns the info's isConnected flag.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != manager) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (null != info) return info.isConnected();
        }
        return false;
    }

    public static boolean isWiFiConnected(Context context) {
        return getConnectionType(context, CONNECTION_TYPE_WIFI) == CONNECTION_TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        return getConnectionType(context, CONNECTION_TYPE_MOBILE) == CONNECTION_TYPE_MOBILE;
    }

    /**
     * Answers only the question asked. For example, with the device on Wi-Fi, passing 1 (mobile)
     * returns 0 and passing 2 returns 2. A network carrying both transports reports whichever type
     * was requested, and any value other than 1 or 2 always yields 0.
     */
    public static int getConnectionType(Context context, int connectionType) {
        ConnectivityManager connManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager == null) return CONNECTION_TYPE_NONE;

            Network activeNetwork = connManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(activeNetwork);
            // Missing capabilities are treated as no connection.
            if (networkCapabilities == null) return CONNECTION_TYPE_NONE;

            if( networkCapabilities.hasTransport( NetworkCapabilities.TRANSPORT_CELLULAR ) && connectionType == CONNECTION_TYPE_MOBILE) return CONNECTION_TYPE_MOBILE;

            if( networkCapabilities.hasTransport( NetworkCapabilities.TRANSPORT_WIFI ) && connectionType == CONNECTION_TYPE_WIFI) return CONNECTION_TYPE_WIFI;

            return CONNECTION_TYPE_NONE;
        }

        // Pre-M path: compares the legacy active NetworkInfo type against TYPE_WIFI or
        // TYPE_MOBILE.
        connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) return CONNECTION_TYPE_NONE;

        NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) return CONNECTION_TYPE_NONE;

        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && connectionType == CONNECTION_TYPE_WIFI)
            return CONNECTION_TYPE_WIFI;

        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE && connectionType == CONNECTION_TYPE_MOBILE)
            return CONNECTION_TYPE_MOBILE;

        return CONNECTION_TYPE_NONE;
    }


    /**
     * Opens this application's page in the market app, or in the browser if no market app is installed.
     */
    public void openMarket(Context context) {
        // Uses the calling context's own package name as the market id.
        openMarket(context, context.getPackageName());
    }

    /**
     * Opens the given package's page in the market app, or in the browser if no market app is installed.
     */
    public void openMarket(Context context, String packageName) {
        try {
            // The market scheme throws ActivityNotFoundException when no app handles it, and the
            // web URL is then tried instead. A failure in that fallback is not caught, so it
            // reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException ignored) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NO_HISTORY keeps the viewer out of the back stack, and NEW_TASK lets a non-activity
            // context start it. Any failure is only printed, so the caller gets no signal.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the account names that match Patterns.EMAIL_ADDRESS, in the order getAccounts
     * returns them. The result is an empty array when none match.
     */
    public static String[] getListEmails(Context context) {
        List<String> emails = new ArrayList<String>();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                emails.add(account.name);
            }
        }
        String[] items = new String[emails.size()];
        emails.toArray(items);
        return items;
    }

}
