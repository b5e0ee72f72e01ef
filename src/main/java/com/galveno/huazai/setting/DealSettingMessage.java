/*
 * Turns a parsed SettingIntent into a change of volume, brightness, mute or night mode, or TTS
 * voice, and returns the sentence to speak back. Each ATTR_* method matches the operator first,
 * then the value or datatype. It acts through the VolumeOperator and BrightOperator singletons,
 * SharedPreferencesHelper, NightTimeUtils or SdkServiceUtils, and picks its reply from TTSUtils.
 * Any combination it does not match falls through to tts_not_support.
 */
package com.galveno.huazai.setting;

import com.galveno.huazai.R;
import com.galveno.huazai.utils.NightTimeUtils;
import com.galveno.huazai.voice.SdkServiceUtils;
import com.altemex.sdk.service.utils.LogMgr;
import com.altemex.sdk.service.utils.SharedPreferencesHelper;
import com.altemex.sdk.service.utils.TTSUtils;
import com.altemex.sdk.service.utils.nlu.SettingIntent;

import java.io.Serializable;

public class DealSettingMessage implements Serializable {
	private static final String TAG = "DealSettingMessage";
	/**
	 * Both operators are fetched once, when the class loads, and every static method shares them.
	 */
	private static VolumeOperator volumeOperator = VolumeOperator.getInstance();
	private static BrightOperator brightOperator = BrightOperator.getInstance();

	// volume半开放指令-------------------------------------------
	public static final String ACT_SET = "ACT_SET";
	/**
	 * These operator names, with ACT_SET, are compared against getOperator(). PERCENT and INT are
	 * compared against getDatatype().
	 */
	public static final String ACT_INCREASE = "ACT_INCREASE";
	public static final String ACT_DECREASE = "ACT_DECREASE";
	public static final String ACT_MIN = "ACT_MIN";
	public static final String ACT_MAX = "ACT_MAX";
	public static final String PERCENT = "percent";
	public static final String INT = "int";

	// mode半开放指令-------------------------------------------
	public static final String ATTR_MODE = "ATTR_MODE";
	/**
	 * MODE_MUTE and MODE_NIGHT are compared against getValue() under ACT_SET or ACT_UNSET.
	 */
	public static final String MODE_MUTE = "MODE_MUTE";
	public static final String ACT_UNSET = "ACT_UNSET";
	public static final String MODE_NIGHT = "MODE_NIGHT";

	// voicer半开放指令-------------------------------------------
	public static final String VOICE_MALE = "VOICE_MALE";
	public static final String VOICE_FEMALE = "VOICE_FEMALE";

	/**
	 * Integer arithmetic truncates: a current volume of 7 with a max of 15 gives 700 / 15 = 46.
	 */
	public static int getVolumePercent(){
        int currentVolume = volumeOperator.getCurrentVolume();
        int volumePercent = currentVolume * 100/ VolumeOperator.getInstance().getMaxLimitVolume();
        LogMgr.d(TAG, "getVolumePercent:" + volumePercent+",volumeNow:"+currentVolume);
        return volumePercent;
    }

	public static String ATTR_VOLUME(SettingIntent intent){
		int percent = 0;
		if (ACT_INCREASE.equals(intent.getOperator())) {
			// A true result reports the new level through getVolumePercent. A false result picks
			// the at-maximum reply instead.
			if (volumeOperator.setVolumeRaise())// 判断最大值
				return String.format(TTSUtils.getTts(R.string.tts_act_volume_percent), getVolumePercent());
			else
				return TTSUtils.getTts(R.string.tts_act_volume_increase_max);
		} else if (ACT_DECREASE.equals(intent.getOperator())) {
			// As with raising, a false result here picks the at-minimum reply rather than a
			// percentage.
			if (volumeOperator.setVolumeLower())// 判断最小值
				return String.format(TTSUtils.getTts(R.string.tts_act_volume_percent), getVolumePercent());
			else
				return TTSUtils.getTts(R.string.tts_act_volume_decrease_min);
		} else if (ACT_MIN.equals(intent.getOperator())) {
			volumeOperator.setVolumeMin();
			return TTSUtils.getTts(R.string.tts_act_volume_decrease_min);
		} else if (ACT_MAX.equals(intent.getOperator())) {
			volumeOperator.setVolumeMax();
			return TTSUtils.getTts(R.string.tts_act_volume_increase_max);
		} else if (ACT_SET.equals(intent.getOperator())) {
			// NLU中的定义是开放式的，需要业务方根据自身的需要进行自定义
			if (PERCENT.equals(intent.getDatatype())) {
				// parseInt throws NumberFormatException on a non-numeric value, and the exception
				// reaches the caller. The number is clamped to 0..100, so 150 becomes 100 and -5
				// becomes 0, then passed on as a fraction: 40 becomes 0.4f.
				percent = Integer.parseInt(intent.getValue());
				if (percent > 100)
					percent = 100;
				if (percent < 0)
					percent = 0;
				if (volumeOperator.setVoiceVolumePercent(percent * 1.0f / 100)) {
					return String.format(TTSUtils.getTts(R.string.tts_act_volume_percent), percent);
				} else {
					// A false return from setVoiceVolumePercent is answered with the at-maximum
					// reply, whatever the requested percent was.
					return TTSUtils.getTts(R.string.tts_act_volume_increase_max);
				}
			}else if (INT.equals(intent.getDatatype())){
				// INT is handled exactly like PERCENT: the number is taken as a percentage,
				// clamped and converted the same way.
				percent = Integer.parseInt(intent.getValue());
				if (percent > 100)
					percent = 100;
				if (percent < 0)
					percent = 0;
				if (volumeOperator.setVoiceVolumePercent(percent * 1.0f / 100)) {
					return String.format(TTSUtils.getTts(R.string.tts_act_volume_percent), percent);
				} else {
					return TTSUtils.getTts(R.string.tts_act_volume_increase_max);
				}
			}
		}
		return TTSUtils.getTts(R.string.tts_not_support);
	}

	public static String ATTR_MODE(SettingIntent intent){
		if (ACT_UNSET.equals(intent.getOperator())) {
			if (MODE_MUTE.equals(intent.getValue())) {
				// A true result speaks the resume reply. A false result speaks the not-muted
				// reply.
				if (volumeOperator.setVolumeMuteOff()) {
					return TTSUtils.getTts(R.string.tts_act_volume_resume);
				} else {
					return TTSUtils.getTts(R.string.tts_act_volume_not_mute);
				}
			} else if (MODE_NIGHT.equals(intent.getValue())){
				// The preference is written before checkNightState, so the re-check sees the new
				// value and takes effect at once.
				SharedPreferencesHelper.getInstance().saveBooleanValue("night_model",false);
				NightTimeUtils.getInstance().checkNightState();
				return TTSUtils.getTts(R.string.tts_night_model_close);
			}
		} else if (ACT_SET.equals(intent.getOperator())) {
			if (MODE_MUTE.equals(intent.getValue())) {
				volumeOperator.setVolumeMuteOn();
				// Turning mute on answers with the same reply used for reaching minimum volume.
				return TTSUtils.getTts(R.string.tts_act_volume_decrease_min);
			} else if (MODE_NIGHT.equals(intent.getValue())){
				SharedPreferencesHelper.getInstance().saveBooleanValue("night_model",true);
				NightTimeUtils.getInstance().checkNightState();
				return TTSUtils.getTts(R.string.tts_night_model_open);
			}
		}

		return TTSUtils.getTts(R.string.tts_not_support);
	}

	public static String ATTR_VOICE(SettingIntent intent){
		if (ACT_SET.equals(intent.getOperator())) {
			if (VOICE_MALE.equals(intent.getValue())) {
				try {
					// Exceptions from switchTts are only printed, so the confirmation is returned
					// even if the switch failed. VOICE_MALE passes 2 and VOICE_FEMALE passes 3.
					SdkServiceUtils.switchTts(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return TTSUtils.getTts(R.string.tts_act_change_male_voice);
			} else if (VOICE_FEMALE.equals(intent.getValue())) {
				try {
					SdkServiceUtils.switchTts(3);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return TTSUtils.getTts(R.string.tts_act_change_female_voice);
			}
		}
		return TTSUtils.getTts(R.string.tts_not_support);
	}

	public static String ATTR_BRIGHTNESS(SettingIntent intent){
		if (ACT_INCREASE.equals(intent.getOperator())) {
			// A true result confirms the step. A false result picks the at-maximum reply.
			if(brightOperator.setBrightRaise())
				return TTSUtils.getTts(R.string.tts_act_bright_increase);
			else
				return TTSUtils.getTts(R.string.tts_act_bright_increase_max);
		} else if (ACT_DECREASE.equals(intent.getOperator())) {
			if(brightOperator.setBrightLower())
				return TTSUtils.getTts(R.string.tts_act_bright_decrease);
			else
				return TTSUtils.getTts(R.string.tts_act_bright_decrease_min);
		}else if (ACT_MIN.equals(intent.getOperator())) {
			brightOperator.setBrightMin();
			return TTSUtils.getTts(R.string.tts_act_bright_decrease_min);
		}else if (ACT_MAX.equals(intent.getOperator())) {
			brightOperator.setBrightMax();
			return TTSUtils.getTts(R.string.tts_act_bright_increase_max);
		} else if (ACT_SET.equals(intent.getOperator())) {
			// Brightness accepts only the PERCENT datatype, so INT falls through to
			// tts_not_support. The value is parsed and clamped to 0..100 as for volume.
			if (PERCENT.equals(intent.getDatatype())) {
				// NLU中的定义是开放式的，需要业务方根据自身的需要进行自定义
				int percent = Integer.parseInt(intent.getValue());
				if (percent > 100)
					percent = 100;
				if (percent < 0)
					percent = 0;
				// Unlike volume, the result of setBrightPercent is not checked, so the clamped
				// percent is always reported.
				brightOperator.setBrightPercent(percent * 1.0f / 100);
				return String.format(TTSUtils.getTts(R.string.tts_act_bright_percent), percent);
			}
		}

		return TTSUtils.getTts(R.string.tts_not_support);
	}
}
