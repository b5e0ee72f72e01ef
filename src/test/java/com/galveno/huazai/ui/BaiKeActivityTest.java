/*
 * Walks an encyclopedia question from start to finish on a 1280×800 landscape configuration. The
 * home activity is set up, a tap on its image starts listening, and a spoken question is injected.
 * The BaiKe activity this opens is checked and then closed with its back button. Lifecycles are
 * driven by hand through ActivityController, so each screen is paused, stopped and destroyed
 * explicitly.
 */
package com.galveno.huazai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.altemex.sdk.service.MicrophoneStandIn;
import com.galveno.huazai.R;
import com.galveno.huazai.RecommendedTasks;
import com.galveno.huazai.Screens;
import com.galveno.huazai.host.HostRunner;
import com.galveno.huazai.utils.WindowAnimationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * An encyclopedia question asked from home: its answer is shown on the BaiKe screen.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class BaiKeActivityTest {

    @Test
    public void encyclopediaAnswerOpensTheBaiKeScreen() throws Exception {
        ActivityController<RecommendedTasks> home = Robolectric.buildActivity(RecommendedTasks.class).setup();
        home.get().findViewById(R.id.HuazaiImage).performClick();
        // The question is spoken only after the listening expression appears, so the speech
        // follows the tap's effect rather than racing it.
        Screens.await("the listening face", () -> "listen/listen_blink_%d.png".equals(WindowAnimationUtils.getExpression()));
        MicrophoneStandIn.say("月亮是什么");
        // Screens.open hands back a controller for the activity the app started; home is then
        // paused and stopped by hand, as a real covering activity would cause.
        ActivityController<BaiKeActivity> baike = Screens.open(BaiKeActivity.class);
        home.pause().stop();
        // The title and the body are both expected to equal the spoken question text itself.
        assertEquals("月亮是什么", ((TextView) baike.get().findViewById(R.id.tvBaikeTitle)).getText().toString());
        assertEquals("月亮是什么", ((TextView) baike.get().findViewById(R.id.tvBaikeBody)).getText().toString());
        assertTrue(BaiKeActivity.isResume());
        baike.get().findViewById(R.id.ivBack).performClick();
        // The back click only marks the activity finishing; the controller still has to take it
        // through pause, stop and destroy below.
        assertTrue(baike.get().isFinishing());
        baike.pause().stop().destroy();
        home.destroy();
    }
}
