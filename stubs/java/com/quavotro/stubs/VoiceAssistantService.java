/*
 * Stand-in for the voice assistant, another app that the speech client binds: an
 * ISpeechService.Stub that keeps a speaker's and a recognizer's state and reports through the
 * receivers it was given. The phrases that its microphone would hear are fed in with hear().
 * install() puts the assistant's package and service into Robolectric (the host's part).
 */
package com.quavotro.stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.provider.Settings;

import com.quavotro.lib.speech.remote.aidl.ISpeechService;
import com.quavotro.lib.speech.remote.core.RemoteUtils;
import com.quavotro.lib.speech.remote.core.RemoteUtils.RemoteMethod;

import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

public class VoiceAssistantService extends ISpeechService.Stub {

    private final Context context;
    private ResultReceiver receiverSpeaker, receiverRecognizer;
    private boolean speakerRunning, recognizerRunning, recognizerPaused;
    private String searchName;

    public VoiceAssistantService(Context context) {
        this.context = context;
    }

    public static VoiceAssistantService install(Application app) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = RemoteUtils.PACKAGE_NAME_VOICE_ASSISTANT;
        info.setLongVersionCode(RemoteUtils.MIN_VERSION_CODE_VOICE_ASSISTANT);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        pm.installPackage(info);
        ComponentName component = new ComponentName(RemoteUtils.PACKAGE_NAME_VOICE_ASSISTANT, RemoteUtils.SERVICE_NAME);
        pm.addServiceIfNotPresent(component);
        pm.addIntentFilterForService(component, new IntentFilter(RemoteUtils.ACTION_VOICE_ASSISTANT_PICK));
        VoiceAssistantService service = new VoiceAssistantService(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(RemoteUtils.getIntentService(), component, service);
        return service;
    }

    private static void send(ResultReceiver receiver, RemoteMethod method, String value) {
        if (receiver != null) receiver.send(RemoteUtils.RESULT_OK, RemoteUtils.createBundle(method, value));
    }

    /** A phrase heard by the microphone: a result while the recognizer listens. */
    public void hear(String phrase) {
        if (recognizerRunning && !recognizerPaused) send(receiverRecognizer, RemoteMethod.onRecognitionResult, phrase);
    }

    @Override
    public void startActivity(boolean permissions) { }

    @Override
    public boolean hasPermissions() {
        return true;
    }

    @Override
    public void setResultReceiverRecognizer(ResultReceiver receiver) {
        receiverRecognizer = receiver;
    }

    @Override
    public void startRecognizer(String name, int dictType, String filePath) {
        recognizerRunning = true;
        recognizerPaused = false;
        searchName = name;
        send(receiverRecognizer, RemoteMethod.onRecognitionStarted, name);
    }

    @Override
    public String getCurrentSearchName() {
        return searchName;
    }

    @Override
    public void switchSearch(String name) throws RemoteException {
        searchName = name;
        send(receiverRecognizer, RemoteMethod.onRecognitionSwitch, name);
    }

    @Override
    public void resumeRecognizer(String name) {
        recognizerPaused = false;
        searchName = name;
    }

    @Override
    public boolean isRecognizerRunning() {
        return recognizerRunning;
    }

    @Override
    public boolean isRecognizerPaused() {
        return recognizerPaused;
    }

    @Override
    public void pauseRecognizer() {
        recognizerPaused = true;
    }

    @Override
    public void destroyRecognizer() {
        recognizerRunning = false;
        send(receiverRecognizer, RemoteMethod.onRecognitionFinished, null);
    }

    @Override
    public void setResultReceiverSpeaker(ResultReceiver receiver) {
        receiverSpeaker = receiver;
    }

    @Override
    public void startSpeaker(boolean async) {
        speakerRunning = true;
        send(receiverSpeaker, RemoteMethod.onSpeakerInitiated, null);
    }

    @Override
    public boolean isSpeakerRunning() {
        return speakerRunning;
    }

    /** Talks are spoken at once, so the speaker is never caught talking. */
    @Override
    public boolean isSpeakerTalking() {
        return false;
    }

    @Override
    public void talk(String text, boolean flash) throws RemoteException {
        String id = String.valueOf(text.hashCode());
        send(receiverSpeaker, RemoteMethod.onSpeakerTalkStart, id);
        send(receiverSpeaker, RemoteMethod.onSpeakerTalkDone, id);
    }

    @Override
    public boolean cancelSpeaker() {
        return true;
    }

    @Override
    public void stopSpeaker() {
        speakerRunning = false;
        send(receiverSpeaker, RemoteMethod.onSpeakerFinished, null);
    }

    @Override
    public String getPackageNameDefaultTts() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH);
    }
}
