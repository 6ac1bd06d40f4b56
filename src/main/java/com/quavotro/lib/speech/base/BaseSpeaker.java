/*
 * Shared base of the speakers: subclasses implement start, talk, cancel and stop, while this class
 * routes the outcomes. runListener maps a RemoteUtils.RemoteMethod id to the matching
 * SpeakerListener callback. runError sends an error to the listener or, without one, as an in-app
 * broadcast through sendSpeakerResult. Subclasses must set mListenerSpeaker or mContext for either
 * route to work.
 */
package com.quavotro.lib.speech.base;

import android.content.Context;
import android.content.Intent;

import com.quavotro.lib.speech.remote.core.RemoteUtils;
import com.quavotro.lib.utils.android.UtilSystemAndroid;

public abstract class BaseSpeaker {

    /**
     * The action of the in-app broadcast that carries a speaker result when no listener is set.
     */
    public static final String ACTION_SPEAKER_RESULT = "com.quavotro.intent.action.SPEAKER_RESULT";

    /**
     * Null means results go out as broadcasts instead.
     */
    protected SpeakerListener mListenerSpeaker;
    protected Context mContext;
    protected boolean mAsync;

    public abstract void setListenerSpeaker(SpeakerListener listener);

    public abstract void startSpeaker(Context context, boolean async);

    public abstract boolean isRunning();

    public abstract boolean isTalking();

    public abstract void talk(String text);

    public abstract void talk(String text, boolean flash);

    public abstract boolean cancelSpeaker();

    public abstract void stopSpeaker();

    public abstract String getPackageNameDefaultTts();

    /**
     * The error goes to the listener, or as an onSpeakerError result broadcast without one.
     */
    protected void runError(int errorCode, Object[] errorParams) {
        if (mListenerSpeaker != null) mListenerSpeaker.onSpeakerError(errorCode, errorParams);
        else if (mContext != null)
            sendSpeakerResult(mContext, RemoteUtils.RemoteMethod.onSpeakerError.getId(), String.valueOf(errorCode));
    }

    /**
     * Calls the listener's callback for the method id.
     */
    protected void runListener(SpeakerListener listener, int id, String value) {
        RemoteUtils.RemoteMethod method = RemoteUtils.RemoteMethod.getById(id);
        // Unknown ids are ignored.
        if (method == null) return;
        switch (method) {
            case onSpeakerInitiated:
                listener.onSpeakerInitiated();
                break;
            case onSpeakerStarted:
                listener.onSpeakerStarted();
                break;
            case onSpeakerTalkStart:
                listener.onSpeakerTalkStart(value);
                break;
            case onSpeakerTalkDone:
                listener.onSpeakerTalkDone(value);
                break;
            case onSpeakerFinished:
                listener.onSpeakerFinished();
                break;
            case onSpeakerError:
                // The value must be the decimal error code, as runError sends it, or parseInt
                // throws; params are not carried, so the listener gets null.
                listener.onSpeakerError(Integer.parseInt(value), null);
                break;
            default:
                break;
        }
    }

    /**
     * Hands the result on inside the app as a broadcast with the method id and value.
     */
    protected void sendSpeakerResult(Context context, int id, String value) {
        Intent intent = new Intent(ACTION_SPEAKER_RESULT);
        intent.putExtra(RemoteUtils.EXTRA_ID, id);
        intent.putExtra(RemoteUtils.EXTRA_VALUE, value);
        // Example: error 3 with no listener gives an Intent with the onSpeakerError id and the
        // value "3".
        UtilSystemAndroid.sendBroadcast(context, intent);
    }
}
