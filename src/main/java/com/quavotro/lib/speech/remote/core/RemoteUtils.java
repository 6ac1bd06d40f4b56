package com.quavotro.lib.speech.remote.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.quavotro.lib.speech.remote.aidl.ISpeechService;

import java.util.List;

/**
 * Constants and helpers shared by the client and the remote speech service. The action, keys,
 * result codes and method ids must match on both sides.
 */
public final class RemoteUtils {
	//**** Action for intents
	/**
	 * The action to find application for creating a plugin
	 */
	public static final String ACTION_VOICE_ASSISTANT_PICK = "com.quavotro.intent.action.PLUGIN_VOICE_ASSISTANT";
	
	/**
	 * The category for an application for creating a plugin
	 */
	public static final String CATEGORY_VOICE_ASSISTANT = "com.quavotro.intent.category.PLUGIN_VOICE_ASSISTANT";

	//******************* Constants *****************
	/**
	 * Package name of the app we want to use
	 */
	public static final String PACKAGE_NAME_VOICE_ASSISTANT = "com.quavotro.lib.voiceassistant";
	
	/**
	 * Name of the service, who will be controlling speaker and recognizer.
	 */
	public static final String SERVICE_NAME                         = "com.quavotro.lib.speech.service.SpeechService";

	/**
	 * Minimum version code that has SpeechService and implements speaker and recognizer listeners.
	 */
	public static final int 	MIN_VERSION_CODE_VOICE_ASSISTANT 	= 15;
	
	//********* Keys for Bundle in ResultReceiver **************//
	/**
	 * Extra key to get ResultReceiver from/to service
	 */
	public static final String EXTRA_RECEIVER_SPEAKER               = "com.quavotro.intent.extra.result_receiver_speaker";
	
	/**
	 * Extra key to get ResultReceiver from/to service
	 */
	public static final String EXTRA_RECEIVER_RECOGNIZER            = "com.quavotro.intent.extra.result_receiver_recognizer";

	/**
	 * Extra key to send method id to the other side in service
	 */
	public static final String EXTRA_ID                             = "com.quavotro.intent.extra.id";
	
	/**
	 * Extra key to send method value to the other side in service
	 */
	public static final String EXTRA_VALUE                          = "com.quavotro.intent.extra.value";
	
	//********* Results of the method in service **************//
	/**
	 * Fail result. Nothing done.
	 */
	public static final int RESULT_FAIL                             = 0;
	/**
	 * Ok result. Everything run successfully.
	 */
	public static final int RESULT_OK                               = 1;
	
	//*** Coded error *****//
	/**
	 * Remote call failed
	 */
	public static final int ERROR_REMOTE                            = 50;
	/**
	 * Service does not exits
	 */
	public static final int ERROR_SERVICE_NOT_EXISTS                = 51;
	/**
	 * Service connection lost. It will appear if a service disconnected
	 */
	public static final int ERROR_SERVICE_LOST_CONNECTION           = 52;
	/**
	 * Error occur when an old version of remote app is used. 
	 * We need to check the minVersion of the app and service and tell the user to update the app.
	 */
	public static final int ERROR_APP_OLD                           = 53;
	
	/**
	 * Methods called through the ResultReceivers, identified by id.
     */
	public enum RemoteMethod {
		//*** Recognizer and speaker methods. Do not change the ids *****//
		onRecognitionStarted(0),
		onRecognitionFinished(1),
		onRecognitionSwitch(2),
		onRecognitionPartialResult(3),
		onRecognitionResult(4),
		onRecognitionTimeout(5),
		onRecognitionError(6),
		onSpeakerInitiated(7),
		onSpeakerStarted(8),
		onSpeakerTalkStart(9),
		onSpeakerTalkDone(10),
		onSpeakerFinished(11),
		onSpeakerError(12);
		
		/**
		 * Ids travel as plain ints in the result bundle, so both apps must agree on each number.
		 */
		private int mId;
		
		RemoteMethod(int id){
			mId = id;
		}
		
		public int getId(){
			return mId;
		}
		
		/**
		 * Get the RemoteMethod by given id, or null if the id is unknown.
		 * @param id
		 */
		public static RemoteMethod getById(int id){
			// This mirrors the ids declared above. A new constant needs a case here too, or its id
			// resolves to null.
			switch (id) {
			case 0:
				return onRecognitionStarted;
			case 1:
				return onRecognitionFinished;
			case 2:
				return onRecognitionSwitch;
			case 3:
				return onRecognitionPartialResult;
			case 4:
				return onRecognitionResult;
			case 5:
				return onRecognitionTimeout;
			case 6:
				return onRecognitionError;
			case 7:
				return onSpeakerInitiated;
			case 8:
				return onSpeakerStarted;
			case 9:
				return onSpeakerTalkStart;
			case 10:
				return onSpeakerTalkDone;
			case 11:
				return onSpeakerFinished;
			case 12:
				return onSpeakerError;
			}
			// Unknown ids, e.g. 13 or -1, return null.
			return null;
		}
	}
	
	
	/**
	 * Check if app exits with required {@link RemoteUtils#ACTION_VOICE_ASSISTANT_PICK}.
	 * 
	 * @param context
	 * @return true if a matching service is installed, false otherwise
	 */
	public static boolean isServiceExists(Context context) {
	    PackageManager pm = context.getPackageManager();
	    // The query uses the plugin action limited to the voice assistant package. It is true only
	    // when that package declares a service for the action.
	    Intent serviceIntent = new Intent(ACTION_VOICE_ASSISTANT_PICK);
	    serviceIntent.setPackage(PACKAGE_NAME_VOICE_ASSISTANT);
	    List<ResolveInfo> results = pm.queryIntentServices(serviceIntent, PackageManager.GET_SIGNATURES);
	    return (results != null && !results.isEmpty());
	}
	
	/**
	 * Get intent for binding service
	 */
	public static Intent getIntentService(){
		Intent serviceIntent = new Intent();
		// The action is the fully qualified AIDL interface name. The explicit component is needed
		// because Android 5.0 and later reject implicit intents for bindService.
		serviceIntent.setAction(ISpeechService.class.getName());
		serviceIntent.setComponent(new ComponentName(PACKAGE_NAME_VOICE_ASSISTANT, SERVICE_NAME));
		return serviceIntent;
	}
	
	/**
	 * Bind the remote service using ResultReceivers
     * @param context
     * @param serviceConnection
     * @param speakerResult
     * @param recognizerResult
     * @return true if the bind request was accepted
     */
	public static boolean bindService(Context context, ServiceConnection serviceConnection,
                                      SpeechServiceReceiver speakerResult, SpeechServiceReceiver recognizerResult){
		// The receivers go into the bind intent so the service can read them at bind time.
		// BIND_AUTO_CREATE starts the service if it is not running, and false means the bind was
		// not accepted.
		Intent serviceIntent = getIntentService();
		serviceIntent.putExtra(EXTRA_RECEIVER_SPEAKER, speakerResult);
		serviceIntent.putExtra(EXTRA_RECEIVER_RECOGNIZER, recognizerResult);

		// bind remote service
        return context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Create a bundle and add id and value keys into it.
	 * @param method
	 * @param value
	 * @return the bundle with id and value
	 */
	public static Bundle createBundle(RemoteMethod method, String value){
		Bundle resultData = new Bundle();
		// This layout is what runRecognizerResult and runSpeakerResult read. For example,
		// createBundle(onRecognitionResult, "hello") holds id 4 and value "hello".
		resultData.putInt(RemoteUtils.EXTRA_ID, method.getId());
		resultData.putString(RemoteUtils.EXTRA_VALUE, value);
		
		return resultData;
	}
}
