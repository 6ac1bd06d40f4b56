/*
 * Drives RemoteSpeaker and RemoteRecognizer against the VoiceAssistantService stub. The stub is
 * either bound through RemoteUtils as an app binds it, or handed over directly when no binding is
 * needed. Each listener turns its callbacks into short strings in heard, and each test compares
 * that list with an exact expected sequence. The wiring follows one order: create the
 * SpeechServiceReceiver, bind, link receiver and client both ways, set a listener, then start.
 * When no listener is set, the speaker's results arrive as broadcasts instead.
 */
package com.quavotro.lib.speech;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;

import com.quavotro.lib.speech.base.BaseSpeaker;
import com.quavotro.lib.speech.base.RecognizerListener;
import com.quavotro.lib.speech.base.SpeakerListener;
import com.quavotro.lib.speech.remote.aidl.ISpeechService;
import com.quavotro.lib.speech.remote.core.RemoteRecognizer;
import com.quavotro.lib.speech.remote.core.RemoteSpeaker;
import com.quavotro.lib.speech.remote.core.RemoteUtils;
import com.quavotro.lib.speech.remote.core.SpeechServiceReceiver;
import com.quavotro.lib.utils.android.UtilSystemAndroid;
import com.quavotro.stubs.VoiceAssistantService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteSpeechTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both listeners share this list and both record plain started and finished, so each test uses
     * only one of them.
     */
    private final List<String> heard = new ArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final SpeakerListener speakerListener = new SpeakerListener() {
        public void onSpeakerInitiated() { heard.add("initiated"); }
        public void onSpeakerStarted() { heard.add("started"); }
        public void onSpeakerTalkStart(String id) { heard.add("talkStart " + id); }
        public void onSpeakerTalkDone(String id) { heard.add("talkDone " + id); }
        public void onSpeakerFinished() { heard.add("finished"); }
        public void onSpeakerError(int code, Object[] params) { heard.add("error " + code); }
    };

    private final RecognizerListener recognizerListener = new RecognizerListener() {
        public void onRecognitionStarted() { heard.add("started"); }
        public void onRecognitionFinished() { heard.add("finished"); }
        public void onRecognitionSwitch(String name) { heard.add("switch " + name); }
        public void onRecognitionPartialResult(String text) { heard.add("partial " + text); }
        public void onRecognitionResult(String text) { heard.add("result " + text); }
        public void onRecognitionTimeout() { heard.add("timeout"); }
        public void onRecognitionError(int code, Object[] params) { heard.add("error " + code); }
    };

    /** Binds the assistant as an app does and returns its service interface. */
    private ISpeechService bind(SpeechServiceReceiver speaker, SpeechServiceReceiver recognizer) {
        // A one-slot array lets the anonymous connection hand the binder back; it stays null if
        // onServiceConnected never runs.
        ISpeechService[] bound = new ISpeechService[1];
        assertTrue(RemoteUtils.bindService(app, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) { bound[0] = ISpeechService.Stub.asInterface(binder); }
            public void onServiceDisconnected(ComponentName name) { }
        }, speaker, recognizer));
        // Robolectric delivers the connection through the main looper, so the binder is only set
        // after idling.
        idle();
        return bound[0];
    }

    @Test
    public void speakerTalksThroughTheAssistant() throws Exception {
        assertFalse(RemoteUtils.isServiceExists(app));
        VoiceAssistantService.install(app);
        assertTrue(RemoteUtils.isServiceExists(app));
        // The service intent is explicit and names the assistant's package and service class.
        assertEquals(new ComponentName(RemoteUtils.PACKAGE_NAME_VOICE_ASSISTANT, RemoteUtils.SERVICE_NAME), RemoteUtils.getIntentService().getComponent());
        // False means the installed stub meets the minimum version code.
        assertFalse(UtilSystemAndroid.isAppOld(app, RemoteUtils.PACKAGE_NAME_VOICE_ASSISTANT, RemoteUtils.MIN_VERSION_CODE_VOICE_ASSISTANT));

        SpeechServiceReceiver receiver = new SpeechServiceReceiver(null);
        RemoteSpeaker speaker = new RemoteSpeaker(bind(receiver, null));
        receiver.setSpeaker(speaker);
        // Both directions are linked before startSpeaker, the order every test here uses.
        speaker.setReceiverSpeaker(receiver);
        speaker.setListenerSpeaker(speakerListener);
        speaker.startSpeaker(app, true);
        speaker.talk("Hello");
        assertTrue(speaker.isRunning());
        speaker.stopSpeaker();
        // A second stop is not ignored: it reports finished again, as the expected list shows.
        speaker.stopSpeaker();
        // An utterance id is the decimal hashCode of the spoken text.
        String id = String.valueOf("Hello".hashCode());
        assertEquals(List.of("initiated", "talkStart " + id, "talkDone " + id, "finished", "finished"), heard);

        // The default engine is read from the secure TTS_DEFAULT_SYNTH setting when asked, even
        // after the speaker has started.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, "com.example.tts");
        assertEquals("com.example.tts", speaker.getPackageNameDefaultTts());
    }

    @Test
    public void speakerWithoutListenerBroadcastsResults() {
        List<Integer> ids = new ArrayList<>();
        UtilSystemAndroid.registerBroadcastReceiver(app, new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { ids.add(intent.getIntExtra(RemoteUtils.EXTRA_ID, -1)); }
        }, new IntentFilter(BaseSpeaker.ACTION_SPEAKER_RESULT));
        VoiceAssistantService.install(app);
        SpeechServiceReceiver receiver = new SpeechServiceReceiver(null);
        RemoteSpeaker speaker = new RemoteSpeaker(bind(receiver, null));
        receiver.setSpeaker(speaker);
        speaker.setReceiverSpeaker(receiver);
        speaker.startSpeaker(app, false);
        // A failed result with no bundle becomes an onSpeakerError broadcast, which follows the
        // onSpeakerInitiated broadcast sent on start.
        speaker.runSpeakerResult(RemoteUtils.RESULT_FAIL, null);
        // The broadcasts are delivered only once the main looper runs.
        idle();
        assertEquals(List.of(RemoteUtils.RemoteMethod.onSpeakerInitiated.getId(), RemoteUtils.RemoteMethod.onSpeakerError.getId()), ids);
    }

    @Test
    public void speakerErrorsReachTheListenerAsRemoteErrors() {
        // There is no binding or receiver here: the speaker calls the stub directly, and the
        // stub's talk throws RemoteException.
        RemoteSpeaker speaker = new RemoteSpeaker(new VoiceAssistantService(app) {
            @Override
            public void talk(String text, boolean flash) throws RemoteException {
                throw new RemoteException("gone");
            }
        });
        speaker.setListenerSpeaker(speakerListener);
        speaker.talk("Hello");
        speaker.runSpeakerResult(RemoteUtils.RESULT_FAIL, null);
        speaker.runSpeakerResult(RemoteUtils.RESULT_OK, RemoteUtils.createBundle(RemoteUtils.RemoteMethod.onSpeakerError, "7"));
        // A thrown RemoteException and a RESULT_FAIL both give code 50; a RESULT_OK bundle that
        // names onSpeakerError passes its own code, 7, through.
        assertEquals(List.of("error 50", "error 50", "error 7"), heard);
    }

    @Test
    public void recognizerStartsSwitchesHearsAndStops() throws Exception {
        VoiceAssistantService.install(app);
        SpeechServiceReceiver receiver = new SpeechServiceReceiver(null);
        // Only the recognizer side is bound; the speaker slot is null.
        ISpeechService service = bind(null, receiver);
        RemoteRecognizer recognizer = new RemoteRecognizer(service);
        receiver.setRecognizer(recognizer);
        recognizer.setReceiverRecognizer(receiver);
        recognizer.setListenerRecognizer(recognizerListener);
        assertTrue(recognizer.hasPermissions());

        // Starting with the menu search reports started, and switching reports the new name, which
        // getCurrentSearchName then returns.
        recognizer.initRecognizer(app, "menu", 0, null);
        recognizer.switchSearch("digits");
        assertEquals("digits", recognizer.getCurrentSearchName());
        ((VoiceAssistantService) service).hear("seven");
        recognizer.pauseRecognizer();
        assertTrue(recognizer.isRecognizerPaused());
        ((VoiceAssistantService) service).hear("ignored");
        // Resuming adds no event; destroying reports finished and leaves the recognizer not
        // running.
        recognizer.resumeRecognizer("menu");
        assertFalse(recognizer.isRecognizerPaused());
        recognizer.destroyRecognizer();
        assertFalse(recognizer.isRecognizerRunning());
        assertEquals(List.of("started", "switch digits", "result seven", "finished"), heard);
    }

    @Test
    public void recognizerErrorsReachTheListener() {
        RemoteRecognizer recognizer = new RemoteRecognizer(new VoiceAssistantService(app) {
            @Override
            public void switchSearch(String name) throws RemoteException {
                throw new RemoteException("gone");
            }
        });
        recognizer.setListenerRecognizer(recognizerListener);
        recognizer.switchSearch("menu");
        recognizer.runRecognizerResult(RemoteUtils.RESULT_FAIL, null);
        recognizer.runRecognizerResult(RemoteUtils.RESULT_OK, RemoteUtils.createBundle(RemoteUtils.RemoteMethod.onRecognitionError, "12"));
        // Same pattern as the speaker: failures give 50, and an error bundle gives its own code.
        assertEquals(List.of("error 50", "error 50", "error 12"), heard);
        // 13 is not the id of any RemoteMethod, so the lookup returns null.
        assertNull(RemoteUtils.RemoteMethod.getById(13));
    }
}
