package com.quavotro.lib.speech.remote.core;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.quavotro.lib.speech.base.BaseRecognizer;
import com.quavotro.lib.speech.base.RecognizerListener;
import com.quavotro.lib.speech.remote.aidl.ISpeechService;

/**
 * Forwards BaseRecognizer calls to the remote ISpeechService. A RemoteException is printed and,
 * when a listener is set, passed to it as ERROR_REMOTE.
 */
public class RemoteRecognizer implements BaseRecognizer {

    private ISpeechService mSpeechService;

    /** Listener for the Recognition. null by default */
    private RecognizerListener mListenerRecognition;
	
	public RemoteRecognizer(ISpeechService service){
		mSpeechService = service;
	}
	/**
	 * Start the permission activity
	 */
	public void showDialogPermissions(){
		try {
			// Permission failures here are only printed; the listener is not told.
			mSpeechService.startActivity(true);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true if all permissions granted.
	 */
	public boolean hasPermissions(){
		try {
			return mSpeechService.hasPermissions();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Reached only after a RemoteException, so false can also mean the service could not be
		// asked.
		return false;
	}

	@Override
	public void setListenerRecognizer(RecognizerListener listener) {
		mListenerRecognition = listener;
	}
    
    /**
     * Set ResultReceiver for receive result from service to client.
     * @param resultReceiver
     */
	public void setReceiverRecognizer(SpeechServiceReceiver resultReceiver) {
		try{
			mSpeechService.setResultReceiverRecognizer(resultReceiver);
		}catch(RemoteException e){
			e.printStackTrace();
			// runError does nothing when no listener has been set yet.
			runError(RemoteUtils.ERROR_REMOTE, new Object[]{e});
		}
	}

    /**
     * Start the recognizer in the service with the given search name, dictionary type and file.
     *
     * @param context
     * @param name
     * @param dictType
     * @param filePath
     */
	@Override
	public void initRecognizer(Context context, String name, int dictType, String filePath) {
		try{
			mSpeechService.startRecognizer(name, dictType, filePath);
		}catch(RemoteException e){
			e.printStackTrace();
			runError(RemoteUtils.ERROR_REMOTE, new Object[]{e});
		}
	}

    /**
     * Get the recognizer current search name in service.
     * @return The current search name stored in service.
     */
    @Override
    public String getCurrentSearchName(){
        // Stays null when the remote call fails.
        String searchName = null;
        try{
            searchName = mSpeechService.getCurrentSearchName();
        }catch(RemoteException e){
            e.printStackTrace();
            runError(RemoteUtils.ERROR_REMOTE, new Object[]{e});
        }
        return searchName;
    }

	/**
	 * Switch to a search mode by name
	 * @param name
	 */
	@Override
	public void switchSearch(String name){
		try{
			mSpeechService.switchSearch(name);
		}catch(RemoteException e){
			e.printStackTrace();
			runError(RemoteUtils.ERROR_REMOTE, new Object[]{e});
		}
	}
	
	@Override
	public void resumeRecognizer(String searchName) {
		try{
			// A null service turns this call into a no-op.
			if (mSpeechService != null)
				mSpeechService.resumeRecognizer(searchName);
		}catch(RemoteException e){
			e.printStackTrace();
			// The search name goes along as the second error parameter so the listener can tell
			// which resume failed.
			runError(RemoteUtils.ERROR_REMOTE, new Object[]{e, searchName});
		}
	}

	@Override
	public boolean isRecognizerRunning() {
		try{
			// With a null service this returns false without any remote call.
			return (mSpeechService != null && mSpeechService.isRecognizerRunning());
		}catch(RemoteException e){
			e.printStackTrace();
			runError(RemoteUtils.ERROR_REMOTE, new Object[]{e});
		}
		return false;
	}

	@Override
	public boolean isRecognizerPaused() {
		try{
			return (mSpeechService != null && mSpeechService.isRecognizerPaused());
		}catch(RemoteException e){
			e.printStackTrace();
			runError(RemoteUtils.ERROR_REMOTE, new Object[]{e});
		}
		return false;
	}


	@Override
	public void pauseRecognizer() {
		try{
			if (mSpeechService != null)
				mSpeechService.pauseRecognizer();
		}catch(RemoteException e){
			e.printStackTrace();
			runError(RemoteUtils.ERROR_REMOTE, new Object[]{e});
		}
	}
	
	@Override
	public void destroyRecognizer(){
		try{
			if (mSpeechService != null)
				mSpeechService.destroyRecognizer();
		}catch(RemoteException e){
			e.printStackTrace();
			runError(RemoteUtils.ERROR_REMOTE, new Object[]{e});
		}
	}

	/**
	 * Run result method from service calling RecognizerListener methods
	 * @param resultCode result code to check if there es any result or not
	 * @param resultData resul data to get methodID and method value
	 */
	public void runRecognizerResult(int resultCode, Bundle resultData){
		// If every thing works fine
		if(resultCode == RemoteUtils.RESULT_OK){

			// Get methodID and it's value
			int methodID = resultData.getInt(RemoteUtils.EXTRA_ID);
			
			// If Listener not exist, return
			if (this.mListenerRecognition == null){
				return;
			}
			
			// Get RemoteMethod value
			final String value = resultData.getString(RemoteUtils.EXTRA_VALUE);
			
			// Check methodID
			RemoteUtils.RemoteMethod methodName = RemoteUtils.RemoteMethod.getById(methodID);

			// Speaker ids 7 to 12 fall through to the default branch and are ignored here.
			switch (methodName) {
				case onRecognitionStarted:
					// Call onRecognitionStarted method
					this.mListenerRecognition.onRecognitionStarted();
					break;
				
				case onRecognitionFinished:
					// Call onRecognitionFinished method
					this.mListenerRecognition.onRecognitionFinished();
					break;
				case onRecognitionSwitch:
					// Call onRecognitionSwitch method
					this.mListenerRecognition.onRecognitionSwitch(value);
					break;
					
				case onRecognitionPartialResult:
					// Call onRecognitionPartialResult method
					this.mListenerRecognition.onRecognitionPartialResult(value);
					break;
					
				case onRecognitionResult:
					// Call onRecognitionResult method
					this.mListenerRecognition.onRecognitionResult(value);
					break;
					
				case onRecognitionTimeout:
					// Call onRecognitionTimeout method
					this.mListenerRecognition.onRecognitionTimeout();
					break;
					
				// The value for this id must be a decimal integer string; Integer.parseInt throws
				// NumberFormatException otherwise.
				case onRecognitionError:
					// Get error code
					int errorCode = Integer.parseInt(value);
					
					// Call onRecognitionError method
					this.mListenerRecognition.onRecognitionError(errorCode, null);
					break;
					
				default:
					break;
			}
			
		}else{
			// Any code other than RESULT_OK, e.g. RESULT_FAIL (0), is reported as ERROR_REMOTE
			// with no parameters.
			runError(RemoteUtils.ERROR_REMOTE, null);
		}
	}
	
	/**
	 * Run onRecognitionError if there is an error
	 * @param errorCode
	 */
	protected void runError(int errorCode, Object[] errorParams){
		if (this.mListenerRecognition != null)
			this.mListenerRecognition.onRecognitionError(errorCode, errorParams);
	}

}
