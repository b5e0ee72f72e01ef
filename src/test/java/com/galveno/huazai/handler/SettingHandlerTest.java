/*
 * Exercises the volume, mute, brightness, night-mode, voice, exit, home and sleep commands in the
 * running app. Device state is read back through AudioManager, Settings.System and PowerManager,
 * and the spoken answers through VoiceRun. Most commands go through ask, which waits for a whole
 * listening turn. The first test instead speaks command words while the robot waits for its name.
 * tickAt shifts the default time zone so the clock reads a chosen hour, then sends a minute tick.
 */
package com.galveno.huazai.handler;

import static com.galveno.huazai.Screens.await;
import static com.galveno.huazai.VoiceRun.ask;
import static com.galveno.huazai.VoiceRun.entered;
import static com.galveno.huazai.VoiceRun.logged;
import static com.galveno.huazai.VoiceRun.sent;
import static com.galveno.huazai.VoiceRun.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.altemex.sdk.asr.EngineState;
import com.altemex.sdk.service.MicrophoneStandIn;
import com.altemex.sdk.service.utils.SharedPreferencesHelper;
import com.galveno.huazai.host.HostRunner;
import com.galveno.huazai.voice.SdkServiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The device settings by voice and by command word, as the running app does them.
 */
@RunWith(HostRunner.class)
public class SettingHandlerTest {
    private final AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    private final ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();

    private int volume() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private int bright() throws Exception {
        return Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS);
    }

    /** The clock shows hour:30, then the system's minute tick. */
    private static void tickAt(int hour) {
        // The raw offset is hour:30 in milliseconds minus the time already passed in the UTC day,
        // so local time lands on hour:30; at 10:00 UTC, hour 17 gives 63,000,000 − 36,000,000 =
        // 27,000,000 ms.
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + 30) * 60_000L - System.currentTimeMillis() % 86_400_000L), "clock"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Idling the main looper lets the tick receivers run before the caller reads volume or
        // brightness.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void commandWordsTurnTheVolumeWhileTheRobotWaitsForItsName() throws Exception {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        SdkServiceUtils.enterWakeUp();
        await("wake-up", () -> entered(EngineState.WakeUp) == 1);
        MicrophoneStandIn.say("音量调大一点");
        // Each command word gives one answer, so the spoken count marks when each volume step is
        // done.
        await("the answer", () -> spoken().size() == 1);
        assertEquals(7, volume());
        MicrophoneStandIn.say("声音轻一点");
        await("the second answer", () -> spoken().size() == 2);
        assertEquals(6, volume());
        // The percentages fit a stream maximum of 15: 7 × 100 / 15 truncates to 46, and 6 × 100 /
        // 15 is 40.
        assertEquals(Arrays.asList("好的，音量已调到百分之46", "好的，音量已调到百分之40"), spoken());
        // Asr is never entered, so command words are handled without starting a dialogue turn.
        assertEquals(0, entered(EngineState.Asr));
    }

    @Test
    public void muteBrightnessAndNightModeChangeTheDeviceAndSaySo() throws Exception {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        ask("静音");
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        ask("取消静音");
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // from the system's middle brightness, a tenth of the range up
        ask("亮度调亮一点");
        // 153 is the middle value of 128 plus a tenth of the 0 to 255 range, with 25.5 truncated
        // to 25.
        assertEquals(153, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        ask("亮度调到40");
        // 40 percent of 255 is 102.
        assertEquals(102, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        // night mode dims inside its hours (here the whole day) and restores when switched off
        SharedPreferencesHelper.getInstance().saveStringValue("night_model_time", "00:00~23:59");
        ask("打开夜间模式");
        // Night mode halves the brightness it found, 102 to 51, and lowers volume from 9 to 5;
        // switching it off restores both.
        assertEquals(5, volume());
        assertEquals(51, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        ask("关闭夜间模式");
        assertEquals(9, volume());
        assertEquals(102, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Arrays.asList("音量已经是最小了", "好的，声音已经恢复了", "好的，屏幕已经调亮了",
                "好的，屏幕亮度已调到百分之40", "好的，夜间模式已打开", "好的，夜间模式已关闭"), spoken());
    }

    @Test
    public void nightModeDimsAndRestoresAsTheMinuteTicksPassItsHours() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
            tickAt(17);
            ask("打开夜间模式");
            // At 17:30 night mode is on but outside its hours, so nothing changes; at 20:30 volume
            // and brightness drop, and at 07:30 they are restored.
            assertEquals(Arrays.asList(9, 128), Arrays.asList(volume(), bright()));
            tickAt(20);
            assertEquals(Arrays.asList(5, 64), Arrays.asList(volume(), bright()));
            tickAt(7);
            assertEquals(Arrays.asList(9, 128), Arrays.asList(volume(), bright()));
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void voiceChangesTheSpeakerAndExitHomeAndSleepEndTheDialogue() throws Exception {
        ask("换成男声");
        ask("换成女声");
        // the synthesis engine took each speaker model (0)
        assertEquals(Arrays.asList("2,0", "3,0"), logged("SdkService", "switchTts:"));
        // exit ends the dialogue with the face up; home also dismisses the face
        long dismissed = sent("DISMISS_EMOTION");
        ask("退出");
        // Exit sends no DISMISS_EMOTION broadcast, while going home sends exactly one.
        assertEquals(dismissed, sent("DISMISS_EMOTION"));
        ask("回到首页");
        assertEquals(dismissed + 1, sent("DISMISS_EMOTION"));
        ask("去睡觉吧");
        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        assertFalse(power.isInteractive());
        assertEquals(Arrays.asList("好的，已经换成男声了", "好的，已经换成女声了", "好的，下次再聊，再见！", "好的", "好的"), spoken());
    }
}
