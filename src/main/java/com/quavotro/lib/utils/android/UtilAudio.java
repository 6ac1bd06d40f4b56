/*
 * Wraps AudioManager for sound playback, speakerphone routing and stream volume control. playSound
 * can raise the notification and music streams to a given percentage for a short time.
 * startAudioVolume saves the original levels and lifts Do Not Disturb, then stopAudioVolume
 * schedules a restore two seconds later on the supplied Handler. The originalVolume fields,
 * isDoNotDisturb and isDynamicVolumeStarted carry that state between the two calls, so the calls
 * must run as a pair. The setStreamVolume methods take raw stream indices checked against the
 * stream maximum, while the Level methods work in percent.
 */
package com.quavotro.lib.utils.android;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.quavotro.launcher.grandlauncher.sound.SoundSystem;

import java.lang.reflect.Method;
import java.util.HashMap;

public class UtilAudio {
    private static final String TAG = UtilAudio.class.getSimpleName();

    private Context context;
    private Handler handler;
    private AudioManager audioManager;

    /**
     * True from the moment a restore is scheduled until it runs. While it is true,
     * startAudioVolume does nothing and a second stopAudioVolume schedules nothing.
     */
    private boolean isDynamicVolumeStarted;
    /**
     * -1 means no saved level. startAudioVolume saves a level only when the field is -1, so
     * repeated boosts keep the first, pre-boost level, and the delayed restore resets the field to
     * -1.
     */
    private int originalVolumeNotification = -1;
    private int originalVolumeMusic = -1;
    /**
     * Whether Do Not Disturb was on when the boost started; tells the delayed restore to put the
     * saved filter back.
     */
    private boolean isDoNotDisturb;
    // The user's Do Not Disturb filter (priority, alarms or none), put back by the restore
    private int originalInterruptionFilter;
    /**
     * One MediaPlayer per raw resource id, created on first play and reused by later calls with
     * the same id.
     */
    private HashMap<Integer, MediaPlayer> players = new HashMap<>();
    /**
     * Maps string keys to sound resource ids; filled by addSoundResourceId and read by getResId.
     */
    private HashMap<String, Integer> resourcesIds = new HashMap<>();

    public UtilAudio(Context context, Handler handler, AudioManager audioManager) {
        this.context = context;
        this.handler = handler;
        this.audioManager = audioManager;
    }

    /**
     * Builds a new SoundSystem on every call and delegates to it.
     */
    public static void playSoundDefaultNotification(Context context) {
        SoundSystem system = new SoundSystem(context);
        system.playNotification();
    }

    /**
     * Throws Resources.NotFoundException when the key is absent or mapped to zero or a negative
     * id, so a missing registration fails instead of returning 0.
     */
    private int getResId(String soundRes) {
        Integer resId = resourcesIds.get(soundRes);
        if (resId == null || resId <= 0)
            throw new Resources.NotFoundException("Resource for soundRes=" + soundRes + " not found!");

        return resId;
    }

    public void addSoundResourceId(String key, int value) {
        resourcesIds.put(key, value);
    }

    /**
     * The restore is scheduled right after start(), not when playback ends, so the sound plays at
     * the raised level for about two seconds. Returns true once start() returns without throwing;
     * pass -1 to play at the current volume.
     */
    public boolean playSound(int resId, int volumePercent) {
        boolean play = false;
        try {
            Log.d(TAG, "playSoundNotification: " + resId);
            if (volumePercent != -1) {
                startAudioVolume(volumePercent);
            }
            MediaPlayer player = players.get(resId);
            if (player == null) {
                // MediaPlayer.create returns null when the resource cannot be prepared; setLooping
                // then throws and control lands in the catch below, which still schedules the
                // restore.
                player = MediaPlayer.create(context, resId);
                player.setLooping(false);
                players.put(resId, player);
            }
            player.start();
            if (volumePercent != -1) {
                stopAudioVolume();
            }
            play = true;
        } catch (Throwable t) {
            Log.e(TAG, "playSound: ", t);
            // The boost is restored even when the sound could not be played.
            if (volumePercent != -1) {
                stopAudioVolume();
            }
        }
        return play;
    }

    /**
     * Does nothing while a restore is pending. Example: volume 50 with a notification maximum of 7
     * gives calcVolumeIndex(50, 7) = round(3.5) = 4. A volume above 100 produces an index above
     * the maximum, and setStreamVolume then throws IllegalArgumentException.
     */
    public synchronized void startAudioVolume(int volume /*0..100*/) {
        if (!isDynamicVolumeStarted) {

            if (originalVolumeNotification == -1) {
                originalVolumeNotification = getStreamVolumeNotification(false);
            }
            if (originalVolumeMusic == -1) {
                originalVolumeMusic = getStreamVolumeMusic(false);
            }

            isDoNotDisturb = isDoNotDisturb(context);
            if (isDoNotDisturb) {
                //Если включен режим не беспокоить, то его надо выключить.
                originalInterruptionFilter = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getCurrentInterruptionFilter();
                // Passing false switches the filter to INTERRUPTION_FILTER_ALL.
                setDoNotDisturb(context, false);
            }

            // setStreamVolume changes the level only when notification policy access is granted;
            // without that access the boost is skipped with no error.
            setStreamVolumeNotification(calcVolumeIndex(volume, getStreamMaxVolumeNotification()));
            setStreamVolumeMusic(calcVolumeIndex(volume, getStreamMaxVolumeMusic()));
        }
    }

    /**
     * Schedules one restore. Later calls made before it runs are ignored, so the 2000 ms delay
     * counts from the first stop call. The Runnable runs on the Handler's thread, outside this
     * object's lock.
     */
    public synchronized void stopAudioVolume() {
        if (!isDynamicVolumeStarted) {
            isDynamicVolumeStarted = true;

            //Исходные уровни громкости восстанавливаются с задержкой.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cleared first, so the next startAudioVolume can save levels and boost again.
                    isDynamicVolumeStarted = false;
                    if (originalVolumeNotification >= 0) {
                        setStreamVolumeNotification(originalVolumeNotification);
                    }
                    if (originalVolumeMusic >= 0) {
                        setStreamVolumeMusic(originalVolumeMusic);
                    }
                    if (isDoNotDisturb) {
                        isDoNotDisturb = false;
                        //вернем режим не беспокоить
                        try {
                            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setInterruptionFilter(originalInterruptionFilter);
                        } catch (Throwable t) {
                            Log.e(TAG, "stopAudioVolume: ", t);
                        }
                    }
                    // Reset to -1 so the next boost reads fresh original levels.
                    originalVolumeNotification = -1;
                    originalVolumeMusic = -1;
                }
            }, 2000);
        }
    }

    public boolean isRingerModeSilent1() {
        //Режим когда звуки не воспроизводятся (любой режим, кроме RINGER_MODE_NORMAL):
        // RINGER_MODE_SILENT
        // RINGER_MODE_VIBRATE
        //ringer - звонок
        return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Below Android P the result is also OR'ed with the AudioSystem forced-use query, so a speaker
     * route forced by setAudioSpeakerReflections counts as on.
     */
    public boolean isAudioSpeakerPhoneOn() {
        boolean result = audioManager.isSpeakerphoneOn();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            result = result || isAudioSpeakerReflections();
        }
        return result;
    }

    /**
     * Any reflection failure, such as a missing hidden method, is printed and reported as false.
     */
    private boolean isAudioSpeakerReflections() {
        boolean result = false;
        try {
            Class<?> audioSystem = Class.forName("android.media.AudioSystem");
            Method method = audioSystem.getMethod("getForceUse", int.class);
            // 0 - FOR_COMMUNICATION, 1 - FORCE_SPEAKER
            Integer forceUse = (Integer) method.invoke(null, 0);
            result = forceUse == 1;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Switching on also puts the audio mode into MODE_IN_CALL, and switching off returns it to
     * MODE_NORMAL. Below Android P the forced route is set as well.
     */
    public void setAudioSpeaker(boolean on) {
        if (on) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        audioManager.setSpeakerphoneOn(on);
        setAudioSpeakerReflections(on);
        Log.d(TAG, "setAudioSpeaker: setSpeakerphoneOn=" + on);
    }

    private void setAudioSpeakerReflections(boolean on) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return;
        }
        try {
            Class<?> audioSystem = Class.forName("android.media.AudioSystem");
            Method method = audioSystem.getMethod("setForceUse", int.class, int.class);
            // 0 - FOR_COMMUNICATION; 1 - FORCE_SPEAKER, 0 - FORCE_NONE
            method.invoke(null, 0, on ? 1 : 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * @return volume value from 0 to 100  of :
     * AudioManager.STREAM_ALARM, AudioManager.STREAM_DTMF, AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING,
     * AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL
     */
    public int getVolumeLevel(int stream) {
        // Truncates rather than rounds: index 7 of a maximum of 15 gives 46.67, which becomes 46.
        // Returns 50 when no AudioManager was supplied.
        if (audioManager != null) {
            double maxVolume = audioManager.getStreamMaxVolume(stream);
            double volume = audioManager.getStreamVolume(stream);

            return (int) (volume / maxVolume * 100.0);
        }
        return 50;
    }


    /**
     * @param stream      AudioManager.STREAM_ALARM, AudioManager.STREAM_DTMF, AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING,
     *                    AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL
     * @param volumeLevel volume value from 0 to 100
     * @param showVolume  Set to play a sound on volume change
     **/
    public boolean setVolumeLevel(int volumeLevel, int stream, boolean showVolume) {
        // Rounds up: level 1 of a maximum of 15 gives 0.15, which becomes index 1, so any non-zero
        // level is audible. This path calls AudioManager directly, with no range or policy-access
        // check. Failures are logged and return false.
        double maxVolume = audioManager.getStreamMaxVolume(stream);

        double volume = maxVolume * volumeLevel / 100;
        volume = (int) Math.ceil(volume);
        try {
            // FLAG_PLAY_SOUND asks the system to play a feedback sound for the change.
            audioManager.setStreamVolume(stream, (int) volume, showVolume ? AudioManager.FLAG_PLAY_SOUND : 0);
            return true;
        } catch (Throwable t) {
            Log.e(TAG, "setVolumeLevel: level=" + volumeLevel, t);
        }
        return false;
    }


    /**
     * @return volume value from 0 to 100
     */
    public int getVolumeLevelRing() {
        return getVolumeLevel(AudioManager.STREAM_RING);
    }

    public void setVolumeLevelRing(int volumeLevel) {
        setVolumeLevel(volumeLevel, AudioManager.STREAM_RING, false);
    }


    /**
     * @return volume value from 0 to 100
     */
    public int getVolumeLevelMusic() {
        return getVolumeLevel(AudioManager.STREAM_MUSIC);
    }

    public void setVolumeLevelMusic(int volumeLevel) {
        setVolumeLevel(volumeLevel, AudioManager.STREAM_MUSIC, false);
    }

    /**
     * @return volume value from 0 to 100
     */
    public int getVolumeLevelVoiceCall() {
        return getVolumeLevel(AudioManager.STREAM_VOICE_CALL);
    }

    public void setVolumeLevelVoiceCall(int volume) {
        setVolumeLevel(volume, AudioManager.STREAM_VOICE_CALL, false);
    }


    /**
     * Treats any filter other than INTERRUPTION_FILTER_ALL as Do Not Disturb being on. Below
     * Android M it returns false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isDoNotDisturb(Context context) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            result = nm.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;
        }
        return result;
    }

    /**
     * true selects INTERRUPTION_FILTER_NONE and false selects INTERRUPTION_FILTER_ALL. A failure
     * such as a missing policy-access grant is caught, logged and returned as false, and calls
     * below M also return false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean setDoNotDisturb(Context context, boolean value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.setInterruptionFilter(value ? NotificationManager.INTERRUPTION_FILTER_NONE : NotificationManager.INTERRUPTION_FILTER_ALL);
                return true;
            } catch (Throwable t) {
                t.printStackTrace();
                Log.e(TAG, "setDoNotDisturb: " + value, t);
            }
        }
        return false;
    }


    /*
     ---------------------------------Поток рингтона---------------------------------
     */

    /**
     * @return уровен звука для потока рингтона в % или оригинале
     */
    public int getStreamVolumeRing(boolean isPercentage) {
        // With isPercentage the raw index goes through calcVolumePercentage; for example, 5 of 7
        // gives 71.
        int value = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        if (isPercentage) {
            value = calcVolumePercentage(value, getStreamMaxVolumeRing());
        }
        return value;
    }

    public int getStreamMaxVolumeRing() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    }

    /**
     * @param valueOriginal от 0 до getStreamMaxVolumeRing()
     */
    public void setStreamVolumeRing(int valueOriginal) {
        setStreamVolume(AudioManager.STREAM_RING, valueOriginal, 0);
    }


    /*
     ---------------------------------Поток уведомлений---------------------------------
     */

    /**
     * @return уровен звука для потока уведомлений в % или оригинале
     */
    public int getStreamVolumeNotification(boolean isPercentage) {
        int value = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        if (isPercentage) {
            value = calcVolumePercentage(value, getStreamMaxVolumeNotification());
        }
        return value;
    }


    public int getStreamMaxVolumeNotification() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
    }

    /**
     * @param valueOriginal от 0 до getStreamMaxVolumeNotification()
     */
    public void setStreamVolumeNotification(int valueOriginal) {
        setStreamVolume(AudioManager.STREAM_NOTIFICATION, valueOriginal, 0);
    }


    /*
    -----------------------------------------Поток Музыки-----------------------------------------
    */
    public int getStreamVolumeMusic(boolean isPercentage) {
        int value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (isPercentage) {
            value = calcVolumePercentage(value, getStreamMaxVolumeMusic());
        }
        return value;
    }

    public int getStreamMaxVolumeMusic() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * @param valueOriginal от 0 до getStreamMaxVolumeMusic(). Должен быть <=streamMaxVolume
     */
    public void setStreamVolumeMusic(int valueOriginal) {
        Log.d(TAG, "setStreamVolumeMusic: " + valueOriginal);
        setStreamVolume(AudioManager.STREAM_MUSIC, valueOriginal, 0);
    }

    /**
     * @param streamType один из AudioManager.STREAM_*
     */
    public void setStreamVolume(int streamType, int index, int flags) {
        // The index is validated against the stream maximum first, so an out-of-range value throws
        // even when the change would later be skipped.
        int streamMaxVolume = audioManager.getStreamMaxVolume(streamType);
        if (index < 0 || index > streamMaxVolume) {
            throw new IllegalArgumentException("Invalid volume index: " + index + ", type:" + streamType);
        }
        // A fixed-volume device is only logged; the change is still attempted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && audioManager.isVolumeFixed()) {
            Log.w(TAG, "setStreamVolume: isVolumeFixed!");
        }

        // Without notification policy access the change is dropped, with no exception or return
        // value to signal it.
        if (UtilSystemAndroid.isNotificationPolicyAccessGranted(context)) {
            audioManager.setStreamVolume(streamType, index, flags);
        }
    }

    /**
     * @return возвращает процент(0..100) переданного значения(real) от общего значения(all) для потока.
     */
    public static int calcVolumePercentage(int real, int all) {
        // A maximum of 0 divides by zero in float arithmetic; Math.round turns the NaN from 0/0
        // into 0 and positive infinity into Integer.MAX_VALUE.
        return Math.round(real / (float) all * 100f);
    }

    /**
     * @return возвращает значение для потока в зависимости от процента(actual) от общего значения(all) для потока.
     */
    public static int calcVolumeIndex(int actual, int all) {
        // The inverse of calcVolumePercentage: 71 percent of 7 gives round(4.97) = 5, which
        // recovers the index from the example above.
        return Math.round((float) actual * all * 0.01f);
    }

}
