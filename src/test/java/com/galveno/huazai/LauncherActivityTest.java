/*
 * Drives the launcher screens under HostRunner on a 1280×800 landscape mdpi screen. One test goes
 * from home's quit button to the hub, through each of four shelf screens to the app their first
 * tile launches, and back. Others check that taps open nothing when those apps are absent, and
 * that scrolling the picture-book shelf speaks its tile's name. The last covers the hub's side
 * keys: the idle face and LED for F2 with F3, and F1 starting recognition that sets the media
 * volume from a spoken command. Activity lifecycles are stepped by hand to match what the system
 * would do.
 */
package com.galveno.huazai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.altemex.sdk.service.MicrophoneStandIn;
import com.galveno.huazai.bean.LauncherApps;
import com.galveno.huazai.host.HostRunner;
import com.galveno.huazai.utils.WindowAnimationUtils;
import com.synero.standin.SysfsStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Collections;

/**
 * The learning hub that home's quit opens: its shelves, and the robot's keys (ui/BaseActivity).
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LauncherActivityTest {

    @Test
    public void quitOpensTheHubWhoseShelvesEachLaunchTheirApp() throws Exception {
        // setup takes home through create, start and resume before its quit button is clicked.
        ActivityController<RecommendedTasks> home = Robolectric.buildActivity(RecommendedTasks.class).setup();
        home.get().findViewById(R.id.quit).performClick();
        ActivityController<LauncherActivity> hub = Screens.open(LauncherActivity.class);
        // Once the hub is open it covers home, so home is paused and stopped as the system would
        // do.
        home.pause().stop();
        RecyclerView tiles = hub.get().findViewById(R.id.recycler_view_launcher);
        // Parallel arrays: index i gives the shelf screen, the view holding its first app, and the
        // package that app must launch.
        Class<?>[] shelves = {Toolkit.class, SpecificTrain.class, ExtendedLearn.class, SynchronousTextStudy.class};
        int[] firstApp = {R.id.recycler_view, R.id.recycler_view_specific, R.id.recycler_view_extended_learn, R.id.button_XZW};
        String[] apps = {"com.altemex.translate", "com.altemex.unisoundinitiation", "com.altemex.read", "com.graduation.learnchinese"};
        for (int i = 0; i < shelves.length; i++) {
            // Shelf i sits at hub position i + 1.
            int tile = i + 1;
            // Scrolling first lets the tile's view holder be laid out; tile then waits until it
            // exists.
            tiles.scrollToPosition(tile);
            tile(tiles, tile).performClick();
            ActivityController<? extends Activity> shelf = Screens.open(shelves[i].asSubclass(Activity.class));
            hub.pause().stop();
            View first = shelf.get().findViewById(firstApp[i]);
            // Three shelves list their apps in a RecyclerView whose tile at position 1 is clicked;
            // the text-study shelf's first app is a plain button.
            if (first instanceof RecyclerView) {
                first = tile((RecyclerView) first, 1);
            }
            first.performClick();
            Intent launch = Screens.launched(apps[i]);
            // The launch must name the package's MainActivity.
            assertEquals(apps[i] + ".MainActivity", launch.getComponent().getClassName());
            shelf.get().findViewById(R.id.button_return).performClick();
            // The return button finishes the shelf; its lifecycle is then ended by hand and the
            // hub restarted, as when going back to it.
            assertTrue(shelf.get().isFinishing());
            shelf.pause().stop().destroy();
            hub.restart().resume();
        }
        hub.pause().stop().destroy();
        home.destroy();
    }

    @Test
    public void pictureBookShelfNamesItsOnlyTile() throws Exception {
        ActivityController<ExtendedLearn> shelf = Robolectric.buildActivity(ExtendedLearn.class).setup();
        RecyclerView row = shelf.get().findViewById(R.id.recycler_view_extended_learn);
        // A one-pixel scroll is enough to make the shelf speak the name of its only tile.
        row.smoothScrollBy(1, 0);
        Screens.await("its name", () -> VoiceRun.spoken().contains("绘本伴读"));
        shelf.pause().stop().destroy();
    }

    @Test
    public void aTapWithNothingToOpenOpensNothing() throws Exception {
        // the robot lacks these apps
        for (String pkg : new String[]{"com.altemex.translate", "com.altemex.unisoundinitiation", "com.altemex.kar.recite",
                "com.graduation.learnchinese", "com.graduation.mlearnchinese"}) {
            // Both the launcher intent filter and the package are removed, so no activity can be
            // found for these apps.
            ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            packages.clearIntentFilterForActivity(new ComponentName(pkg, pkg + ".MainActivity"));
            packages.removePackage(pkg);
        }
        ActivityController<Toolkit> toolkit = Robolectric.buildActivity(Toolkit.class).setup();
        tile(toolkit.get().findViewById(R.id.recycler_view), 1).performClick();
        ActivityController<SpecificTrain> train = Robolectric.buildActivity(SpecificTrain.class).setup();
        tile(train.get().findViewById(R.id.recycler_view_specific), 1).performClick();
        tile(train.get().findViewById(R.id.recycler_view_specific), 2).performClick();
        ActivityController<SynchronousTextStudy> texts = Robolectric.buildActivity(SynchronousTextStudy.class).setup();
        texts.get().findViewById(R.id.button_XZW).performClick();
        texts.get().findViewById(R.id.button_FLBHY).performClick();
        ActivityController<RecommendedTasks> home = Robolectric.buildActivity(RecommendedTasks.class).setup();
        home.get().findViewById(R.id.button_XZW).performClick();
        // a hub tile whose adapter has no listener yet
        LauncherAdapter bare = new LauncherAdapter(Collections.singletonList(new LauncherApps("工具箱", R.drawable.btn_gongjuxiang)));
        LauncherAdapter.ViewHolder cell = bare.createViewHolder(texts.get().findViewById(android.R.id.content), 0);
        bare.bindViewHolder(cell, 1);
        cell.itemView.performClick();
        // After every tap above, no activity has been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        for (ActivityController<?> screen : new ActivityController<?>[]{toolkit, train, texts, home}) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * Waits until the holder at that adapter position exists, since layout may not have run yet,
     * then returns its item view.
     */
    private static View tile(RecyclerView row, int position) throws InterruptedException {
        Screens.await("tile " + position, () -> row.findViewHolderForAdapterPosition(position) != null);
        return row.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void sideKeysShowTheLovelyFaceAndF1Listens() throws Exception {
        ActivityController<LauncherActivity> hub = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = hub.get();
        // the screen goes off: the idle face shows; both side keys are held
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The idle face appears only after the screen-off broadcast, so the keys below act on a
        // face that is showing.
        Screens.await("the face", WindowAnimationUtils::isShowPopupWindow);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F2));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F3));
        // Holding both F2 and F3 switches the face to the lovely expression and turns LED bit 2
        // on; releasing them turns it off.
        assertEquals("lovely/lovely_%d.png", WindowAnimationUtils.getExpression());
        assertEquals("leds_bit = 2 , brightness = ff", SysfsStandIn.read("/sys/class/synero-leds/control"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F3));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F2));
        assertEquals("leds_bit = 2 , brightness = 0", SysfsStandIn.read("/sys/class/synero-leds/control"));

        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting from volume 1 means that reaching round(0.6 × max) can only come from the
        // spoken command; with a maximum of 15, for example, that is 9.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F1));
        // A press and release of F1 switches the face to the listening expression before
        // recognition has started.
        assertEquals("listen/listen_blink_%d.png", WindowAnimationUtils.getExpression());
        // the engine listening takes the audio focus; then the child speaks
        Screens.await("recognition", () -> shadowOf(audio).getLastAudioFocusRequest() != null);
        MicrophoneStandIn.say("音量调到60");
        Screens.await("the volume set", () -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == Math.round(0.6f * max));
        hub.pause().stop().destroy();
    }
}
