package com.galveno.huazai.receiver;

import static com.galveno.huazai.VoiceRun.logged;
import static com.galveno.huazai.VoiceRun.until;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galveno.huazai.host.HostRunner;
import com.galveno.huazai.utils.WindowAnimationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The system's screen and power broadcasts, as the app registered for them.
 */
@RunWith(HostRunner.class)
public class ScreenReceiverTest {

    private static void broadcast(String action) throws InterruptedException {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        until(action, () -> true);
    }

    @Test
    public void screenOffShowsTheIdleFaceThePowerDialogClosesItAndShutdownReportsStudyTime() throws Exception {
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertTrue(WindowAnimationUtils.isShow());
        broadcast("altemex.action.POWER_OFF_DIALOG_SHOWN");
        assertFalse(WindowAnimationUtils.isShow());
        broadcast(Intent.ACTION_SHUTDOWN);
        until("the study time accepted", () -> logged("学习时长加分", "").contains("加分成功"));
    }
}
