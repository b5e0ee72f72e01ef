/*
 * Delivers TTS event and error codes to one listener, either on the main thread or on a dedicated
 * thread at urgent-audio priority. The static initializer picks the thread once, from the engine's
 * callback setting. callBackEvent and callBackError put the code in arg1 of a message tagged
 * TTS_EVENT or TTS_ERROR. dealHandlerMessage later unpacks it and calls onEvent or onError on
 * whichever listener is set at that moment. removeAll drops every pending message, including
 * delayed ones.
 */
package com.altemex.sdk.tts.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.altemex.sdk.tts.AltemexTtsEngine;
import com.altemex.sdk.tts.impl.ITtsEventListener;
import com.altemex.sdk.utils.SdkLogMgr;

public class TtsHandler {
	/**
	 * Read on the handler's thread when a message is handled, not when it is posted.
	 */
	private static ITtsEventListener iTtsEventListener;
	private final static String TAG = "TtsHandler";
	/**
	 * Tags for msg.what; dealHandlerMessage ignores any other value.
	 */
	private static final int TTS_EVENT = 9999;
	private static final int TTS_ERROR = 9998;
	private static Handler ttsHandler;
	private static HandlerThread ttsHandlerThread;
	static {
		// 如果设置为在主线程回调，则在主线程中执行回调信息，否则为一个新的线程
		SdkLogMgr.d(TAG, "ttsHandler:" + AltemexTtsEngine.isCallBackInMainThread());
		// Evaluated once, when this class is first used, so changing the setting later does not
		// move callbacks to another thread.
		if (AltemexTtsEngine.isCallBackInMainThread()) {
			ttsHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					dealHandlerMessage(msg);
				}
			};
		} else {
			// The thread is started before getLooper, which returns null for a thread that has not
			// started.
			ttsHandlerThread = new HandlerThread("ttsHandler", Process.THREAD_PRIORITY_URGENT_AUDIO);
			ttsHandlerThread.start();
			ttsHandler = new Handler(ttsHandlerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					dealHandlerMessage(msg);
				}
			};
		}
	}

	public static void setEventListener(ITtsEventListener iTtsEventListener) {
		SdkLogMgr.d(TAG, "setEventListener:" + iTtsEventListener);
		TtsHandler.iTtsEventListener = iTtsEventListener;
	}

	private TtsHandler() {

	}

	/**
	 * With no listener set, each message is logged and discarded rather than kept for a later
	 * listener.
	 */
	private static void dealHandlerMessage(Message msg) {
		if (iTtsEventListener == null) {
			SdkLogMgr.e(TAG, "iTtsEventListener null");
			return;
		}
		if (msg.what == TTS_EVENT) {
			SdkLogMgr.d(TAG, "ttsEvent:" + msg.arg1);
			iTtsEventListener.onEvent(msg.arg1);
		} else if (msg.what == TTS_ERROR) {
			SdkLogMgr.d(TAG, "ttsError:" + msg.arg1);
			iTtsEventListener.onError(msg.arg1);
		}
	}

	/**
	 * A null token removes every queued callback and message, so events from a cancelled playback,
	 * delayed ones included, are never delivered.
	 */
	public static void removeAll() {
		SdkLogMgr.d(TAG, "removeAll");
		ttsHandler.removeCallbacksAndMessages(null);
	}

	public static void callBackEvent(int ttsEvent) {
		SdkLogMgr.d(TAG, "callBackEvent:" + ttsEvent);
		Message msg = ttsHandler.obtainMessage(TTS_EVENT);
		msg.arg1 = ttsEvent;
		ttsHandler.sendMessage(msg);
	}

	/**
	 * delay is in milliseconds; for example 500 delivers the event about half a second later,
	 * unless removeAll runs first.
	 */
	public static void callBackEvent(int ttsEvent, int delay) {
		SdkLogMgr.d(TAG, "callBackEvent:" + ttsEvent + ",delay:" + delay);
		Message msg = ttsHandler.obtainMessage(TTS_EVENT);
		msg.arg1 = ttsEvent;
		ttsHandler.sendMessageDelayed(msg, delay);
	}

	public static void callBackError(int errorType) {
		SdkLogMgr.e(TAG, "callBackError:" + errorType);
		Message msg = ttsHandler.obtainMessage(TTS_ERROR);
		msg.arg1 = errorType;
		ttsHandler.sendMessage(msg);
	}
}
