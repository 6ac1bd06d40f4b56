/*
 * Adds optional speech output to BaseActivity. onCreate binds to the voice assistant's speech
 * service only when the service exists and the assistant is not older than the minimum version.
 * onServiceConnected then builds the RemoteSpeaker, links it both ways with the
 * SpeechServiceReceiver and starts it. Until that callback, or after a disconnect, speaker is null
 * and toast only shows text; onDestroy unbinds when bound. The SpeakerListener callbacks are empty
 * hooks for subclasses.
 */
package com.quavotro.launcher.grandlauncher;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.quavotro.lib.speech.base.SpeakerListener;
import com.quavotro.lib.speech.remote.aidl.ISpeechService;
import com.quavotro.lib.speech.remote.core.RemoteSpeaker;
import com.quavotro.lib.speech.remote.core.RemoteUtils;
import com.quavotro.lib.speech.remote.core.SpeechServiceReceiver;
import com.quavotro.lib.utils.android.UtilSystemAndroid;

/**
 * Speaks through the voice assistant when it is installed: binds its speech service and has the
 * speaker talk every toast. The assistant reports a talk's end with the text's hash code.
 */
public class SpeechBaseActivity extends BaseActivity implements SpeakerListener {

    protected RemoteSpeaker speaker;
    private SpeechServiceReceiver receiverSpeaker;
    /**
     * True only when bindService succeeded, so onDestroy never unbinds a connection that was not
     * made.
     */
    private boolean isBound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            speaker = new RemoteSpeaker(ISpeechService.Stub.asInterface(binder));
            speaker.setListenerSpeaker(SpeechBaseActivity.this);
            // The receiver and the speaker must know each other: results from the service arrive
            // on the receiver, which passes them to this speaker's runSpeakerResult.
            receiverSpeaker.setSpeaker(speaker);
            speaker.setReceiverSpeaker(receiverSpeaker);
            speaker.startSpeaker(SpeechBaseActivity.this, true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            speaker = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RemoteUtils.isServiceExists(this)
                && !UtilSystemAndroid.isAppOld(this, RemoteUtils.PACKAGE_NAME_VOICE_ASSISTANT, RemoteUtils.MIN_VERSION_CODE_VOICE_ASSISTANT)) {
            // Results are delivered on the main thread, so listener callbacks may touch views.
            receiverSpeaker = new SpeechServiceReceiver(new Handler(Looper.getMainLooper()));
            isBound = RemoteUtils.bindService(this, connection, receiverSpeaker, null);
        }
    }

    @Override
    protected void onDestroy() {
        if (isBound) unbindService(connection);
        isBound = false;
        speaker = null;
        super.onDestroy();
    }

    @Override
    public void toast(String text, boolean isLong) {
        super.toast(text, isLong);
        // Runs only while connected, and the shown text itself is passed, so what is spoken
        // matches the toast.
        if (speaker != null) speaker.talk(text);
    }

    @Override
    public void onSpeakerInitiated() { }

    @Override
    public void onSpeakerStarted() { }

    @Override
    public void onSpeakerTalkStart(String stringTalkIdentifier) { }

    @Override
    public void onSpeakerTalkDone(String stringTalkDoneIdentifier) { }

    @Override
    public void onSpeakerFinished() { }

    @Override
    public void onSpeakerError(int errorCode, Object[] errorParams) { }
}
