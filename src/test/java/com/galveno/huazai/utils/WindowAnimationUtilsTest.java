/*
 * Checks the floating face window with native graphics on a 1280×800 landscape configuration. A
 * screen-off broadcast makes the app add the face, which is found as the last view in the shadow
 * window manager. The view is measured, laid out and drawn by hand so its expression image gets a
 * bitmap. A synthetic horizontal swipe is then dispatched to it. Afterwards both the app's flag
 * and the window list must show it gone.
 */
package com.galveno.huazai.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galveno.huazai.R;
import com.galveno.huazai.Screens;
import com.galveno.huazai.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The robot's face over every screen: shown when the screen goes off, dismissed by a swipe.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WindowAnimationUtilsTest {

    @Test
    public void screenOffShowsTheIdleFaceThatASwipeDismisses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // No looper idle follows the send here; Screens.await waits for the app's flag instead.
        Screens.await("the face", WindowAnimationUtils::isShowPopupWindow);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> shown = windows.getViews();
        // The face is taken as the most recently added window view.
        View face = shown.get(shown.size() - 1);
        // The listening icon is expected to be hidden in the idle face.
        assertEquals(View.GONE, face.findViewById(R.id.ivListen).getVisibility());
        // drawn, it shows the expression's first frame from the assets
        face.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // At mdpi one dp is one pixel, so the 1280 by 800 measure, layout and bitmap match the
        // configured screen size.
        face.layout(0, 0, 1280, 800);
        face.draw(new Canvas(Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888)));
        assertNotNull(((BitmapDrawable) ((ImageView) face.findViewById(R.id.ivExpression)).getDrawable()).getBitmap());

        // All three events share down time t. The pointer moves from x 200 to x 700 at y 400, a
        // 500-pixel horizontal move over 150 ms, which must dismiss the face.
        long t = SystemClock.uptimeMillis();
        face.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
        face.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 700, 400, 0));
        face.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 700, 400, 0));
        assertFalse(WindowAnimationUtils.isShowPopupWindow());
        assertFalse(windows.getViews().contains(face));
    }
}
