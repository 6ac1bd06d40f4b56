/*
 * Wraps a Context so that the default notification sound can be played on demand.
 */
package com.quavotro.launcher.grandlauncher.sound;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

public class SoundSystem {

    private final Context context;

    public SoundSystem(Context context) {
        this.context = context;
    }

    /**
     * Plays the device's default notification sound.
     */
    public void playNotification() {
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone can return null, in which case the call stays silent; play starts the sound
        // and returns without waiting.
        if (ringtone != null) ringtone.play();
    }
}
