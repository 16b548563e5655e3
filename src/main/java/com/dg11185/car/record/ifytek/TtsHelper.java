/*
 * Wraps an iFlytek SpeechSynthesizer that reads text aloud and reports its progress to a caller's
 * Handler. The constructor creates the synthesizer with an init listener and applies cloud voice
 * settings. startSpeaking speaks at once if the engine is ready, shows a toast if init failed, and
 * otherwise retries every 50 ms on its own handler. When speech completes, two public flags decide
 * whether the caller gets SPEAK_COMPLETE or the engine is destroyed, and whether SPEAK_START is
 * posted next. Errors show toasts instead of messages.
 */
package com.dg11185.car.record.ifytek;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dg11185.car.data.SettingData;
import com.dg11185.car.util.Tools;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

public class TtsHelper {
	// 语音合成对象
	SpeechSynthesizer mTts;
	// 引擎类型
	private String mEngineType;
	// 默认发音人
	private String voicer = "xiaoyan";
	
	/**
	 * Both are set only by mTtsInitListener; startSpeaking keeps deferring until one of them is
	 * true.
	 */
	private boolean init;
	private boolean initFailed;
	/**
	 * Built with no Looper argument, so retries run on the looper of the thread that constructed
	 * this helper.
	 */
	private Handler initHandler; 
	
	private Handler mHandler;
	/**
	 * Both flags are read in onCompleted. The first makes it destroy the synthesizer instead of
	 * posting SPEAK_COMPLETE. The second makes it stop and post SPEAK_START.
	 */
	public boolean destory_after_complete;//完成后是否销毁
	public boolean speak_other_after_complete;//完成后是否合成其他的
	

	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// Only code 0 marks the engine ready; any other code stops startSpeaking's retries.
			if (code == 0) {
				init = true;
			} else {
				initFailed = true;
			}
		}
	};
	
	public TtsHelper(Context context,Handler handler){
		initHandler = new Handler();
		
		init = false;
		// init is cleared first so startSpeaking defers until the listener reports.
		mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
		mEngineType = "cloud";
		
		destory_after_complete = false;
		speak_other_after_complete = false;
		
		setParam();
		
		mHandler = handler;
	}
	
	/**
	 * These values go in Message.what for the caller's handler.
	 */
	public static final int SPEAK_COMPLETE = 0x100;
	public static final int SPEAK_ING = 0x200;
	public static final int SPEAK_START = 0x400;
	
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
			
		}
		@Override
		public void onSpeakPaused() {
			
		}
		@Override
		public void onSpeakResumed() {
			
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
			// 合成进度
			
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			// 播放进度
			
		}

		@Override
		public void onCompleted(SpeechError error) {
			// A null error means synthesis and playback finished normally.
			if (error == null) {
				if(!destory_after_complete){
					Message m = mHandler.obtainMessage();
					m.what = SPEAK_COMPLETE;
					m.sendToTarget();
					
				}else{
					destroy();
				}
				
				// Stops the session and tells the caller it can start the next text.
				if(speak_other_after_complete){
					mTts.stopSpeaking();
					
					Message m = mHandler.obtainMessage();
					m.what = SPEAK_START;
					m.sendToTarget();
					
				}
			} else{
				if(error.getErrorCode() == 20003||error.getErrorCode() == 20002||error.getErrorCode() == 20001){//无网络或无法联接
					Tools.showToast("网络出现错误，请检查后重试");
				}else{
					Tools.showToast("语音组件发生错误，请重试");
				}
			}
		}
		
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			
		}
	};
	
	public void startSpeaking(final String str) {
		// The voice from SettingData is applied on every call and replaces the default voicer set
		// in setParam.
		mTts.setParameter("voice_name", SettingData.getToneParam());
		if (init) {
			if (mTtsListener != null) {
				mTts.startSpeaking(str, mTtsListener);
			}
		} else if (initFailed) {
			Tools.showToast("语音组件发生错误，请重试");
		} else {
			
			//拖延启动，以便激活引擎
			initHandler.postDelayed(new Runnable(){
				public void run(){
					// Stops any speech still playing before the retried call.
					if(mTts.isSpeaking()){
						mTts.stopSpeaking();
					}
					
					startSpeaking(str);
					
					Message m = mHandler.obtainMessage();
					m.what = SPEAK_ING;
					m.sendToTarget();
					}
				}, 50);
		}
		
	}
	
	private void setParam(){
		// Clears earlier settings before the values below are applied.
		mTts.setParameter("params", null);
		
		if (mEngineType.equals("cloud")){
			mTts.setParameter("engine_type", "cloud");
			mTts.setParameter("voice_name", voicer);
			mTts.setParameter("speed", "40");
			mTts.setParameter("pitch", "50");
			mTts.setParameter("volume", "50");
			
		}else{
			mTts.setParameter("engine_type", "local");
			mTts.setParameter("voice_name", "");
		}
		
		// 3 is the value of AudioManager.STREAM_MUSIC.
		mTts.setParameter("stream_type", "3");
		
		// 设置播放合成音频打断音乐播放
		mTts.setParameter("request_audio_focus", "true");
	}
	
	public void destroy(){
		// Stops playback, then releases the engine.
		mTts.stopSpeaking();
		mTts.destroy();
	}
	
}
