/*
 * Contract for a speech recognizer: set its listener, initialise it with a name, dictionary type
 * and file path, then switch, pause, resume and destroy searches by name.
 */
package com.quavotro.lib.speech.base;

import android.content.Context;

public interface BaseRecognizer {
    void setListenerRecognizer(RecognizerListener listener);

    void initRecognizer(Context context, String name, int dictType, String filePath);

    String getCurrentSearchName();

    void switchSearch(String name);

    void resumeRecognizer(String searchName);

    boolean isRecognizerRunning();

    boolean isRecognizerPaused();

    void pauseRecognizer();

    void destroyRecognizer();
}
