/*
 * Tests UtilSystemAndroid helpers against Robolectric shadows: notification channels and
 * notifications, default SMS, launcher and dialer checks, package lookups, the launchers dialog,
 * in-process broadcasts, toasts and dialing. One test installs the PhonePackageManager shadow
 * through @Config for its preferred-activity checks.
 */
package com.quavotro.lib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.quavotro.grandsms.R;
import com.quavotro.launcher.grandlauncher.ui.photo.GalleryActivity;
import com.quavotro.lib.ui.MyApplication;
import com.quavotro.lib.utils.android.UtilSystemAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilSystemAndroidTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void applicationRegistersItsChannels() {
        // The application object is MyApplication, and the calls and messages channels already
        // exist by the time the test runs.
        assertTrue(app instanceof MyApplication);
        assertEquals("Calls", nm.getNotificationChannel(MyApplication.CHANNEL_ID_CALLS).getName().toString());
        assertEquals("Messages", nm.getNotificationChannel(MyApplication.CHANNEL_ID_MESSAGES).getName().toString());
    }

    @Test
    public void notificationsShowAndCancel() {
        String[] channel = {"channel_test", "Test"};
        NotificationChannel created = UtilSystemAndroid.setNotificationChannel(nm, channel, true);
        // A second call with an existing id returns that same channel object, whatever name it is
        // given.
        assertSame(created, UtilSystemAndroid.setNotificationChannel(nm, new String[]{"channel_test", "Other"}, false));
        UtilSystemAndroid.showNotification(app, GalleryActivity.class, 5, "Subject", "Body", R.drawable.my_background_photo, channel, false);
        // The notification is posted under the id passed in, 5, on the given channel.
        assertEquals(1, shadowOf(nm).size());
        assertEquals("channel_test", shadowOf(nm).getNotification(5).getChannelId());
        // A null tag cancels the untagged notification with that id.
        UtilSystemAndroid.cancelNotification(app, 5, null);
        assertEquals(0, shadowOf(nm).size());

        nm.notify("tag", 6, new Notification.Builder(app, "channel_test").build());
        assertEquals(1, shadowOf(nm).size());
        // A tagged notification needs its tag to be cancelled.
        UtilSystemAndroid.cancelNotification(app, 6, "tag");
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void defaultSmsAppAndPackages() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        // This is true only when the default SMS package equals the one asked about.
        assertFalse(UtilSystemAndroid.isDefaultSmsApp(app, app.getPackageName()));
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        assertTrue(UtilSystemAndroid.isDefaultSmsApp(app, app.getPackageName()));

        assertTrue(UtilSystemAndroid.isAppExists(app, app.getPackageName()));
        assertFalse(UtilSystemAndroid.isAppExists(app, "com.example.none"));
        // A package that isn't installed counts as old.
        assertTrue(UtilSystemAndroid.isAppOld(app, "com.example.none", 1));
        assertEquals("1.0", UtilSystemAndroid.getAppVersionName(app, app.getPackageName()));
        // Looks up a string resource by name and returns its R id.
        assertEquals(R.string.gl_photo, UtilSystemAndroid.getResourceIdString(app, "gl_photo"));
    }

    @Test
    public void launchersListPicksThePackagesSettings() {
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Main");
        // Registers one home activity, so the launchers list has exactly one entry.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        UtilSystemAndroid.showListLaunchers(activity, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(0);
        // Picking an entry opens the system app details page for that launcher's package.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.home", settings.getDataString());
    }

    /** Fills the out-lists afresh, as a phone's binder call does, where Robolectric appends to them. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class PhonePackageManager extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        public int getPreferredActivities(List<IntentFilter> outFilters, List<ComponentName> outActivities, String packageName) {
            outFilters.clear();
            outActivities.clear();
            // Clearing first means the lists hold only this call's results, which super then
            // fills, and its count is returned unchanged.
            return super.getPreferredActivities(outFilters, outActivities, packageName);
        }
    }

    @Test
    @Config(shadows = PhonePackageManager.class)
    public void defaultLauncherIsThePreferredHome() {
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // This preferred activity, under a home filter, is the one isDefaultLauncher should match.
        app.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null,
                new ComponentName("com.example.home", "com.example.home.Main"));
        // A preferred dialer under ACTION_DIAL puts an entry that isn't a home into the same
        // preferred list.
        app.getPackageManager().addPreferredActivity(new IntentFilter(Intent.ACTION_DIAL), IntentFilter.MATCH_CATEGORY_EMPTY, null,
                new ComponentName("com.example.dialer", "com.example.dialer.Main"));
        assertTrue(UtilSystemAndroid.isDefaultLauncher(app, "com.example.home"));
        // The dialer's filter isn't a home filter, so the dialer doesn't count as a launcher even
        // though it is preferred.
        assertFalse(UtilSystemAndroid.isDefaultLauncher(app, "com.example.dialer"));
        assertTrue(UtilSystemAndroid.isDefaultActionDialer(app, "com.example.dialer"));
    }

    @Test
    public void localBroadcastsToastsAndDialer() {
        List<String> got = new ArrayList<>();
        UtilSystemAndroid.registerBroadcastReceiver(app, new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { got.add(intent.getAction()); }
        }, new IntentFilter("com.example.PING"));
        UtilSystemAndroid.sendBroadcast(app, new Intent("com.example.PING"));
        // Delivery is posted, so the receiver only runs after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("com.example.PING"), got);
        // Nothing went through the context's global broadcast, so delivery stayed in-process.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        UtilSystemAndroid.toast(app, "Hi");
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
        UtilSystemAndroid.callTo(app, "+1 (555) 000-12", false);
        // Spaces, brackets and dashes are stripped, while the leading plus stays.
        assertEquals("tel:+155500012", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
