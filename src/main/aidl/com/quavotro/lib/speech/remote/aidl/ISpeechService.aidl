package com.quavotro.lib.speech.remote.aidl;

import android.os.ResultReceiver;

/** The voice assistant's speech service, as the remote speech client calls it. */
interface ISpeechService {
    void startActivity(boolean permissions);
    boolean hasPermissions();

    void setResultReceiverRecognizer(in ResultReceiver receiver);
    void startRecognizer(String name, int dictType, String filePath);
    String getCurrentSearchName();
    void switchSearch(String name);
    void resumeRecognizer(String searchName);
    boolean isRecognizerRunning();
    boolean isRecognizerPaused();
    void pauseRecognizer();
    void destroyRecognizer();

    void setResultReceiverSpeaker(in ResultReceiver receiver);
    void startSpeaker(boolean async);
    boolean isSpeakerRunning();
    boolean isSpeakerTalking();
    void talk(String text, boolean flash);
    boolean cancelSpeaker();
    void stopSpeaker();
    String getPackageNameDefaultTts();
}
