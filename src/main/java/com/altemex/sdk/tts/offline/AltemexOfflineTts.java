/*
 * Wraps the offline synthesis library's two native handles: a base handle built from the front and
 * back model paths, and a synthesis handle created from it. It runs one OfflineTtsThread per
 * request for playback. init must succeed before playTts does anything, and playTts stops any
 * earlier thread before starting a new one. cancelTts stops the thread and clears pending
 * TtsHandler callbacks. release cancels, frees the synthesis handle before the base handle, and
 * zeroes both, so init can run again.
 */
package com.altemex.sdk.tts.offline;

import android.content.Context;
import android.text.TextUtils;

import cn.gardario.tts.offline.lib.YzsTts;

import com.altemex.sdk.tts.handler.TtsHandler;
import com.altemex.sdk.tts.impl.IAudioTrack;
import com.altemex.sdk.tts.param.TtsParams;
import com.altemex.sdk.utils.SdkLogMgr;

public class AltemexOfflineTts {
	private final static String TAG = "AltemexOfflineTts";
	private Context context;
	private IAudioTrack audioTrack;
	private YzsTts yzsTts;
	/**
	 * Both handles are 0 while not initialized; isInit needs both to be non-zero.
	 */
	private long baseHandle = 0;
	private long ttsHandle = 0;
	private OfflineTtsThread offlineTtsThread;

	public AltemexOfflineTts(Context context, IAudioTrack audioTrack) {
		yzsTts = new YzsTts();
		this.context = context.getApplicationContext();
		this.audioTrack = audioTrack;
	}

	private boolean isInit() {
		return baseHandle != 0 && ttsHandle != 0;
	}

	public void setAudioTrack(IAudioTrack audioTrack) {
		this.audioTrack = audioTrack;
	}

	/**
	 * Returns true at once if already initialized. If the base is created but the synthesis handle
	 * is 0, the base is released and reset to 0, so no half-built state remains and a later call
	 * can retry.
	 */
	public boolean init() {
		if (isInit()) {
			return true;
		}
		SdkLogMgr.d(TAG, "tts init start");
		baseHandle = yzsTts.createbase(context, TtsParams.getTtsFrontModel(),
				TtsParams.getTtsBackModel(), "", "");
		SdkLogMgr.d(TAG, "ttsEngineInfo:" + yzsTts.getCheckInfo(null));
		SdkLogMgr.d(TAG, "tts init baseHandle:" + baseHandle);
		if (baseHandle != 0) {
			ttsHandle = yzsTts.create(baseHandle);
			SdkLogMgr.d(TAG, "tts init ttsHandle:" + ttsHandle);
			if (ttsHandle == 0) {
				yzsTts.releasebase(baseHandle);
				baseHandle = 0;
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Ignored when not initialized or when text is null or empty. Otherwise the earlier thread is
	 * stopped and joined first, so its loop has ended before the new thread sets text on the same
	 * handle.
	 */
	public void playTts(String text) {
		if (!isInit()) {
			return;
		}
		SdkLogMgr.d(TAG, "playTts:" + text);
		if (!TextUtils.isEmpty(text)) {
			cancelTts();
			offlineTtsThread = new OfflineTtsThread(yzsTts, audioTrack, text,
					ttsHandle);
			offlineTtsThread.startPlayTts();
		}
	}

	/**
	 * Returns the library's result code unchanged.
	 */
	public int switchTtsModel(String ttsBackModel) {
		int result = yzsTts.changeSpeaker(ttsHandle, ttsBackModel);
		SdkLogMgr.d(TAG, "switchTtsModel:" + ttsBackModel + ",result:" + result);
		return result;
	}

	public void cancelTts() {
		SdkLogMgr.d(TAG, "cancelTts");
		if (offlineTtsThread != null) {
			SdkLogMgr.d(TAG, "offlineTtsThread not null");
			offlineTtsThread.stopPlayTts();
			offlineTtsThread = null;
			SdkLogMgr.d(TAG, "offlineTtsThread removeAll start");
			// Drops events the stopped playback already queued, such as its start event, so none
			// reach the listener after the cancel.
			TtsHandler.removeAll();
			SdkLogMgr.d(TAG, "offlineTtsThread removeAll end");
		}
		SdkLogMgr.d(TAG, "cancelTts end");
	}

	/**
	 * The handles are zeroed in finally even if a library release throws, so isInit reports false
	 * afterwards.
	 */
	public void release() {
		cancelTts();
		try {
			if (ttsHandle != 0) {
				yzsTts.release(ttsHandle);
			}
			if (baseHandle != 0) {
				yzsTts.releasebase(baseHandle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ttsHandle = 0;
			baseHandle = 0;
		}
	}
}
