/*
 * Runs offline speech recognition on its own thread. It pulls PCM from a static buffer that the
 * record thread fills, passes each chunk to the native engine and turns quick and final results
 * into handler callbacks. startAsr must come first: it clears and registers the buffer, sets
 * engine options, starts the engine with the wake-up or ASR model and then starts the thread;
 * cancelAsr stops the loop and releases these. In wake-up mode each chunk is also pushed into two
 * static stacks. When a word passes the score rules, its span is cut from those stacks for
 * direction finding, voiceprint identification, online checking and upload. The buffers and
 * last-wake timestamps are static, so they are shared across instances.
 */
package com.altemex.sdk.asr.offline;

import android.os.SystemClock;
import android.text.TextUtils;

import cn.altemex.vpr.VprRegister;
import cn.altemex.vpr.lib.VPRResult;
import cn.gardario.asrfix.JniAsrFix;
import cn.gardario.asrfix.StatusCode;

import com.altemex.file.FileUtils;
import com.altemex.sdk.asr.audiosource.DynamicByteBuffer;
import com.altemex.sdk.asr.audiosource.DynamicByteStack;
import com.altemex.sdk.asr.handler.AsrHandler;
import com.altemex.sdk.asr.param.AsrOfflineParams;
import com.altemex.sdk.asr.param.AsrOnlineEngineParams;
import com.altemex.sdk.asr.param.AsrParams;
import com.altemex.sdk.asr.record.AltemexRecordThread;
import com.altemex.sdk.utils.PcmUtils;
import com.altemex.sdk.utils.SdkLogMgr;
import com.altemex.sdk.utils.StringUtils;
import com.altemex.upload.UploadWakeUpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class OfflineAsrThread extends Thread {

	public static final String WAKE_UP_TAG = "wakeup";
	/**
	 * Set in startAsr before start() and cleared by cancelAsr from another thread; volatile so the
	 * run loop sees the change.
	 */
	private volatile boolean isRun = false;
	private AltemexRecordThread altemexRecordThread;
	private JniAsrFix jniAsrFix;
	/**
	 * wakeUpBuffer holds only the word's span, and wakeUpBufferLong adds 500 ms on each side; both
	 * are rebuilt by dealWakeUpLength.
	 */
	private byte[] wakeUpBuffer, wakeUpBufferLong;
	private byte[] audioBuffer;
	/**
	 * When oneShot is true, run first drains audio held in stack 0, and it switches to the live
	 * buffer for good once that stack returns nothing.
	 */
	private boolean oneShot, getData;
	/**
	 * Static, so every instance reads the same buffer; startAsr registers it with the record
	 * thread and cancelAsr removes it.
	 */
	private static DynamicByteBuffer dynamicByteBuffer = new DynamicByteBuffer(
			320000, false);
	private String offlinePcmName;
	/**
	 * Bytes fed to the engine since run began, converted to elapsed time to find how much audio
	 * follows the utterance end.
	 */
	private long dealAudioLength = 0;
	private String tag = "";
	/**
	 * Previous quick-result code, compared in throwOfflineResult to spot repeats after a wake has
	 * already been thrown.
	 */
	private int lastCode = 0;
	/**
	 * Index 0 is read back here for one-shot and index 1 is handed out by getDynamicByteStack; in
	 * wake-up mode both receive the same chunks.
	 */
	private static List<DynamicByteStack> dynamicByteStackList = new ArrayList<DynamicByteStack>();
	/**
	 * True after a wake was accepted on a quick result, so later results with the same code are
	 * only logged until the final result clears it.
	 */
	private boolean throwResult = false;
	/**
	 * Zero means the word span is not yet computed for the current result; throwOfflineResult
	 * resets it for each newly evaluated result.
	 */
	private int utteranceStartTime = 0;
	private int utteranceEndTime = 0;
	private int utteranceTime = 0;
	private int delayTime = 0;
	private boolean isWakeUp = false;
	/**
	 * Time of the last main-word wake callback; run resets it, so the first sleep window opens
	 * when recognition starts.
	 */
	private static long lastMainWakeUpThrowTime;
	/**
	 * Time and word of the last main-word hit at or above the low score that was final or
	 * accepted, used to detect a repeated wake.
	 */
	private static long lastLowWakeUpTime;
	private static String lastLowWakeUpWord = "";

	static {
		dynamicByteStackList.add(new DynamicByteStack(320000, false));
		dynamicByteStackList.add(new DynamicByteStack(320000, false));
	}

	public OfflineAsrThread(JniAsrFix jniAsrFix, boolean oneShot) {
		this.jniAsrFix = jniAsrFix;
		this.oneShot = oneShot;
		// Every read in the run loop fills this one array, so chunk size comes from AsrParams.
		audioBuffer = new byte[AsrParams.getWakeUpBufferSize()];
		setPriority(Thread.MAX_PRIORITY);
	}

	public static DynamicByteStack getDynamicByteStack() {
		return dynamicByteStackList.get(1);
	}

	private static DynamicByteStack getDynamicByteStackSelf() {
		return dynamicByteStackList.get(0);
	}

	/**
	 * Locates the wake word inside the stacks from the engine's utterance times. Example: start
	 * 1200 ms, end 1700 ms and 2000 ms of audio fed gives utteranceTime 500 and delayTime 300, so
	 * the word begins 800 ms of audio before the stack tail.
	 */
	private void dealWakeUpLength() {
		// Skipped when already computed, so a second call for the same result reuses the buffers
		// cut by the first.
		if (utteranceStartTime != 0) {
			return;
		}
		utteranceStartTime = jniAsrFix.getUtteranceStartTime();
		utteranceEndTime = jniAsrFix.getUtteranceEndTime();
		utteranceTime = utteranceEndTime - utteranceStartTime;
		delayTime = PcmUtils.pcmLenToTime(dealAudioLength,
				16000)
				- utteranceEndTime;
		delayLength = PcmUtils.pcmTimeToLen(delayTime, 16000);
		int length = PcmUtils.pcmTimeToLen(utteranceTime,
				16000);
		wakeUpBuffer = null;
		wakeUpBufferLong = null;
		for (DynamicByteStack dynamicByteStack : dynamicByteStackList) {
			// Relies on the tail marking the end of the audio fed so far, since each chunk is
			// added to the stacks before recognition.
			int start = dynamicByteStack.getTail() - length - delayLength;
			dynamicByteStack.setStart(start);
			// Only the first stack supplies the copies; later stacks just get their start moved
			// and, in one-shot version 1, zeroed.
			if (wakeUpBuffer == null) {
				wakeUpBuffer = dynamicByteStack.copyBuffer(
						dynamicByteStack.getStart(), length);
				AsrOfflineParams.setWakeUpBuffer(wakeUpBuffer);
				SdkLogMgr.d("wakeUpBuffer:" + wakeUpBuffer);
			}
			if (wakeUpBufferLong == null) {
				wakeUpBufferLong = dynamicByteStack.copyBuffer(
						dynamicByteStack.getStart()
								- PcmUtils.pcmTimeToLen(500,
										16000),
						PcmUtils.pcmTimeToLen(500, 16000)
								* 2 + length);
				AsrOfflineParams.setWakeUpBufferLong(wakeUpBufferLong);
				SdkLogMgr.d("wakeUpBufferLong:" + wakeUpBufferLong);
			}
			// Blanks the word span so later readers of the stacks do not receive the wake word
			// itself.
			if (AsrOnlineEngineParams.getOneShotVersion() == 1) {
				dynamicByteStack.memSet((byte) 0, dynamicByteStack.getStart(),
						length);
			}
		}
		SdkLogMgr.d("utteranceStartTime:" + utteranceStartTime
				+ ",utteranceEndTime:" + utteranceEndTime + ",utteranceTime:"
				+ utteranceTime + ",delayTime:" + delayTime
				+ ",isNeedUseVprIdentify:" + AsrParams.isNeedUseVprIdentify());
	}

	/**
	 * In non-wake mode, non-empty text is forwarded as-is. In wake mode the text is expected as
	 * lines with the score on the second line, and the word is taken from the <s> tags.
	 */
	private void throwOfflineResult(String resultText, int code) {
		boolean isReturn = false;
		if (isWakeUp()) {
			// After a thrown wake, repeats of the same quick code or the final result are only
			// logged, and the final result ends the suppression.
			if (throwResult && (code == lastCode || code == StatusCode.ASR_RECOGNIZER_LAST_RESULT)) {
				SdkLogMgr.d("return offline result:" + resultText + ",code:" + code);
				if (code == StatusCode.ASR_RECOGNIZER_LAST_RESULT) {
					throwResult = false;
				}
				isReturn = false;
			} else {
				SdkLogMgr.d("deal offline result:" + resultText + ",code:" + code);
				isReturn = false;
				throwResult = false;
				utteranceStartTime = 0;
				String[] result = resultText.split("\n");
				double score = 0;
				double netScore = 0;
				try {
					// A result without a second line produces no callback.
					if (result != null && result.length > 1) {
						score = Double.parseDouble(result[1]);
						String wordResult = getResult(resultText);
						SdkLogMgr.d("wakeUp Word score:" + wordResult
								+ ",score:" + score + ",highScore:"
								+ AsrOfflineParams.getWakeUpScoreHigh()
								+ ",middleScore:"
								+ AsrOfflineParams.getWakeUpScore()
								+ ",lowScore:"
								+ AsrOfflineParams.getWakeUpScoreLow()
								+ ",cmdScore:"
								+ AsrOfflineParams.getCmdWakeUpScore()
								+ ",lastLowWakeUpTime:" + lastLowWakeUpTime
								+ ",lastLowWakeUpWord:" + lastLowWakeUpWord
								+ ",lastMainWakeUpThrowTime:" + lastMainWakeUpThrowTime
								+ ",now:" + SystemClock.elapsedRealtime());
						if (wordResult == null) {
							return;
						}
						// Main words use tiers. Below low is rejected and at or above high is
						// accepted. Between middle and high is accepted only inside the sleep
						// window after the last main throw, and between low and middle is not
						// accepted here. Example with low 0.3, middle 0.5, high 0.8: score 0.6
						// passes only if the last main throw was under getWakeUpSleepTime seconds
						// ago.
						if (AsrOfflineParams.getMainWakeUpWords().contains(
								wordResult)) {
							if (score < AsrOfflineParams.getWakeUpScoreLow()) {
								isReturn = false;
								SdkLogMgr
										.d("wakeUp Word score < wakeUpScoreLow");
							} else if (score >= AsrOfflineParams
									.getWakeUpScoreHigh()) {
								isReturn = true;
								SdkLogMgr
										.d("wakeUp Word score > wakeUpScoreHigh");
							} else if (score >= AsrOfflineParams
									.getWakeUpScore()) {
								if (SystemClock.elapsedRealtime() - lastMainWakeUpThrowTime < AsrOfflineParams
										.getWakeUpSleepTime() * 1000) {
									isReturn = true;
									SdkLogMgr
											.d("main wakeUp Word score > wakeUpScore and time < "
													+ AsrOfflineParams
															.getWakeUpSleepTime());
								} else {
									isReturn = false;
									SdkLogMgr
											.d("main wakeUp Word score > wakeUpScore and time > "
													+ AsrOfflineParams
															.getWakeUpSleepTime());
								}
							}
							// Repeating the same word within the interval after an earlier hit at
							// or above low counts as a deliberate second try and is accepted.
							if (SystemClock.elapsedRealtime() - lastLowWakeUpTime < AsrOfflineParams
									.getWakeUpInterval() * 1000
									&& wordResult.equals(lastLowWakeUpWord)
									&& score >= AsrOfflineParams
											.getWakeUpScoreLow()) {
								isReturn = true;
								SdkLogMgr
										.d("main wakeUp Word score double wake up");
							}
							// Only final or accepted hits refresh the repeat-wake record, so quick
							// results that are rejected do not extend it.
							if ((code == StatusCode.ASR_RECOGNIZER_LAST_RESULT || isReturn)
									&& score >= AsrOfflineParams
											.getWakeUpScoreLow()) {
								SdkLogMgr
										.d("wakeUp Word score update lastLowWakeUpTime");
								lastLowWakeUpTime = SystemClock
										.elapsedRealtime();
								lastLowWakeUpWord = wordResult;
							}
							// A rejected final main-word hit can still be accepted if the server's
							// score on the long buffer is strictly above the online threshold.
							if (isReturn == false && code == StatusCode.ASR_RECOGNIZER_LAST_RESULT
									&& AsrOfflineParams.isOnlineCheckWakeUpWord()) {
								dealWakeUpLength();
								OnlineCheckResult onlineCheckResult = OnlineWakeUpCheck
										.onlineCheckWakeUp(wakeUpBufferLong,
												wordResult, score);
								if (onlineCheckResult != null
										&& onlineCheckResult.getRet() != null) {
									try {
										netScore = Double
												.parseDouble(onlineCheckResult
														.getRet().getScore());
										if (netScore > AsrOfflineParams
												.getWakeUpScoreOnline()) {
											isReturn = true;
											SdkLogMgr
													.d("main wakeUp Word score >= wakeUpScoreOnline");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
							}
						} else if (score >= AsrOfflineParams.getCmdWakeUpScore()) {
							isReturn = true;
							SdkLogMgr.d("cmd wakeUp Word score >= cmdWakeUpScore");
						} else {
							isReturn = false;
							SdkLogMgr.d("cmd wakeUp Word score < cmdWakeUpScore");
						}
						// throwResult is set only for quick results; a final result has no
						// follow-ups to suppress.
						if (isReturn) {
							if (code == StatusCode.ASR_RECOGNIZER_LAST_RESULT) {
								throwResult = false;
							} else {
								throwResult = true;
							}
							if (AsrOfflineParams.getMainWakeUpWords().contains(
									wordResult)) {
								lastMainWakeUpThrowTime = SystemClock
										.elapsedRealtime();
								SdkLogMgr.d("wakeUp Word score lastMainWakeUpThrowTime:"
										+ lastMainWakeUpThrowTime);
							}
							JSONObject wakeUpJson = new JSONObject();
							wakeUpJson.put("score", score);
							wakeUpJson.put("netScore", netScore);
							wakeUpJson.put("wakeUpResult", wordResult);
							AsrOnlineEngineParams.setOneshotKey(wordResult);// 唤醒成功后设置当前oneshotkey
							// Must run before direction finding and voiceprint identification,
							// which read utteranceTime, delayTime and wakeUpBuffer.
							dealWakeUpLength();
							if (altemexRecordThread != null
									&& altemexRecordThread.isNeedDoa()) {
								SdkLogMgr.d("start calc doa");
								altemexRecordThread
										.set4MicUtteranceTimeLen(utteranceTime);
								altemexRecordThread
										.set4MicDelayTime(delayTime);
								altemexRecordThread.calc4MicDoaResult();// 计算方向
							}
							// Voiceprint identification runs only for main words; a non-negative
							// result indexes the registered user list.
							if (AsrParams.isNeedUseVprIdentify()
									&& AsrOfflineParams
											.getAltemexVprEngine() != null
									&& AsrOfflineParams.getMainWakeUpWords()
											.contains(wordResult)) {// 只识别非命令词
								SdkLogMgr.d("start wakeup vpr");
								VPRResult vprResult = AsrOfflineParams
										.getAltemexVprEngine()
										.identifyUser(wakeUpBuffer);
								if (vprResult != null
										&& vprResult
												.getIdentification_result() >= 0) {
									if(AsrParams.isSaveRecord()){
									FileUtils.writeDataToFile(
											 PcmUtils.PCM_PATH + "vpr_" + UUID.randomUUID().toString() + ".pcm",
											wakeUpBuffer);
									}
									int resId = vprResult
											.getIdentification_result();
									VprRegister vprRegister = (VprRegister) AsrOfflineParams
											.getAltemexVprEngine()
											.getVprRegisterList()
											.get(resId);
									String userName = vprRegister.getName();
									float userScore = vprResult.getScore();
									wakeUpJson.put("vprName", userName);
									wakeUpJson.put("vprScore", userScore);
								}
								SdkLogMgr.d("end wakeup vpr");
							}
							SdkLogMgr.kws("KWS#####offline_result:[wakeup_normal]#####command["
									+ wordResult
									+ "]#####score["
									+ score
									+ "]#####" + wakeUpJson.toString());
							// The JSON carries score, netScore and the word, plus vprName and
							// vprScore when a user was identified.
							AsrHandler.callBackResult(
									3201,
									wakeUpJson.toString());
							if (AsrParams.isUploadWakeUpWord()) {
								UploadWakeUpUtils.uploadWakeUpWordCache(
										wakeUpBufferLong, wordResult, score,
										AsrOfflineParams.getEngineVersion());
							}
						} else {
							SdkLogMgr.kws("offline_result:[wakeup_normal]#####command["
									+ wordResult + "]#####score[" + score + "]");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (!TextUtils.isEmpty(resultText)) {
				AsrHandler.callBackResult(3213,
						resultText);
			}
		}

	}

	private int delayLength = 0;

	/**
	 * The greedy pattern spans from the first <s> to the last </s>, and spaces are removed, so
	 * "<s> ni hao </s>" gives "nihao". Returns an empty string when there is no match.
	 */
	private String getResult(String resultText) {
		try {
			Pattern pattern = Pattern.compile("<s>(.+)</s>");
			Matcher matcher = pattern.matcher(resultText);
			if (matcher.find()) {
				return matcher.group(1).replace(" ", "");
			}
		} catch (Exception e) {
		}
		return "";
	}

	@Override
	public void run() {
		super.run();
		dealAudioLength = 0;
		lastMainWakeUpThrowTime = SystemClock.elapsedRealtime();
		int size = 0;
		SdkLogMgr.d("wakeUp Word score lastMainWakeUpThrowTime run:" + lastMainWakeUpThrowTime);
		while (isRun) {
			getData = false;
			// The stack can return a partial chunk, so its returned size is used.
			if (oneShot) {
				size = getDynamicByteStackSelf().getBuffer(audioBuffer,
						audioBuffer.length);
				if (size > 0) {
					getData = true;
				} else {
					oneShot = false;
				}
			}
			if (!getData) {
				getData = dynamicByteBuffer
						.getBuffer(audioBuffer, audioBuffer.length);
				if (getData) {
					// The live buffer reports only success, so a full chunk is assumed.
					size = audioBuffer.length;
				}
			}
			SdkLogMgr.pro("offlineAsrThread:" + getData + ",tempBuffer:"
					+ audioBuffer.length + ",size:" + size + ",head:" + dynamicByteBuffer.getHead()
					+ ",tail:" + dynamicByteBuffer.getTail());
			if (getData) {
				PcmUtils.savePcm(offlinePcmName, audioBuffer, size,
						AsrParams.isSaveRecord());
				// Chunks go into the stacks before recognition so the stack tail already includes
				// them if a wake is handled in this pass.
				if (isWakeUp()) {
					for (DynamicByteStack dynamicByteStack : dynamicByteStackList) {
						dynamicByteStack.addBuffer(audioBuffer,
								size);
					}
				}
				int code = jniAsrFix.UalOFARecognize(audioBuffer,
						size);
				// Counted before result handling so the delay computed in dealWakeUpLength
				// includes this chunk.
				dealAudioLength += size;
				String result = null;
				// Codes other than these three produce no result fetch.
				switch (code) {
				case StatusCode.ASR_RECOGNIZER_LAST_RESULT:
				case StatusCode.ASR_RECOGNIZER_QUICK_RESULT:
				case StatusCode.ASR_RECOGNIZER_QUICK_RESULT2:
					result = jniAsrFix.UalOFAGetResult();
					SdkLogMgr.d("partial_result:" + result + ",code:" + code);
					throwOfflineResult(result, code);
					// Updated after handling, so throwOfflineResult compares against the previous
					// quick code, not the current one.
					if (code == StatusCode.ASR_RECOGNIZER_QUICK_RESULT || code == StatusCode.ASR_RECOGNIZER_QUICK_RESULT2) {
						lastCode = code;
					}
				}
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Does nothing unless running. Clearing isRun and joining ensures the loop has finished its
	 * last recognize call before the engine is stopped.
	 */
	public void cancelAsr() {
		SdkLogMgr.d("offlineAsrThread cancelAsr:" + isRun);
		if (isRun) {
			isRun = false;
			try {
				join();
				jniAsrFix.UalOFAStop();
				altemexRecordThread.removeRecordBuffer(dynamicByteBuffer);
				PcmUtils.closePcm(offlinePcmName, AsrParams.isSaveRecord());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Audio still held in the buffer is appended to the stacks in wake mode, even if
				// the stop steps threw.
				byte[] lastBuffer = dynamicByteBuffer.getLastBuffer();// 避免数据丢失
				if (lastBuffer != null && lastBuffer.length > 0) {
					SdkLogMgr.d("lastBuffer:" + lastBuffer.length);
					if (isWakeUp()) {
						for (DynamicByteStack dynamicByteStack : dynamicByteStackList) {
							dynamicByteStack.addBuffer(lastBuffer,
									lastBuffer.length);
						}
					}
				}
			}
		}
	}

	/**
	 * Order matters: isRun is set before start() so the loop does not exit at once, and engine
	 * options and UalOFAStart come before the thread feeds audio. A Thread can only be started
	 * once, so each instance supports a single startAsr.
	 */
	public boolean startAsr(boolean isWakeUp, String tag,
			AltemexRecordThread altemexRecordThread) {
		this.tag = tag;
		this.isWakeUp = isWakeUp;
		this.altemexRecordThread = altemexRecordThread;
		int modelId = -1;
		dynamicByteBuffer.clear();
		altemexRecordThread.addRecordBuffer(dynamicByteBuffer);
		offlinePcmName = StringUtils.getDateStr() + "-" + tag + ".pcm";
		isRun = true;
		if (isWakeUp()) {
			modelId = AsrOfflineParams.getWakeUpModel();
		} else {
			modelId = AsrOfflineParams.getAsrModel();
		}
		SdkLogMgr.d("offlineAsrThread startAsr:" + tag + ",modelId:" + modelId
				+ ",languageOption:" + jniAsrFix.UalOFASetOptionInt(800,//UAL_OFA_OPT_LANGUAGE
				AsrOfflineParams.getAsrOfflineLanguage()));
		SdkLogMgr.d("isOfflineFrontAndBackVoice:" + AsrOfflineParams.isOfflineFrontAndBackVoice());
		if (AsrOfflineParams.isOfflineFrontAndBackVoice()) {
			jniAsrFix.UalOFASetOptionInt(125,1);//UAL_OFA_OPT_LOCAL_VAD 本地vad打开关闭
			jniAsrFix.UalOFASetOptionInt(126,1);//UAL_OFA_OPT_CLOUD_VAD 云端vad打开关闭
		} else {
			jniAsrFix.UalOFASetOptionInt(125,0);//UAL_OFA_OPT_LOCAL_VAD 本地vad打开关闭
			jniAsrFix.UalOFASetOptionInt(126,0);//UAL_OFA_OPT_CLOUD_VAD 云端vad打开关闭
		}
		jniAsrFix.UalOFAStart(tag, modelId);
		start();
		return true;
	}

	private boolean isWakeUp() {
		return isWakeUp;
	}

}
