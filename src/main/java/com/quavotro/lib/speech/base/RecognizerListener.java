/*
 * Callbacks a recognizer uses to report its start and finish, search switches, partial and final
 * text, timeouts and errors.
 */
package com.quavotro.lib.speech.base;

public interface RecognizerListener {
    void onRecognitionStarted();

    void onRecognitionFinished();

    void onRecognitionSwitch(String searchName);

    void onRecognitionPartialResult(String text);

    void onRecognitionResult(String text);

    void onRecognitionTimeout();

    void onRecognitionError(int errorCode, Object[] errorParams);
}
