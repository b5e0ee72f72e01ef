/*
 * Holds the integer codes a speech recognizer reports. Zero and small positive codes describe
 * result states: none, final, and two kinds of quick result. Negative codes are errors, and -1
 * marks one that cannot be recovered.
 */
package cn.gardario.asrfix;

/**
 * 状态码
 */
public class StatusCode {

	private StatusCode() {
	}

	/**
	 * 语音识别错误代码：无错误
	 */
	public static final int ASR_RECOGNIZER_OK = 0;

	/**
	 * 语音识别错误代码：无识别/合成结果
	 */
	public static final int ASR_RECOGNIZER_NO_RESULT = 1;

	/**
	 * 语音识别错误代码：最终语音识别结果
	 */
	public static final int ASR_RECOGNIZER_LAST_RESULT = 2;

	/**
	 * 语音识别错误代码：快结果识别
	 */
	public static final int ASR_RECOGNIZER_QUICK_RESULT = 10;

	/**
	 * 语音识别错误代码：快结果识别2
	 */
	public static final int ASR_RECOGNIZER_QUICK_RESULT2 = 11;

	/**
	 * 语音识别错误代码：操作错误
	 */
	public static final int ASR_RECOGNIZER_WRONG_OPS = -9;

	/**
	 * 语音识别错误代码：授权错误
	 */
	public static final int ASR_AUTHORIZE_ERROR = -8;

	/**
	 * 语音识别错误代码：该错误不可恢复
	 */
	public static final int ASR_FATAL_ERROR = -1;
}
