/*
 * Gathers static Android helpers that query system services and packages, open system settings and
 * role-request screens through intents, post notifications, hold wake locks and route broadcasts.
 * Notifications flow from showNotification through createNotification, which first makes sure the
 * channel exists via setNotificationChannel, and then on to NotificationManager.notify. The
 * wake-lock methods share the static power, wakeLock and wakeLockProximitySensor fields, so
 * wakeLockOn, createWakeLock and their release methods all act on one screen lock, and a release
 * nulls the field it frees. On Oreo and later, sendBroadcast, registerBroadcastReceiver and
 * unregisterBroadcastReceiver all go through LocalBroadcastManager, so the three must be used
 * together.
 */
package com.quavotro.lib.utils.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavotro.lib.ui.OnDialogResult;
import com.quavotro.lib.ui.UtilUI;
import com.quavotro.lib.utils.core.UtilString;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UtilSystemAndroid {
    private final static String TAG = UtilSystemAndroid.class.getSimpleName();
    /**
     * URI scheme prefix that sendMessage puts before the destination number, so "555" becomes
     * "smsto:555".
     */
    public static final String PREFIX_SMS_TO = "smsto:";
    /**
     * Minimum versionName of the TTS package as {major, minor}. isExistsMinVersion compares only
     * these two parts, so "3.9.x" and "4.0" pass while "3.8.7" fails.
     */
    public static final int[] MIN_VERSION_PREFIX_GOOGLE_TTS = new int[]{3, 9};
    /**
     * Proximity screen-off lock shared by createWakeLockProximitySensor and
     * releaseWakeLockProximitySensor. It is set back to null after a release or a failed creation,
     * so the next create builds a fresh one.
     */
    public static PowerManager.WakeLock wakeLockProximitySensor;
    private static final String TAG_WAKE_LOCK_PROXIMITY_SENSOR = "grandlauncher:WAKE_LOCK_PROXIMITY_SENSOR";

    /**
     * Maps readable names to PowerManager wake-lock level constants; createWakeLock passes
     * getValue() straight to newWakeLock.
     */
    public enum TypeWakeLock {
        /**
         * Flag value for a wake lock level that ensures the CPU remains active.
         */
        Partial(PowerManager.PARTIAL_WAKE_LOCK),

        /**
         * Flag value for a wake lock level that ensures the device is as awake as possible.
         */
        Full(PowerManager.FULL_WAKE_LOCK),

        /**
         * Flag value for a wake lock level that ensures the screen is at full brightness.
         */
        ScreenBright(PowerManager.SCREEN_BRIGHT_WAKE_LOCK),

        /**
         * Flag value for a wake lock level that ensures the screen is on (but may be dimmed).
         */
        ScreenDim(PowerManager.SCREEN_DIM_WAKE_LOCK);

        private int value;

        TypeWakeLock(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * PowerManager cached lazily by the wake-lock methods. releaseWakeLock clears it, and the next
     * acquire looks it up again.
     */
    public static PowerManager power;
    /**
     * Single screen wake lock shared by wakeLockOn/wakeLockOff and createWakeLock/releaseWakeLock.
     * Its level is fixed by whichever call creates it first, and later calls reuse it until a
     * release nulls the field.
     */
    public static PowerManager.WakeLock wakeLock;

    public static boolean isExistsHardwareGps(Context context) {
        // Reports whether the device declares a GPS receiver, not whether location is switched on;
        // isLocationEnabled answers that.
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    public static boolean isDualSimCardsExists(Context context) {
        boolean result = false;
        // Holds one entry per active SIM subscription; the list is null when none is active.
        List<SubscriptionInfo> subscription = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
        if (subscription == null) {
            // No active subscriptions (e.g. no SIM card inserted)
            return false;
        }
        int count = subscription.size();
        for (SubscriptionInfo info : subscription) {
            // Logs each subscription for diagnostics only; the result depends solely on the count.
            Log.d(TAG, "isDualSimCardsExists: name=" + info.getDisplayName() + ", iccd=" + info.getIccId());
        }
        // Two or more active subscriptions count as dual SIM: a count of 2 gives true and a count
        // of 1 gives false.
        result = (count > 1);

        return result;
    }


    public static void showKeyboard(Context context, View view) {
        // SHOW_IMPLICIT marks the request as not coming directly from the user, so the system may
        // decline to show the keyboard.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        // HIDE_IMPLICIT_ONLY hides the keyboard only if it wasn't shown by an explicit user
        // request, so a keyboard the user opened stays visible.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void startService(Context context, Intent intent) {
        // From Oreo the service is started as a foreground service. It must then call
        // startForeground promptly, for example through initService, or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void initService(Service service, int id, String channelId, String channelName, int resId) {
        // An empty channel id is used below Oreo, where channels don't exist and
        // NotificationCompat ignores the id.
        String channel = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = createNotificationChannel(service, channelId, channelName);
        }
        // Promotes the service to foreground with a minimal ongoing notification. id must be
        // non-zero, because startForeground rejects 0.
        service.startForeground(id, new NotificationCompat.Builder(service, channel)
                .setOngoing(true) // Don't let swiping dismiss the notification
                .setSmallIcon(resId)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build());
    }

    /**
     * Registers a channel with IMPORTANCE_NONE and private lock-screen visibility, then returns
     * the same id for the builder. Creating a channel whose id already exists doesn't reset its
     * importance, because the system keeps the settings of an existing channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static String createNotificationChannel(Context context, String channelId, String channelName) {
        int importance = NotificationManager.IMPORTANCE_NONE;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

    public static void showSettings(Context context) {
        // Opens the main system settings screen. No NEW_TASK flag is added, so context should be
        // an Activity.
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        context.startActivity(intent);
    }

    public static boolean showSettingsWifi(Context context) {
        boolean result = false;
        try {
            // Opens Wi-Fi settings in a new task that stays out of recents and history. It returns
            // true only when startActivity didn't throw; for example, it returns false when no
            // activity handles the action.
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
            result = true;
        } catch (Throwable e) {
            Log.e(TAG, "showSettingsWifi: ", e);
        }
        return result;
    }

    public static void cancelNotification(Context context, int id, String tagStr) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With a non-empty tag, the tagged notification is cancelled first. The untagged one with
        // the same id is cancelled in either case, because tag and id together identify a
        // notification.
        if (!TextUtils.isEmpty(tagStr)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                notificationManager.cancel(tagStr, id);
            }
        }
        notificationManager.cancel(id);
    }

    public static String getResourceName(Context context, int resourceId) {
        return getResourceName(context, resourceId, true);
    }

    public static String getResourceName(Context context, int resourceId, boolean full) {
        String name = null;
        try {
            // Resources return names as "package:type/entry". Splitting on ":" gives parts[1] =
            // "type/entry", and splitting on "/" gives parts[1] = "entry"; for example,
            // "com.app:string/title" yields "string/title" or "title".
            String[] parts = context.getResources().getResourceName(resourceId).split(full ? ":" : "/");
            name = parts[1];
        } catch (Resources.NotFoundException e) {
            // An unknown id leaves name null, which is what the caller receives.
            Log.e(TAG, "getResourceName: error", e);
        }
        return name;
    }

    public static int getResourceIdInt(Context context, String name) {
        // Looks up an integer resource of this app by its entry name; the result is 0 when it is
        // absent.
        return getResourceId(context, name, "int");
    }

    public static int getResourceIdString(Context context, String name) {
        return getResourceId(context, name, "string");
    }

    public static int getResourceId(Context context, String name, String type) {
        int id = 0;
        // An empty name or type short-circuits to 0, the same value getIdentifier returns for an
        // unknown resource, so callers test 0 for both cases.
        if (TextUtils.isEmpty(name)) {
            return id;
        }
        if (TextUtils.isEmpty(type)) {
            return id;
        }
        // Searches only this app's own package, so resources of other packages aren't found.
        id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id;
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Before Marshmallow there is no battery optimization, so the app is reported as already
        // exempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(context.getPackageName());
        } else {
            return true;
        }
    }

    public static boolean showRequestBatteryOptimization(Context context) {
        boolean result = false;
        // Below Marshmallow nothing is launched and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The package: URI names this app, so the system dialog asks about exempting this
                // app only.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
                result = true;
            } catch (Throwable e) {
                Log.e(TAG, "showRequestBatteryOptimization: ", e);
            }
        }
        return result;
    }

    public static boolean showSettingsBatteryOptimization(Context context) {
        boolean result = false;
        try {
            Intent intent = new Intent();
            // Opens the list of every app's optimization settings rather than a per-app request;
            // returns false if the activity can't be started.
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
            result = true;
        } catch (Throwable e) {
            Log.e(TAG, "showSettingsBatteryOptimization: ", e);
        }
        return result;
    }

    public static void finishActivity(Context context, String packageName, String classActivityName) {
        try {
            Log.d(TAG, "finishActivity: packageName=" + packageName + ", classActivityName=" + classActivityName);
            // Starts the named activity with the extra finish=true in a cleared new task. What
            // happens with the extra is up to that activity; failures are only logged.
            Intent intent = new Intent();
            intent.setClassName(packageName, classActivityName);
            intent.putExtra("finish", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        } catch (Throwable e) {
            Log.e(TAG, "finishActivity: package=" + packageName + ",class=" + classActivityName, e);
        }
    }

    public static void setPolicyAccessGranted(Context context) {
        // Opens the Do Not Disturb access settings so the user can grant notification policy
        // access; isNotificationPolicyAccessGranted reports the outcome.
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        context.startActivity(intent);
    }

    public static Boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        boolean result = true;
        // Pie and later ask LocationManager directly; a missing service counts as disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                result = locationManager.isLocationEnabled();
            } else {
                result = false;
            }
        } else {
            // Older versions read the LOCATION_MODE secure setting. The default 0 equals
            // LOCATION_MODE_OFF, so a missing setting reports false.
            locationMode = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE, 0);
            result = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
        // The result is never null despite the boxed Boolean return type.
        return result;
    }

    public static boolean showSettingsLocation(Context context) {
        boolean result = false;
        try {
            // Opens location source settings; returns false when the intent can't be started.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            result = true;
        } catch (Throwable e) {
            Log.e(TAG, "showSettingsLocation: ", e);
        }
        return result;
    }

    /**
     * Hides the status and navigation bars on the activity's decor view, with immersive flags so
     * they stay hidden while the user interacts. IMMERSIVE_STICKY is added only from
     * JELLY_BEAN_MR2; it lets a swipe reveal the bars briefly before they hide again.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setFullScreen(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }



    public static void startActivity(Context context, Intent intent) {
        // Adds the flags to the caller's own Intent object, so they stay on it if it is reused.
        // NO_HISTORY keeps the started activity off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
        );
        context.startActivity(intent);
    }

    /**
     * Получить все Meta-тэги
     * @param packageName    Имя пакета
     * @param nameSpecific   Имя для конкретного пакета
     * @return
     */
    public static Bundle getMetaData(Context context, String packageName, String nameSpecific) {
        // Reads the meta-data of a service component, not an activity, so nameSpecific must name a
        // service class in packageName. Returns null when the component is missing or declares no
        // meta-data.
        Bundle bundle = null;
        try {
            ComponentName comp = new ComponentName(packageName, nameSpecific);
            bundle = context.getPackageManager().getServiceInfo(comp, PackageManager.GET_META_DATA).metaData;
        } catch (Throwable e) {
            Log.e(TAG, "getMetaData: ", e);
        }
        return bundle;
    }

    /**
     * На View которая находится в активити ставим флаг запрета снятия blocking,
     * при onCallAndOff также управляем wake lock датчика приближения.
     */
    public static void setScreenBacklight(Activity activity, int viewId, boolean keepOnParam, boolean onCallAndOff) {
        // true keeps the screen on through both the window flag and the view, and false clears
        // both. With onCallAndOff, keeping the screen on releases the proximity lock, and letting
        // it turn off acquires that lock so covering the sensor blanks the screen.
        if (keepOnParam) {
            // запрет снятия blocking
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activity.getWindow().setAttributes(lp);

            // A missing view is tolerated; the window flag alone still applies.
            View view = activity.findViewById(viewId);
            if (view != null) {
                view.setKeepScreenOn(true);
            }

            if (onCallAndOff) {
                releaseWakeLockProximitySensor();
            }
        } else {
            // снятие blocking screen
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            View view = activity.findViewById(viewId);
            if (view != null) {
                view.setKeepScreenOn(false);
            }

            if (onCallAndOff) {
                createWakeLockProximitySensor(activity);
            }
        }
    }

    public static void createWakeLockProximitySensor(Context cont) {
        try {
            // PowerManager is cached in the shared field and reused by the other wake-lock
            // methods.
            if (power == null) {
                power = (PowerManager) cont.getSystemService(Context.POWER_SERVICE);
            }
            if (wakeLockProximitySensor == null) {
                // PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen off while the proximity sensor
                // is covered. The lock is created only once and reused until a release clears the
                // field.
                wakeLockProximitySensor = power.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG_WAKE_LOCK_PROXIMITY_SENSOR);
            }
            if (wakeLockProximitySensor != null) {
                if (!wakeLockProximitySensor.isHeld()) {
                    // The lock is non-reference-counted, so one release frees it however many
                    // times it was acquired. acquire runs only when the lock is not already held.
                    wakeLockProximitySensor.setReferenceCounted(false);
                    wakeLockProximitySensor.acquire();
                }
            }
        } catch (Throwable throwable) {
            // Any failure resets the field, so a later call starts again from scratch.
            wakeLockProximitySensor = null;
            throwable.printStackTrace();
        }
    }

    public static void releaseWakeLockProximitySensor() {
        // Releases and forgets the lock only when it is held; a lock that isn't held is kept for
        // reuse.
        if (wakeLockProximitySensor != null) {
            if (wakeLockProximitySensor.isHeld()) {
                wakeLockProximitySensor.release();
                wakeLockProximitySensor = null;
            }
        }
    }


    /**
     * Делает включение экрана на мгновение
     *
     * @param cont   Context
     */
    public static void wakeUpTick(final Context cont) {
        // Acquires the shared wake lock as a full lock with ACQUIRE_CAUSES_WAKEUP, which turns the
        // screen on, then releases it at once. If wakeLock already exists, its level is used
        // instead and that lock is released too.
        wakeLockOn(cont, false);
        wakeLockOff();
    }

    /**
     * Задержка на включение экрана на мгновение
     * @param cont   Context
     * @param delayMillis    Время задержки.
     */
    public static void wakeUpTickDelayed(final Context cont, long delayMillis) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The tick then runs on that thread after delayMillis.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                wakeUpTick(cont);
            }
        }, delayMillis);
    }


    /**
     * Включение экрана
     *
     * @param context Context
     */
    public static void wakeLockOn(Context context, boolean duim) {
        // The level is chosen only when the shared lock is first created. duim=true gives a
        // CPU-only partial lock, and false gives a full lock that also wakes the screen. Later
        // calls reuse the existing lock whatever duim is.
        if (power == null) {
            power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        if (wakeLock == null) {
            int type = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
            if (duim) {
                type = PowerManager.PARTIAL_WAKE_LOCK;
            }
            wakeLock = power.newWakeLock(type, "grandlauncher:screenWakeLock");
            wakeLock.setReferenceCounted(false);
        }
        // The lock is acquired without a timeout and stays held until wakeLockOff or
        // releaseWakeLock.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * Выключение экрана
     */
    public static void wakeLockOff() {
        // Releases the shared lock whichever method created it, and nulls it so the next
        // wakeLockOn can choose a new level; power stays cached.
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }


    /**
     * Uses the same shared lock as wakeLockOn. If a lock already exists, typeWakeLock and tag are
     * ignored, and that lock is acquired only if it isn't held.
     */
    public static void createWakeLock(Context context, TypeWakeLock typeWakeLock, String tag) {
        if (power == null) {
            power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        if (wakeLock == null) {
            wakeLock = power.newWakeLock(typeWakeLock.getValue(), tag);
        }
        if (wakeLock != null) {
            if (!wakeLock.isHeld()) {
                // Made non-reference-counted before acquire, so a single releaseWakeLock frees it.
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire();
            }
        }
    }

    /**
     * Unlike wakeLockOff, this also drops the cached PowerManager. A lock that isn't held is left
     * untouched.
     */
    public static void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
                power = null;
            }
        }
    }

    public static boolean hasJellyBeanMR1() {
        return true;
    }

    public static boolean hasJellyBeanMR2() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean hasKitKat() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isDefaultSmsApp(Context context, String packageNameCheck) {
        final boolean result;
        // Before KitKat there is no default SMS app, so any package counts as the default. From
        // KitKat packageNameCheck must be non-null, and a missing default SMS app gives false.
        if (hasKitKat()) {
            String defaultSmsApp = getDefaultSmsPackage(context);
            result = packageNameCheck.equals(defaultSmsApp);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * packageNameStart == null ? Any launcher
     */
    public static ArrayList<String[]> getListLaunchers(Context context, String packageNameStart) {
        // Returns {label, packageName} pairs for each activity that handles the HOME intent,
        // optionally limited to packages whose name starts with packageNameStart. For example, the
        // prefix "com.example" keeps "com.example.home" and drops the others.
        ArrayList<String[]> apps = new ArrayList<>();
        // First set up an intent with the categories, and filter out the apps.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> listLaunchers = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo item : listLaunchers) {
            String name = "";
            String packageName = item.activityInfo.packageName;
            // An empty prefix, or a resolved entry with no package name, turns off filtering for
            // that entry.
            if (!TextUtils.isEmpty(packageNameStart) && !TextUtils.isEmpty(packageName)) {
                if (!packageName.startsWith(packageNameStart)) {
                    continue;
                }
            }
            // get human name
            if (item.activityInfo.applicationInfo != null) {
                CharSequence itemName = item.activityInfo.applicationInfo.loadLabel(context.getPackageManager());
                if (!TextUtils.isEmpty(itemName)) {
                    name = itemName.toString();
                }
            }
            // Falls back to the package name when the app has no readable label.
            if (TextUtils.isEmpty(name)) {
                name = packageName;
            }
            // The package name sits at index 1, and showListLaunchers relies on this layout.
            apps.add(new String[]{name, item.activityInfo.packageName});
        }
        return apps;
    }

    public static ArrayList<String> getPackageNameDefaultActionDialers(Context context, String exclude) {
        // Collects, without duplicates, the packages that hold a preferred activity for
        // ACTION_DIAL, leaving out exclude.
        String packageName = "";
        ArrayList<String> result = new ArrayList<>();
        // Passing null asks getListDefaultApps for the preferred activities of all packages.
        for (String[] packElements : getListDefaultApps(context, null)) {
            Log.d(TAG, "getPackageNameDefaultActionDialer: action=" + packElements[0] + ", package=" + packElements[1]);
            if (android.content.Intent.ACTION_DIAL.equals(packElements[0])) {
                packageName = packElements[1];
                if (!result.contains(packageName)) {
                    if (!TextUtils.isEmpty(exclude) && !exclude.equals(packageName)) {
                        result.add(packageName);
                    }
                }
            }
        }

        return result;
    }

    /**
     * packageNameStart == null ? Any dialer app
     */
    public static boolean isDefaultActionDialer(Context context, String packageNameStart) {
        // packageNameStart reaches getPreferredActivities as an exact package name rather than a
        // prefix, and null checks every package. The result is true once any returned action is
        // ACTION_DIAL.
        boolean result = false;
        List<String[]> defaultApps = getListDefaultApps(context, packageNameStart);
        for (String[] pack : defaultApps) {
            if (android.content.Intent.ACTION_DIAL.equals(pack[0])) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isDefaultLauncher(Context context, String packageNameStart) {
        boolean result = false;
        List<String[]> defaultApps = getListDefaultApps(context, packageNameStart);
        for (String[] pack : defaultApps) {
            // ACTION_MAIN alone is taken as the home preference; the HOME category isn't checked.
            if (Intent.ACTION_MAIN.equals(pack[0])) { // HOME
                result = true;
                break;
            }
        }
        return result;
    }

    public static ArrayList<String[]> getListDefaultApps(Context context, String packageNameStart) {
        // Lists {action, package} pairs from the system's preferred-activity records. Each action
        // of each filter produces one pair with the component at the same index. packageNameStart
        // limits the query to that exact package, or to none when null.
        ArrayList<String[]> result = new ArrayList<>();
        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        IntentFilter filter = new IntentFilter();
        List<ComponentName> activities = new ArrayList<>();
        filters.add(filter);
        context.getPackageManager().getPreferredActivities(filters, activities, packageNameStart);
        for (int i = 0; i < filters.size(); i++) {
            filter = filters.get(i);
            for (int j = 0; j < filter.countActions(); j++) {
                String action = filter.getAction(j);
                ComponentName activity = activities.get(i);
                Log.d(TAG, "getListDefaultApps: action=" + action + ", component package=" + activity.getPackageName() + ", component class=" + activity.getClassName());
                result.add(new String[]{action, activity.getPackageName()});
            }
        }
        return result;
    }

    /**
     * packageNameStart == null ? Any dialer app
     */
    public static ArrayList<String[]> getListDialers(Context context, String packageNameStart) {
        // Works like getListLaunchers but for activities that resolve ACTION_DIAL: it returns
        // prefix-filtered {label, package} pairs, with the label falling back to the package name.
        ArrayList<String[]> apps = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_DIAL, null);
        List<ResolveInfo> listDialers = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo item : listDialers) {
            String name = "";
            String packageName = item.activityInfo.packageName;
            if (!TextUtils.isEmpty(packageNameStart) && !TextUtils.isEmpty(packageName)) {
                if (!packageName.startsWith(packageNameStart)) {
                    continue;
                }
            }
            // get human name
            if (item.activityInfo.applicationInfo != null) {
                CharSequence itemName = item.activityInfo.applicationInfo.loadLabel(context.getPackageManager());
                if (!TextUtils.isEmpty(itemName)) {
                    name = itemName.toString();
                }
            }
            if (TextUtils.isEmpty(name)) {
                name = packageName;
            }
            apps.add(new String[]{name, item.activityInfo.packageName});
        }
        return apps;
    }

    public static String getDefaultLauncherPackage(Context context) {
        String defaultLauncherPackage = "";
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Resolves the HOME intent to the activity the system would launch. Returns its package,
        // or an empty string if the result carries no activity info.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo.activityInfo != null) {
            defaultLauncherPackage = resolveInfo.activityInfo.packageName;
        }
        return defaultLauncherPackage;
    }

    public static String getDefaultSmsPackage(Context context) {
        // Returns null when no default SMS app is set.
        return Telephony.Sms.getDefaultSmsPackage(context);
    }

    public static String getDefaultDialerPackage(Context context) {
        try {
            // Any failure yields an empty string. TelecomManager needs Marshmallow, and
            // isDefaultDialerApp checks the version before calling.
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            return telecomManager.getDefaultDialerPackage();
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isDefaultDialerApp(Context context, String packageNameCheck) {

        // An empty package name can never be the default.
        if (TextUtils.isEmpty(packageNameCheck)) {
            return false;
        }

        // Before Android M there is no default dialer to check against.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        String defaultDialerPackageName = getDefaultDialerPackage(context);

        // An unknown or empty default dialer matches nothing, so the result is false.
        if (!TextUtils.isEmpty(defaultDialerPackageName)) {
            return packageNameCheck.equals(defaultDialerPackageName);
        }

        return false;
    }

    public static void setDefaultPhoneApp(Activity activity, String packageNameCheck, int requestCode, RoleManager rm) {

        // Below Marshmallow nothing happens. From Android 10 the dialer-role request from
        // RoleManager replaces the legacy change-dialer intent, so rm must be non-null there; the
        // package extra is added to either intent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Show a system activity that allows the user to set the default phone app
            Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                intent = rm.createRequestRoleIntent(RoleManager.ROLE_DIALER);
            }
            intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, packageNameCheck);
            // The outcome arrives in onActivityResult with requestCode.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void setDefaultSmsApp(Activity activity, String packageNameCheck, int requestCode, RoleManager rm) {

        // From KitKat the user is asked to make packageNameCheck the SMS app, through the SMS role
        // on Android 10+ (rm required) or the legacy change-default intent before that. Before
        // KitKat the launcher list is shown instead.
        if (hasKitKat()) {

            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                intent = rm.createRequestRoleIntent(RoleManager.ROLE_SMS);
            } else {
                intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            }
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageNameCheck);
            activity.startActivityForResult(intent, requestCode);
        } else {
            showListLaunchers(activity, null);
        }
    }

    public static void showListLaunchers(final Activity activity, String packageNameStart) {
        // Builds a dialog of launcher labels. The selected index maps back into launchers because
        // menu is built in the same order.
        final UtilUI util = new UtilUI(activity);
        final ArrayList<String[]> launchers = getListLaunchers(activity, packageNameStart);
        ArrayList<String> menu = new ArrayList<>();
        for (String[] item : launchers) {
            menu.add(item[0]);
        }
        util.showDialogList(null, menu, activity.getString(android.R.string.cancel), new OnDialogResult() {
            @Override
            public boolean onResult(OnDialogResult.Type type, Object data) {
                // A positive result carries the selected index as an Integer, and the app-details
                // screen of that launcher's package opens.
                if (type == OnDialogResult.Type.Positive) {
                    int itemSelected = (Integer) data;
                    String selectedPackage = launchers.get(itemSelected)[1];
                    showSettingsAppDetails(activity, selectedPackage);
                }
                return true;
            }
        });
    }

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static Toast toast(Activity activity, int layout, int viewId, String text, boolean isLong) {
        // Shows a centred toast with a custom layout. layout must contain a TextView with id
        // viewId, or setText fails. The toast is returned so the caller can cancel it early.
        LayoutInflater inflater = activity.getLayoutInflater();
        View layoutView = inflater.inflate(layout, null);

        TextView textView = (TextView) layoutView.findViewById(viewId);
        textView.setText(text);

        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(layoutView);

        toast.show();

        return toast;
    }

    public static void sendMessage(Context context, String destinationNumber) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity.
        Uri uri = Uri.parse(PREFIX_SMS_TO + destinationNumber);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        context.startActivity(it);
    }


    /**
     * Открывает номеронабиратель с указанным номером
     *
     * @param context     Context
     * @param number      Номер телефона
     * @param showDialPad Добавить в интент extra "fake"
     */
    public static void callTo(Context context, String number, boolean showDialPad) {
        // Opens the dialer with the number filled in, without placing a call, since ACTION_DIAL
        // needs no call permission. The number first goes through UtilString.normalizePhoneNumber,
        // and any failure, such as no dialer being installed, is only logged.
        try {
            String normalizedNumber = UtilString.normalizePhoneNumber(number);
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + normalizedNumber));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (showDialPad) {
                // showDialPad only adds the boolean extra "fake"; its effect depends on the dialer
                // that receives it.
                intent.putExtra("fake", true);
            }
            context.startActivity(intent);
        } catch (Throwable throwable) {
            Log.e(TAG, "callTo", throwable);
        }
    }


    /**
     * Сброс оповещений о пропущенных вызовах
     */
    public static void cancelMissedCallsNotifications(Context context) {
        // Lollipop and later clear missed-call notifications through TelecomManager. Failures,
        // such as a SecurityException when the app lacks the needed privilege, are logged and
        // ignored.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                tm.cancelMissedCallsNotification();
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "cancelMissedCallsNotifications: ", throwable);
        }
    }

    /**
     * Check if target application has version code less than minimun version required.
     */
    public static boolean isAppOld(Context context, String packageName, int minVersionCode) {
        // A missing package reports version 0, so it counts as old for any positive
        // minVersionCode: a minimum of 10 gives 0 < 10, which is true.
        long versionCode = getAppVersionCode(context, packageName);
        return versionCode < (long) minVersionCode;
    }

    /**
     * Check target application is exists or not.
     */
    public static boolean isAppExists(Context context, String packageName) {
        // A package exists when getPackageInfo finds it; any lookup failure reads as absent.
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        boolean isExist = false;

        if (packageInfo != null) {
            isExist = true;
        }
        return isExist;
    }

    public static boolean isAppInstalled(Context context, String packageName, long minCodeRequired) {
        // Compares numeric version codes, with a missing package reporting 0. For example,
        // installed 42 against a minimum of 40 gives true, and a missing package against 40 gives
        // false.
        long versionCode = getAppVersionCode(context, packageName);
        return versionCode >= minCodeRequired;
    }

    public static long getAppVersionCode(Context context, String packageName) {
        // 0 stands for a package that can't be found.
        long resultVersionCode = 0;
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        if (packageInfo != null) {
            resultVersionCode = getVersionCodeFromPackageInfo(packageInfo);
        }
        return resultVersionCode;
    }

    public static String getAppVersionName(Context context, String packageName) {
        String versionName = "";
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        if (packageInfo != null) {
            // versionName may be null even for an installed package.
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    public static long getVersionCodeFromPackageInfo(PackageInfo packageInfo) {
        long versionCode = 0;

        // Before Pie only the int versionCode exists. From Pie, getLongVersionCode puts
        // versionCodeMajor in the upper 32 bits and versionCode in the lower, so major 1 and code
        // 5 give 4294967301.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
            versionCode = packageInfo.versionCode;
        } else {
            versionCode = packageInfo.getLongVersionCode();
        }

        return versionCode;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;

        PackageManager pm = context.getPackageManager();
        // Any error, usually NameNotFoundException for an unknown package, gives null.
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Throwable e) {
            packageInfo = null;
        }

        return packageInfo;
    }

    public static boolean isAppInstalled(Context context, String packageName, int[] checkVersion) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        try {
            // With checkVersion, the app must also have a versionName of at least checkVersion;
            // without it, being installed is enough. Any failure, including an unknown package,
            // leaves the result false.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (checkVersion != null) {
                if (packageInfo != null) {
                    String currentVersion = packageInfo.versionName;
                    if (!TextUtils.isEmpty(currentVersion)) {
                        result = isExistsMinVersion(currentVersion, checkVersion);
                    } else {
                        result = false;
                    }
                }
            } else {
                if (packageInfo != null) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (Throwable e) {
        }

        return result;
    }

    public static boolean isExistsMinVersion(String currentVersionStr, int[] checkVersion) {
        boolean result = false;

        if (!TextUtils.isEmpty(currentVersionStr)) {
            try {
                // Only the first two numeric parts are compared, and the string needs at least as
                // many parts as checkVersion.
                String[] versionParts = currentVersionStr.split("\\.");
                // Example: 4.5.2
                // versionPartsCheck = {4.5}
                if (versionParts.length >= checkVersion.length) {
                    // Against {3, 9}: "4.5.2" passes because major 4 > 3, "3.9.1" passes because
                    // the majors are equal and 9 >= 9, and "3.8" fails. A non-numeric part such as
                    // "4.5-beta" throws in parseInt, and the catch leaves false.
                    final int major = Integer.parseInt(versionParts[0]);
                    final int min = Integer.parseInt(versionParts[1]);
                    if ((major > checkVersion[0]) || ((major == checkVersion[0]) && (min >= checkVersion[1]))) {
                        result = true;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isInstalledGoogleTTS(Context context) {
        // Checks for the TTS package with a versionName of at least 3.9, comparing major and
        // minor.
        return isAppInstalled(context, PACKAGE_NAME_GOOGLE_TTS, MIN_VERSION_PREFIX_GOOGLE_TTS);
    }

    public static void installMissingData(Activity activity) {
        // Asks the TTS engine to install voice data. startActivity throws
        // ActivityNotFoundException if nothing handles the action.
        Intent installIntent = new Intent();
        installIntent.setAction(
                TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        activity.startActivity(installIntent);
    }

    /**
     * Package name checked by isInstalledGoogleTTS.
     */
    public final static String PACKAGE_NAME_GOOGLE_TTS = "com.google.android.tts";


    public static boolean isMyLauncherDefault(Context context, String packageNameMine) {
        boolean result = false;
        // Compares against the package the HOME intent resolves to; packageNameMine must be
        // non-null.
        String defaultLauncher = getDefaultLauncherPackage(context);
        if (packageNameMine.equals(defaultLauncher)) {
            result = true;
        }
        return result;
    }

    public static boolean isMyLauncherDefault1(Activity activity, String packageNameMine) {
        boolean result = false;
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);

        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(filter);

        List<ComponentName> activities = new ArrayList<>();
        final PackageManager packageManager = activity.getPackageManager();

        // Scans the preferred activities the system reports, and returns true when any of them
        // belongs to packageNameMine.
        packageManager.getPreferredActivities(filters, activities, null);

        for (ComponentName component : activities) {
            if (packageNameMine.equals(component.getPackageName())) {
                result = true;
                break;
            }
        }

        return result;
    }

    public static void setDefaultLauncher(String text, Activity activity, int requestCodeResultLauncher) {
        // Shows a chooser titled text for the HOME intent. The chooser itself doesn't set a
        // default, and the outcome returns through onActivityResult with
        // requestCodeResultLauncher.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(Intent.createChooser(intent, text), requestCodeResultLauncher);
    }

    public static void showSettingsDefaultLauncher(Activity activity) {
        // Lollipop and later open Home settings, and general settings open if that screen doesn't
        // exist. Before Lollipop the launcher list dialog is used.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        } else {
            showListLaunchers(activity, null);
        }
    }

    /**
     * Show Settings for Default Apps
     *
     * @param activity Activity
     * @return
     */
    public static boolean showSettingsDefaultApps(Activity activity, int resultRequest) {
        // From Nougat this opens the default-apps settings for result. Older versions fall back to
        // the app list and report true.
        boolean result = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, resultRequest);
                result = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            showSettingsApps(activity);
            result = true;
        }
        return result;
    }

    /**
     * Show Settings for all apps projects settings
     */
    public static void showSettingsApps(Context context) {
        // A null context makes this a no-op. The flags keep the settings screen out of recents and
        // history.
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }


    public static void showSettingsMyAppDetails(Context context) {
        showSettingsAppDetails(context, context.getPackageName());
    }

    public static void showSettingsAppDetails(Context context, String packageName) {
        // A null context is ignored. The intent from createIntentSettingsAppDetails has no
        // NEW_TASK flag, and the platform requires that flag when starting from a non-Activity
        // context.
        if (context == null) {
            return;
        }
        Intent intent = createIntentSettingsAppDetails(context, packageName);
        context.startActivity(intent);
    }

    /**
     * Intent for built in permission
     */
    public static Intent createIntentSettingsAppDetails(Context context, String packageName) {
        // Builds the app-details settings intent with "package:" plus packageName as its data; the
        // caller decides how to start it.
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }


    /**
     * System Alert
     *
     * @return
     */
    public static boolean canDrawScreenOverlay(Context context) {
        // Before Marshmallow the overlay permission needs no runtime grant, so true is returned
        // without asking.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Settings.canDrawOverlays(context);
    }

    /**
     * Returns the current overlay permission without waiting for the user. When the permission is
     * missing, or all is true, the overlay-permission screen for this app opens for result with
     * request, so the caller rechecks in onActivityResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canDrawScreenOverlay(Activity activity, int request, boolean all) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.canDrawOverlays(activity);
            if ((!result) || (all)) {
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName())), request);
            }
        }
        return result;
    }

    public static void showSettingsTts(Context context) {
        Intent intent = new Intent();
        // Uses the raw settings action string for the TTS screen; startActivity throws if the
        // device has no activity for it.
        intent.setAction("com.android.settings.TTS_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Show notification.
     *
     * @param context             Context.
     * @param activityPassClass   Activity opened on notification tap.
     * @param id                  Id notification
     * @param subject             Тема уведомления.
     * @param bodyMessage         Сообщение в уведомлении.
     * @param resIDDrawIcon       изображение уведомления в статус баре
     * @param notificationChannel Notification Channel. For Android o+
     */
    public static void showNotification(Context context, Class<? extends Activity> activityPassClass, int id, String subject, String bodyMessage, int resIDDrawIcon,
                                        String[] notificationChannel, boolean onlyAlertOnce) {
        // Looks up NotificationManager and delegates; createNotification explains the layout of
        // the channel array.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        showNotification(context, notificationManager, activityPassClass, id, subject, bodyMessage, resIDDrawIcon, notificationChannel, onlyAlertOnce);
    }

    /**
     * Show notification.
     *
     * @param context             Context.
     * @param activityPassClass   Activity opened on notification tap.
     * @param id                  Id notification
     * @param subject             Тема уведомления.
     * @param bodyMessage         Сообщение в уведомлении.
     * @param resIDDrawIcon       изображение уведомления в статус баре
     * @param notificationChannel Notification Channel. For Android o+
     */
    public static void showNotification(Context context, NotificationManager notificationManager, Class<? extends Activity> activityPassClass, int id,
                                        String subject, String bodyMessage, int resIDDrawIcon, String[] notificationChannel,
                                        boolean onlyAlertOnce) {
        // Posting with the same id replaces any notification already shown under that id.
        Notification notification = createNotification(context,
                notificationManager, activityPassClass, id, subject, bodyMessage, onlyAlertOnce, resIDDrawIcon, notificationChannel);
        notificationManager.notify(id, notification);
    }

    public static Notification createNotification(Context context, NotificationManager notificationManager, Class<? extends Activity> activityPassClass, int id,
                                                  String subject, String bodyMessage, boolean onlyAlertOnce, int resIDDrawIcon, String[] notificationChannel) {

        // notificationChannel[0] is the channel id and [1] is the display name. Both must be
        // non-empty when the channel doesn't exist yet on Oreo+.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, notificationChannel[0]);

        // The channel is set up before build, so on Oreo+ the notification is posted into an
        // existing channel.
        setNotificationChannel(notificationManager, notificationChannel, onlyAlertOnce);

        if (!TextUtils.isEmpty(subject)) {
            notificationBuilder.setContentTitle(subject);
        }
        if (!TextUtils.isEmpty(bodyMessage)) {
            notificationBuilder.setContentText(bodyMessage);
        }
        // Tapping the notification dismisses it.
        notificationBuilder.setAutoCancel(true);

        // Non-positive icon ids are skipped and no small icon is set.
        if (resIDDrawIcon > 0) {
            notificationBuilder.setSmallIcon(resIDDrawIcon);
        }
        // When onlyAlertOnce is false, the default sound, vibration and lights are switched on;
        // when it is true they are left off.
        if (!onlyAlertOnce) {
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
            notificationBuilder.setOnlyAlertOnce(true);
        }
        Intent notifyIntent = new Intent(context, activityPassClass);
        // id doubles as the PendingIntent request code, so each notification id gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT updates one that already exists for the same id and
        // activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(pendingIntent);

        return notificationBuilder.build();
    }

    /**
     * On Oreo+ returns the existing channel for notificationChannel[0], or creates it with HIGH
     * importance (LOW when onlyAlertOnce) and public lock-screen visibility. Importance applies
     * only at creation, and an existing channel keeps its settings. Below Oreo the result is null.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel setNotificationChannel(NotificationManager notificationManager, String[] notificationChannel, boolean onlyAlertOnce) {
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            if (onlyAlertOnce) {
                importance = NotificationManager.IMPORTANCE_LOW;
            }
            channel = notificationManager.getNotificationChannel(notificationChannel[0]);
            if (channel == null) {
                // Creating a channel needs both a non-empty id and a non-empty name; otherwise
                // IllegalArgumentException propagates to the caller.
                if ((TextUtils.isEmpty(notificationChannel[0])) || TextUtils.isEmpty(notificationChannel[1])) {
                    throw new IllegalArgumentException("Channel id or name is invalid!");
                }
                channel = new NotificationChannel(notificationChannel[0], notificationChannel[1], importance);

                channel.setLightColor(Color.GREEN);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                notificationManager.createNotificationChannel(channel);
            }
        }
        return channel;
    }

    /**
     * Task
     *
     * @param task
     */
    public static void executeTaskVoid(AsyncTask<Void, Void, Void> task) {
        // From Honeycomb, tasks run on THREAD_POOL_EXECUTOR, so they run in parallel instead of
        // queueing on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            task.execute(new Void[0]);
        }
    }

    public static void executeTaskVoidThrowable(AsyncTask<Void, Void, Throwable> task) {
        // Makes the same executor choice for tasks that return a Throwable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            task.execute(new Void[0]);
        }
    }

    /**
     * A non-static inner class, so each instance needs an enclosing UtilSystemAndroid object.
     * executeTask applies the same parallel-executor rule as the static helpers.
     */
    public abstract class MyAsyncTask<T, V, Q> extends AsyncTask<T, V, Q> {
        public void executeTask(T... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                execute(params);
            }
        }
    }

    public static String getAppName(Context context, String packageName) {
        // Returns the app's display label, or an empty string if the package can't be found.
        String appName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            appName = context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return appName;
    }

    public static boolean openUrlFromAmazonStore(Context context, String title, String idProject) {
        // Builds the store link by appending idProject to the store's query URL, then opens it
        // through openUrl.
        return openUrl(context, title, "http://www.amazon.com/gp/mas/dl/android?p=" + idProject);
    }

    public static boolean openUrlFromGooglePlay(Context context, String title, String idProject) {
        // Appends idProject as the id parameter of the Play Store details link and opens it
        // through openUrl.
        return openUrl(context, title, "https://play.google.com/store/apps/details?id=" + idProject);
    }

    public static boolean openUrl(Context context, String title, String url) {

        boolean result = false;

        try {
            // Opens url through a chooser titled title, in a new task. Returns true once the
            // activity has started; if parsing or starting throws, the error goes to
            // UtilString.stackToString and false is returned.
            Uri webpage = Uri.parse(url);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(webpage);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent intentChooser = Intent.createChooser(intent, title);
            context.startActivity(intentChooser);

            result = true;
        } catch (Throwable e) {
            UtilString.stackToString("openUrl", e);
        }

        return result;
    }

    /**
     * Get the first install time
     *
     * @param context
     * @return
     */
    public static long getAppFirstInstallTimeMillis(Context context) {
        long result = 0;
        try {
            // After Froyo firstInstallTime is used; earlier versions use the APK file's
            // modification time, and both are epoch milliseconds. Any failure returns 0.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
                result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            } else {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                String appFile = appInfo.sourceDir;
                result = new File(appFile).lastModified(); // Epoch Time
            }
        } catch (Throwable e) {
            result = 0;
        }
        return result;
    }

    public static boolean isScreenSmall(Context context) {
        return isScreen(context, Configuration.SCREENLAYOUT_SIZE_SMALL);
    }

    public static boolean isScreenNormal(Context context) {
        return isScreen(context, Configuration.SCREENLAYOUT_SIZE_NORMAL);
    }

    public static boolean isScreenLarge(Context context) {
        return isScreen(context, Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    public static boolean isScreenXLarge(Context context) {
        return isScreen(context, Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    private static boolean isScreen(Context context, int size) {
        boolean result = false;
        // screenLayout packs several fields. Masking with SCREENLAYOUT_SIZE_MASK keeps only the
        // size bucket, which must equal size exactly, so a large screen isn't also reported as
        // normal.
        int screenSize = ((context.getResources().getConfiguration().screenLayout) & Configuration.SCREENLAYOUT_SIZE_MASK);
        result = screenSize == size;
        return result;
    }

    public static boolean sendPendingIntent(Context context, Intent intent) {
        boolean result = false;
        // Wraps intent in an activity PendingIntent with the fixed request code 1 and sends it.
        // With FLAG_UPDATE_CURRENT, calls with matching intents share one PendingIntent whose
        // extras are replaced; a cancelled one gives false.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
            result = true;
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public static boolean hasHardwareButtons(Context context) {
        boolean result = false;
        // Checks only for a permanent menu key; below Ice Cream Sandwich the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ViewConfiguration config = ViewConfiguration.get(context);
            result = config.hasPermanentMenuKey();
        }
        return result;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        try {
            // From KitKat Watch isInteractive replaces isScreenOn. Any exception is logged and
            // treated as the screen being off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                return powerManager.isInteractive();
            } else {
                return powerManager.isScreenOn();
            }
        } catch (Throwable e) {
            Log.e(TAG, "isScreenOn: ", e);
        }
        return false;
    }

    /**
     * Посылает широковещательное сообщение, для Android версии Oreo и выше посылается броадкаст
     * только внутри своего процесса через LocalBroadcastManager.
     *
     * @param context Контекст
     * @param intent  Интент
     */
    public static void sendBroadcast(Context context, Intent intent) {
        // On Oreo+ broadcasts stay inside the process, so only receivers registered through
        // registerBroadcastReceiver get them. Earlier versions send a system broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            context.sendBroadcast(intent);
        }
    }

    /**
     * Метод регистрации приемника широковещательных сообщений.
     * Для Android версии Oreo и выше приемник будет зарегистрирован
     * только для текущего процесса через LocalBroadcastManager.
     *
     * @param context
     * @param receiver
     * @param intentFilter
     * @return
     */
    public static Intent registerBroadcastReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
        // On Oreo+ local registration returns no sticky intent, so the result is null. Earlier
        // versions return what Context.registerReceiver returns, the current sticky intent if
        // there is one.
        Intent result = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
            result = null;
        } else {
            result = context.registerReceiver(receiver, intentFilter);
        }
        return result;
    }

    /**
     * Метод для отключения приемника широковещательных сообщений.
     *
     * @param context  Контекст
     * @param receiver приемник.
     */
    public static void unregisterBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        // Must mirror registerBroadcastReceiver, because the version decides which registry the
        // receiver is removed from.
        if (receiver == null) {
            Log.w(TAG, "unregisterBroadcastReceiver: receiver is NULL!");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } else {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * Отправить широковещательное сообщение
     *
     * @param context     Контекст
     * @param intent
     * @param actionIntent Тип отправляемого сообщения.
     */
    public static void sendExplicitBroadcast(Context context, Intent intent, String actionIntent) {
        // Targets this app's own receiver: addClassName picks the receiver and limits the package,
        // then the action is set. On every version the broadcast goes through Context, not
        // LocalBroadcastManager.
        UtilSystemAndroid.addClassName(context, intent, actionIntent);
        intent.setAction(actionIntent);
        context.sendBroadcast(intent);
    }

    /**
     * Returns the full stack trace of e as text.
     */
    public static String stackTraceToString(Throwable e) {
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

    public static void printIntent(String TAG, Intent intent) {
        // The TAG parameter shadows the class field, so logs go under the caller's tag; extras are
        // printed only when present.
        Log.d(TAG, "========= " + TAG + "=========");
        Log.d(TAG, "printIntent");
        Log.d(TAG, "ACTION=" + intent.getAction());
        Log.d(TAG, "DATA:" + intent.getDataString());
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            printBundle(TAG, bundle);
        }
    }

    public static void printBundle(String TAG, Bundle bundle) {
        Log.d(TAG, "printBundle");
        // Logs each extra as its key, its value and the value's class; null values print as null.
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            Object value = bundle.get(key);
            Log.d(TAG, "EXTRA:" + String.format("%s %s (%s)", key,
                    value == null ? "null" : value.toString(),
                    value == null ? "null" : value.getClass().getName()));
        }
    }

    public static void addClassName(Context context, Intent intent, String actionIntent) {
        // Scans this app's manifest receivers and sets the intent's component to each one whose
        // taskAffinity equals actionIntent, so the last match wins. The package is then set to
        // this app whether or not a match was found.
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
            ActivityInfo[] receivers = packageInfo.receivers;
            if (receivers != null) {
                for (ActivityInfo activityInfo : receivers) {
                    // A receiver without a taskAffinity throws here. The catch logs it and the
                    // scan stops, keeping any component already set.
                    if (activityInfo.taskAffinity.equals(actionIntent)) {
                        intent.setClassName(activityInfo.packageName, activityInfo.name);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.setPackage(context.getPackageName());
    }

    public static boolean isNotificationPolicyAccessGranted(Context context) {
        boolean granted = false;
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below Marshmallow there is no notification policy access to grant, so the result is
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            granted = notificationManager.isNotificationPolicyAccessGranted();
        } else {
            granted = true;
        }
        return granted;
    }
}
