/*
 * Drives the app's registered screen and power broadcast receivers under Robolectric. Each
 * broadcast is sent to the application, then the main looper is idled, so the receivers run before
 * the next assertion. The single test depends on order: screen-off first, so the popup is showing,
 * then the power-dialog action, then shutdown. The shutdown result is polled with await because it
 * is not in place when the broadcast call returns.
 */
package com.galveno.huazai.receiver;

import static com.galveno.huazai.Screens.await;
import static com.galveno.huazai.VoiceRun.logged;
import static com.galveno.huazai.VoiceRun.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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

    /**
     * Sending only queues delivery on the main looper; idle() runs the queued receivers
     * synchronously, so the line after a call sees their effects.
     */
    private static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffShowsTheIdleFaceThePowerDialogDismissesItAndShutdownReportsStudyTime() throws Exception {
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertTrue(WindowAnimationUtils.isShowPopupWindow());
        // This is a vendor action string, not an Android constant; the receiver's reaction is
        // counted through sent() and must happen exactly once.
        broadcast("altemex.action.POWER_OFF_DIALOG_SHOWN");
        assertEquals(1, sent("DISMISS_EMOTION"));
        broadcast(Intent.ACTION_SHUTDOWN);
        await("the study time accepted", () -> logged("学习时长加分", "").contains("加分成功"));
    }
}
