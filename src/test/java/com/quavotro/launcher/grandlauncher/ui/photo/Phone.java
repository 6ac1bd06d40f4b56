/*
 * Helpers that act as a phone for the tests: they make dated one-colour JPEGs, start activities
 * through Robolectric as the launcher would, set network, SMS and install state, and drive
 * dialogs, clicks and activity results. Each action ends with idle(), so the main looper has run
 * what it posted before a test asserts. startForResult only peeks at the started-for-result intent
 * that handBack later takes, so call them in that order.
 */
package com.quavotro.launcher.grandlauncher.ui.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.TextView;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** The tests' phone: photos on it, and the app started as its launcher starts it. */
public class Phone {

    public static Application app() {
        // This runs again on every call, so an AsyncTask's background work always runs at once on
        // the caller's thread.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        return RuntimeEnvironment.getApplication();
    }

    public static File pictures() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
    }

    /** A JPEG photo of one colour, modified at the given time. */
    public static File photo(File dir, String name, long time) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Only the red channel varies: time 1000 gives 37000 % 256 = 136, so the colour is
        // rgb(136, 120, 200).
        bitmap.eraseColor(Color.rgb((int) (time * 37 % 256), 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The time is set after the stream closes, so the write can't change it again.
        file.setLastModified(time);
        return file;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, and the unchecked cast means the caller's T
        // has to match that class.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    public static <T extends Activity> ActivityController<T> launch() throws ClassNotFoundException {
        Application app = app();
        // Uses the package's own launcher intent, so the manifest must declare a launcher
        // activity.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Mobile data on or off, and this app the default SMS app. */
    public static void mobileData(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // The capabilities hold exactly one transport, cellular when on and Wi-Fi when off, and
        // they replace the active network's capabilities.
        shadowOf(capabilities).addTransportType(on ? NetworkCapabilities.TRANSPORT_CELLULAR : NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app().getPackageName());
    }

    public static void installedDaysAgo(int days) {
        // The 24L keeps the product in long: 30 days is 2,592,000,000 ms, which would overflow an
        // int.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).firstInstallTime =
                System.currentTimeMillis() - days * 24L * 3600 * 1000;
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void clickItem(String item) {
        CharSequence[] items = shadowOf(dialog()).getItems();
        // Every item equal to the text is clicked, and the latest dialog is read again each time;
        // if none matches, nothing is clicked but the looper still idles.
        for (int i = 0; i < items.length; i++) if (items[i].equals(item)) shadowOf(dialog()).clickOnItem(i);
        idle();
    }

    public static void clickYes() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The result that the activity started for a result gets back from the screen it opened. */
    public static <T extends Activity> T startForResult(Activity a) throws ClassNotFoundException {
        // Returns the opened screen itself, built from an intent that was peeked at but not taken,
        // so handBack can still take it.
        return Phone.<T>start(shadowOf(a).peekNextStartedActivityForResult().intent).get();
    }

    public static void handBack(Activity from, Activity to) {
        // Takes that pending intent from the opener and hands the opener the opened screen's
        // result code and data.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
