/*
 * Checks both frame animation views against one listener that counts completions in ends. Each
 * view is first drawn before start(), then started on a non-repeating sequence and drawn several
 * times. After each view the count must have risen by exactly one, so a finished run must not
 * report its end again on later frames.
 */
package com.galveno.huazai.view.animationview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.galveno.huazai.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The frame animation views: drawn before start() they show nothing, and a run that does not
 * repeat reports its end once.
 */
@RunWith(HostRunner.class)
public class AnimationViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An offscreen RGB_565 bitmap is the drawing target shared by both views.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(1280, 800, Bitmap.Config.RGB_565));
    private int ends;
    private final AnimationActionListener listener = new AnimationActionListener() {
        @Override
        public void onAnimateStart() {
        }

        @Override
        public void onAnimateComplete() {
            ends++;
        }
    };

    @Test
    public void drawnBeforeStartThenAOneShotRunEndsOnce() throws Exception {
        AnimationView surface = new AnimationView(app);
        surface.setAnimationActionListener(listener);
        // Passing a time one second ahead of the wall clock makes each render call look well past
        // the previous one.
        surface.onRender(canvas, System.currentTimeMillis() + 1000);
        surface.start("normal/normal_%d.png", 100, 0, false);
        for (int tick = 0; tick < 6; tick++) {
            surface.onRender(canvas, System.currentTimeMillis() + 1000);
        }
        // Six renders follow the start, and the count must still be one, so the end is reported
        // once and not on each extra frame.
        assertEquals(1, ends);

        AnimationView2 image = new AnimationView2(app);
        image.setAnimationActionListener(listener);
        image.onDraw(canvas);
        image.start("normal/normal_%d.png", 1, 0, false);
        for (int tick = 0; tick < 6; tick++) {
            // onDraw takes no time argument, so real time has to pass between draws; the 5 ms
            // sleep provides it.
            Thread.sleep(5);
            image.onDraw(canvas);
        }
        // The same listener counts for both views, so 2 means the second view also ended exactly
        // once.
        assertEquals(2, ends);
    }
}
