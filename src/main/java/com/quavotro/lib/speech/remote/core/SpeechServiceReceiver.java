/*
 * A ResultReceiver that the speech service calls back. onReceiveResult runs on the Handler given
 * at construction and passes every result code and Bundle to the speaker and the recognizer,
 * whichever are set. Set the clients before results arrive, or those results are dropped.
 */
package com.quavotro.lib.speech.remote.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Receives the speech service's results and hands each to its client.
 */
public class SpeechServiceReceiver extends ResultReceiver {

    private RemoteSpeaker speaker;
    private RemoteRecognizer recognizer;

    public SpeechServiceReceiver(Handler handler) {
        super(handler);
    }

    public void setSpeaker(RemoteSpeaker speaker) {
        this.speaker = speaker;
    }

    public void setRecognizer(RemoteRecognizer recognizer) {
        this.recognizer = recognizer;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // No filtering happens here, so each client gets every result.
        if (speaker != null) speaker.runSpeakerResult(resultCode, resultData);
        if (recognizer != null) recognizer.runRecognizerResult(resultCode, resultData);
    }
}
