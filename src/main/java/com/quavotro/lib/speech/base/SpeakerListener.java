/*
 * Implemented by SpeechBaseActivity and called through BaseSpeaker.runListener; the talk start and
 * talk done callbacks get a string identifier of the talk.
 */
package com.quavotro.lib.speech.base;

/**
 * One callback for each speaker method id (7 to 12) of RemoteUtils.RemoteMethod.
 */
public interface SpeakerListener {
    void onSpeakerInitiated();

    void onSpeakerStarted();

    void onSpeakerTalkStart(String stringTalkIdentifier);

    void onSpeakerTalkDone(String stringTalkDoneIdentifier);

    void onSpeakerFinished();

    void onSpeakerError(int errorCode, Object[] errorParams);
}
