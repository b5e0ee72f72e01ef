/*
 * Synthesizes one text on its own thread and feeds the PCM to a TtsPlayThread through a static
 * buffer shared by all instances. startPlayTts opens the audio output, sets isRun, posts event
 * 2202, applies the extra parameters and the text to the handle, then starts run. If opening fails
 * it posts error -30000 and does not start. run clears the shared buffer, starts the player, and
 * pulls samples from the library until the library returns none or isRun is cleared, pausing
 * whenever enough is buffered. stopPlayTts clears isRun, joins, then stops the player.
 */
package com.altemex.sdk.tts.offline;

import cn.gardario.tts.offline.lib.YzsTts;

import com.altemex.sdk.asr.audiosource.DynamicByteBuffer;
import com.altemex.sdk.tts.TtsAddPara;
import com.altemex.sdk.tts.TtsPlayThread;
import com.altemex.sdk.tts.handler.TtsHandler;
import com.altemex.sdk.tts.impl.IAudioTrack;
import com.altemex.sdk.tts.param.TtsParams;
import com.altemex.sdk.utils.PcmUtils;
import com.altemex.sdk.utils.SdkLogMgr;
import com.altemex.sdk.utils.StringUtils;

public class OfflineTtsThread extends Thread {
	private final static String TAG = "OfflineTtsThread";
	private IAudioTrack audioTrack;
	private String text;
	private long ttsHandle;
	private byte[] ttsBuffer;
	private volatile boolean isRun = false;
	private TtsPlayThread ttsPlayThread;
	private YzsTts yzsTts;
	private int totalSize = 0;
	private String ttsFileName;
	/**
	 * Shared by every instance; run clears it at the start, so two playbacks must not overlap.
	 */
	private static DynamicByteBuffer dynamicTtsBuffer = new DynamicByteBuffer(320000, false);

	public OfflineTtsThread(YzsTts yzsTts, IAudioTrack audioTrack, String text, long ttsHandle) {
		this.ttsBuffer = new byte[TtsParams.getTtsBufferSize()];
		this.yzsTts = yzsTts;
		this.audioTrack = audioTrack;
		this.text = text;
		this.ttsHandle = ttsHandle;
		setPriority(Thread.MAX_PRIORITY);
		ttsFileName = StringUtils.getDateStr() + ":" + "offline:" + text + ":sampleRate:"
				+ TtsParams.getTtsSampleRate() + ".pcm";
	}

	@Override
	public void run() {
		super.run();
		try {
			SdkLogMgr.d(TAG, "online tts thread run tts buffer time wait:"
					+ PcmUtils.pcmLenToTime(ttsBuffer.length, TtsParams.getTtsSampleRate()));
			dynamicTtsBuffer.clear();// 清空上次的缓冲
			totalSize = 0;
			ttsPlayThread = new TtsPlayThread(audioTrack, dynamicTtsBuffer);
			ttsPlayThread.startPlayTts();
			while (isRun) {
				// Back-pressure: samples are requested only while the buffer size is below 180000.
				// Otherwise the loop sleeps 50 ms and checks again, which leaves the player time
				// to drain the buffer.
				if (dynamicTtsBuffer.getSize() < 180000) {
					int size = yzsTts.receiveSamples(ttsHandle, ttsBuffer);
					// A result of 0 or less ends synthesis: setEnd marks the buffer as finished
					// for its reader, and the loop exits.
					if (size > 0) {
						// Running byte count, used only for logging.
						totalSize += size;
						SdkLogMgr.pro(TAG, "ttsBuffer.length:" + ttsBuffer.length
								+ ",size:" + size + ",totalSize:" + totalSize);
						dynamicTtsBuffer.addBuffer(ttsBuffer, size);
						PcmUtils.savePcm(ttsFileName, ttsBuffer, size, TtsParams.isSaveTts());
					} else {
						SdkLogMgr.d(TAG, "size == 0");
						dynamicTtsBuffer.setEnd(true);
						break;
					}
				} else {
					try {
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
					SdkLogMgr.d(TAG, "tts thread buffer enough wait");
				}
			}
		} catch (Exception e) {
			SdkLogMgr.d(TAG, "tts exception");
			// Any exception from the loop reaches the listener as error -30001.
			TtsHandler.callBackError(-30001);
			e.printStackTrace();
		} finally {
			isRun = false;
			if (TtsParams.isSaveTts()) {
				PcmUtils.closePcm(ttsFileName, TtsParams.isSaveTts());
			}
			SdkLogMgr.d(TAG, "offline tts cancel");
			// Runs on every exit (normal end, stop request or exception), so the handle is
			// cancelled before a join in stopPlayTts returns.
			yzsTts.cancel(ttsHandle);	
			SdkLogMgr.d(TAG, "offline tts cancel end");
		}

		SdkLogMgr.d(TAG, "tts thread stop");
	}

	public void stopPlayTts() {
		SdkLogMgr.d(TAG, "stopPlayTts:" + isRun);
		// Clearing isRun ends the loop, and join waits until the finally block has cancelled the
		// handle. The player is stopped after that, so one that run started just before the stop
		// is stopped too.
		if (isRun) {
			isRun = false;
			try {
				join();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (ttsPlayThread != null) {
			ttsPlayThread.stopPlayTts();
			ttsPlayThread = null;
		}
	}

	/**
	 * isRun and the text are set before start, so run's loop begins with input ready. Thread.start
	 * allows a single call, so each instance plays once.
	 */
	public boolean startPlayTts() {
		int state = audioTrack.openAudioOut();
		if (state == 0) {
			SdkLogMgr.d(TAG, "startPlayTts openAudioOut success");
			isRun = true;
			TtsHandler.callBackEvent(2202);
			TtsAddPara.addTtsPara(yzsTts, ttsHandle);
			yzsTts.setText(ttsHandle, text);
			start();
			return true;
		} else {
			SdkLogMgr.e(TAG, "startPlayTts openAudioOut fail");
			TtsHandler.callBackError(-30000);
			return false;
		}
	}
}
