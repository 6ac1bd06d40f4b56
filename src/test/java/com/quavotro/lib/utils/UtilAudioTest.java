/*
 * Tests UtilAudio with a main-looper handler and the shadow AudioManager. A volume boost raises
 * music to the maximum and lifts Do Not Disturb, then puts both back exactly 2000 ms after it
 * stops, even when the sound can't play. It also checks speakerphone mode and the conversions
 * between volume percent and stream index.
 */
package com.quavotro.lib.utils;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.quavotro.lib.utils.android.UtilAudio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilAudioTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final UtilAudio audio = new UtilAudio(app, new Handler(Looper.getMainLooper()), am);

    @Test
    public void boostIsRestoredTwoSecondsLaterWithDoNotDisturb() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Changing the interruption filter needs notification policy access, so access is granted
        // first.
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 2, 0);
        nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        assertTrue(UtilAudio.isDoNotDisturb(app));

        audio.startAudioVolume(100);
        // Stopping doesn't restore at once; it schedules the restore on the handler.
        audio.stopAudioVolume();
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(UtilAudio.isDoNotDisturb(app));
        // At 1999 ms the boost is still in force; one more millisecond reaches 2000 and restores
        // music, notification volume and the filter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, nm.getCurrentInterruptionFilter());

        // A sound that can't be played still gets its boost restored.
        assertFalse(audio.playSound(0x7f0fffff, 100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, nm.getCurrentInterruptionFilter());
    }

    @Test
    public void speakerAndVolumesInPercentAndSteps() {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        audio.setAudioSpeaker(true);
        assertTrue(audio.isAudioSpeakerPhoneOn());
        // Turning the speaker on also switches the audio mode to in-call.
        assertEquals(AudioManager.MODE_IN_CALL, am.getMode());
        audio.setAudioSpeaker(false);
        assertFalse(audio.isAudioSpeakerPhoneOn());

        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setVolumeLevelMusic(50);
        // This rounds up: with a maximum of 15, 50% is 7.5 and becomes index 8.
        assertEquals((int) Math.ceil(max * 50 / 100.0), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolumeMusic(UtilAudio.calcVolumeIndex(100, max));
        // The index for 100% is the maximum, which reads back as 100 when asked for in percent.
        assertEquals(100, audio.getStreamVolumeMusic(true));
        assertThrows(IllegalArgumentException.class, () -> audio.setStreamVolumeMusic(max + 1));
        // 7 of 15 is 46.7%, expected as 47; the reverse, 50% of 15, gives 7.5 and index 8.
        assertEquals(47, UtilAudio.calcVolumePercentage(7, 15));
        assertEquals(8, UtilAudio.calcVolumeIndex(50, 15));
    }

    @Test
    public void playsTheDefaultNotificationSound() {
        UtilAudio.playSoundDefaultNotification(app);
        // Resource id 0 is never valid, so nothing plays.
        assertFalse(audio.playSound(0, -1));
    }
}
