/*
 * Forwards speaker calls over the ISpeechService binder to a speech service, and turns results
 * coming back through runSpeakerResult into callbacks. startSpeaker stores the context and async
 * flag in inherited fields before asking the service to start, so call it before results arrive
 * that have no listener to go to. Remote failures are printed and reported as ERROR_REMOTE through
 * runError rather than thrown. After such a failure, boolean queries return false and
 * getPackageNameDefaultTts returns null.
 */
package com.quavotro.lib.speech.remote.core;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.quavotro.lib.speech.base.BaseSpeaker;
import com.quavotro.lib.speech.base.SpeakerListener;
import com.quavotro.lib.speech.remote.aidl.ISpeechService;

public class RemoteSpeaker extends BaseSpeaker {

	private ISpeechService mSpeechService;
	
	public RemoteSpeaker(ISpeechService service){
		mSpeechService = service;
	}
	
	@Override
	public void setListenerSpeaker(SpeakerListener listener) {
		mListenerSpeaker = listener;
	}

	@Override
	public void startSpeaker(Context context, boolean async) {

		this.mContext = context;
		// Both fields are set before runStartSpeaker, which reads mAsync; mContext is later passed
		// to sendSpeakerResult when no listener is set.
		this.mAsync = async;
		
		runStartSpeaker();
	}
	
	public void setReceiverSpeaker(SpeechServiceReceiver resultReceiver){
		try{
			mSpeechService.setResultReceiverSpeaker(resultReceiver);
		}catch(RemoteException e){
			e.printStackTrace();
			runError(RemoteUtils.ERROR_REMOTE, new Object[]{e});
		}
	}
	
	/**
	 * run startSpeaker method in service 
	 * through ISpeechService interface
	 */
	private void runStartSpeaker(){
		try{
			// Catching Exception rather than only RemoteException means a null mSpeechService also
			// ends up as an ERROR_REMOTE report.
			mSpeechService.startSpeaker(mAsync);
		}catch(Exception e){
			e.printStackTrace();
			runError(RemoteUtils.ERROR_REMOTE, new Object[]{e});
		}
	}

	@Override
	public boolean isRunning() {
		try{
			// The null check short-circuits, so this returns false without a remote call when no
			// service is held.
			return (mSpeechService != null && mSpeechService.isSpeakerRunning());
		}catch(Exception e){
			e.printStackTrace();
			runError(RemoteUtils.ERROR_REMOTE, new Object[]{e});
		}
		return false;
	}

	@Override
	public boolean isTalking() {
		try{
			return (mSpeechService != null && mSpeechService.isSpeakerTalking());
		}catch(Exception e){
			e.printStackTrace();
			runError(RemoteUtils.ERROR_REMOTE, new Object[]{e});
		}
		return false;
	}

	@Override
	public void talk(String text) {
		talk(text, false);
	}

	@Override
	public void talk(String text, boolean flash) {
		try{
			mSpeechService.talk(text, flash);
		}catch(Exception e){
			e.printStackTrace();
			runError(RemoteUtils.ERROR_REMOTE, new Object[]{e});
		}
	}

	@Override
	public boolean cancelSpeaker() {
		try{
			return mSpeechService.cancelSpeaker();
		}catch(Exception e){
			e.printStackTrace();
			runError(RemoteUtils.ERROR_REMOTE, new Object[]{e});
		}
		return false;
	}

	@Override
	public void stopSpeaker(){
		try{
			// When no service is held or it reports not running, no stop request is sent and the
			// finished event is raised locally instead.
			boolean isRunning = (mSpeechService != null && mSpeechService.isSpeakerRunning());
			// If he is not running anymore
			if (!isRunning){
				// Run Finished method manually
				runSpeakerFinished();
				return;
			}

			mSpeechService.stopSpeaker();
		}catch(Exception e){
			e.printStackTrace();
			runError(RemoteUtils.ERROR_REMOTE, new Object[]{e});
		}
	}

	@Override
	public String getPackageNameDefaultTts() {
		try {
			return mSpeechService.getPackageNameDefaultTts();
		} catch (Exception e) {
			e.printStackTrace();
			runError(RemoteUtils.ERROR_REMOTE, new Object[]{e});
		}
		return null;
	}

	public void runSpeakerResult(int resultCode, Bundle resultData){

		// Any other code, such as RESULT_FAIL (0), is reported as ERROR_REMOTE with no params, and
		// the bundle is not read.
		if(resultCode == RemoteUtils.RESULT_OK){

			int methodID = resultData.getInt(RemoteUtils.EXTRA_ID);

			// Get RemoteMethod value
			String methodValue = resultData.getString(RemoteUtils.EXTRA_VALUE);

			// If no listener defined, send it through sendSpeakerResult
			if (this.mListenerSpeaker == null){
				// With no listener, the raw method id and value go to the inherited
				// sendSpeakerResult together with the stored context.
				this.sendSpeakerResult(mContext, methodID, methodValue);

				// Else send it to listener class
			}else{
				runListener(mListenerSpeaker, methodID, methodValue);
			}

		}else{
			runError(RemoteUtils.ERROR_REMOTE, null);
		}

	}

	private void runSpeakerFinished(){
		// If no listener defined, send it through sendSpeakerResult
		if (this.mListenerSpeaker == null){
			// Uses the onSpeakerFinished id (11) with an empty value, so the no-listener path gets
			// the same event the service would send.
			this.sendSpeakerResult(mContext, RemoteUtils.RemoteMethod.onSpeakerFinished.getId(), "");

			// Else send it to listenerspeaker
		}else{
			this.mListenerSpeaker.onSpeakerFinished();
		}
	}


}
