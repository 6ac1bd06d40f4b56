/*
 * Registers the calls and messages notification channels when the process starts, and holds
 * process-wide static flags that activities update from their resume and pause callbacks.
 */
package com.quavotro.lib.ui;

import android.app.Application;
import android.app.NotificationManager;

import com.quavotro.grandsms.R;
import com.quavotro.lib.utils.android.UtilSystemAndroid;

public class MyApplication extends Application {
    public static final String CHANNEL_ID_CALLS = "channel_id_calls_v1";
    public static final String CHANNEL_ID_MESSAGES = "channel_id_messages_v1";

    /**
     * Set by onActivityResume and cleared by onActivityPause; because the field is static, every
     * part of the process sees the same value.
     */
    public static boolean isActivityVisible;

    public static boolean canRestartMainActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        registerChannels();
    }

    private void registerChannels() {
        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        String nameCalls = getString(R.string.gl_calls);
        String nameMessages = getString(R.string.gl_messages);

        // Each channel is passed as an {id, display name} pair, and the name is read from string
        // resources.
        UtilSystemAndroid.setNotificationChannel(manager, new String[]{CHANNEL_ID_CALLS, nameCalls}, false);
        UtilSystemAndroid.setNotificationChannel(manager, new String[]{CHANNEL_ID_MESSAGES, nameMessages}, false);
    }

    public static void onActivityResume() {
        isActivityVisible = true;
    }

    public static void onActivityPause() {
        isActivityVisible = false;

    }
}
