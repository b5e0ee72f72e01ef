/*
 * Supplies the speech-synthesis audio settings: getAudioFormat joins the "audio/" prefix with the
 * wav subtype to give "audio/x-wav", and getEncode returns "opus".
 */
package cn.gardario.tts;

/**
 * 音频格式
 */
public class TtsAudioFormat {

	/**
	 * 音频格式
	 */
	public static final String AUDIO_FORMAT_WAV = "x-wav";

	/**
	 * 音频编码
	 */
	public static final String AUDIO_FORMAT_ENCODE = "opus";

	private TtsAudioFormat() {
	}

	/**
	 * 获取音频格式
	 */
	public static String getAudioFormat() {
		StringBuilder audioFormatBuilder = new StringBuilder();
		audioFormatBuilder.append("audio/");
		audioFormatBuilder.append(AUDIO_FORMAT_WAV);

		return audioFormatBuilder.toString();
	}

	/**
	 * 获取音频编码
	 */
	public static String getEncode() {
		return AUDIO_FORMAT_ENCODE;
	}
}
