/*
 * Drives app opening, the weather answer and a screen's own speech listener through the running
 * app, on a landscape 1280 by 800 mdpi configuration. Results are read from the shadow
 * application's started-activity queue, the synthesis log and the BaseActivity log.
 */
package com.galveno.huazai.handler;

import static com.galveno.huazai.Screens.await;
import static com.galveno.huazai.VoiceRun.ask;
import static com.galveno.huazai.VoiceRun.entered;
import static com.galveno.huazai.VoiceRun.logged;
import static com.galveno.huazai.VoiceRun.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.altemex.sdk.asr.EngineState;
import com.altemex.sdk.service.MicrophoneStandIn;
import com.galveno.huazai.SplashActivity;
import com.galveno.huazai.host.HostRunner;
import com.galveno.huazai.voice.OpenApp;
import com.galveno.huazai.voice.SdkServiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/**
 * Opening an app, the weather and a screen's own listener, by voice in the running app.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class VoiceHandlersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void openLaunchesAnInstalledAppAndSaysSoForOneThatIsNot() throws Exception {
        // the host installed the robot's apps; this one is gone
        shadowOf(app.getPackageManager()).removePackage("com.hxh.KingdomOfVocabulary");
        // getNextStartedActivity takes this launch off the queue, so the next check sees only what
        // the second command started.
        ask("打开绘本伴读");
        assertEquals("com.altemex.read", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        ask("打开AR词汇");
        // The removed package is the one this name opens, so nothing starts and the robot says it
        // found no app.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Arrays.asList("好的", "抱歉，没有找到这个应用"), spoken());
        // the teacher page too opens from the application's context, in a task of its own
        assertTrue(OpenApp.onSwitch("约见老师", app));
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void weatherIsAnswered() throws Exception {
        ask("今天天气怎么样");
        assertEquals(Collections.singletonList("抱歉，暂时查不到天气"), spoken());
    }

    @Test
    public void whatIsSaidOnSplashGoesToItsListenerNotToTheChat() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        SdkServiceUtils.enterAsr(false);
        // The first Asr entry comes from enterAsr while the splash screen is in front.
        await("listening", () -> entered(EngineState.Asr) == 1);
        MicrophoneStandIn.say("我叫小明");
        // The utterance reaches BaseActivity's onAsrResult, and the spoken count below shows no
        // chat answer followed.
        await("the name on the screen", () -> logged("BaseActivity", "onAsrResult: ").contains("我叫小明"));
        assertTrue(logged("BaseActivity", "onEvent: ").contains("3202"));
        // only the greeting was spoken
        assertEquals(1, spoken().size());
        // Tears the splash activity down so it does not outlive the test.
        splash.pause().stop().destroy();
    }
}
