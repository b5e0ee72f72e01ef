package com.altemex.sdk.asr.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.altemex.sdk.asr.AltemexAsrEngine;
import com.altemex.sdk.asr.impl.IAsrResultListener;
import com.altemex.sdk.utils.SdkLogMgr;

/**
 * Every ASR callback goes through one static handler. The delivery thread is chosen once, when
 * this class first loads, from AltemexAsrEngine.isCallBackInMainThread(): the main looper or an
 * "asrHandler" thread.
 */
public class AsrHandler {
	private static IAsrResultListener iAsrResultListener;
	private final static String TAG = "AsrHandler";
	private static final int ASR_EVENT = 9999;
	private static final int ASR_ERROR = 9998;
	private static final int ASR_RESULT = 9997;
	private static Handler asrHandler;
	private static HandlerThread asrHandlerThread;
	static {
		SdkLogMgr.d(TAG, "asrHandler:" + AltemexAsrEngine.isCallBackInMainThread());
		if (AltemexAsrEngine.isCallBackInMainThread()) {
			asrHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					dealHandlerMessage(msg);
				}
			};
		} else {
			asrHandlerThread = new HandlerThread("asrHandler", Process.THREAD_PRIORITY_URGENT_AUDIO);
			asrHandlerThread.start();
			asrHandler = new Handler(asrHandlerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					dealHandlerMessage(msg);
				}
			};
		}
	}

	public static void setResultListener(IAsrResultListener iAsrResultListener) {
		SdkLogMgr.d(TAG, "setResultListener:" + iAsrResultListener);
		AsrHandler.iAsrResultListener = iAsrResultListener;
	}

	private AsrHandler() {

	}

	/**
	 * The listener is read when a message is delivered. Messages that arrive while no listener is
	 * set are dropped.
	 */
	private static void dealHandlerMessage(Message msg) {
		if (iAsrResultListener == null) {
			SdkLogMgr.e(TAG, "iAsrResultListener null");
			return;
		}
		if (msg.what == ASR_EVENT) {
			iAsrResultListener.onEvent(msg.arg1);
		} else if (msg.what == ASR_ERROR) {
			iAsrResultListener.onError(msg.arg1);
		} else if (msg.what == ASR_RESULT) {
			iAsrResultListener.onResult(msg.arg1, (String) msg.obj);
		}
	}

	/**
	 * Drops every result and error not yet delivered, so nothing of a cancelled session arrives
	 * afterwards. Events stay: they tell the listener the engine state, e.g. 3204 after 3203 even
	 * when cancel runs on the delivery thread itself.
	 */
	public static void removeAll() {
		SdkLogMgr.d(TAG, "removeAll");
		asrHandler.removeMessages(ASR_RESULT);
		asrHandler.removeMessages(ASR_ERROR);
	}

	public static void callBackEvent(int asrEvent) {
		SdkLogMgr.d(TAG, "callBackEvent:" + asrEvent);
		Message msg = asrHandler.obtainMessage(ASR_EVENT);
		msg.arg1 = asrEvent;
		asrHandler.sendMessage(msg);
	}

	public static void callBackResult(int type, String result) {
		SdkLogMgr.pro(TAG, "callBackResult:" + type + "," + result);
		Message msg = asrHandler.obtainMessage(ASR_RESULT, type, 0, result);
		asrHandler.sendMessage(msg);
	}

	public static void callBackError(int errorType) {
		SdkLogMgr.e(TAG, "callBackError:" + errorType);
		Message msg = asrHandler.obtainMessage(ASR_ERROR);
		msg.arg1 = errorType;
		asrHandler.sendMessage(msg);
	}
}
