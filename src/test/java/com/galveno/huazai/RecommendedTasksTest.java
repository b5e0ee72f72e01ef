/*
 * Drives the RecommendedTasks home screen under HostRunner and checks what it shows and does: the
 * battery and Wi-Fi icons driven by broadcasts, the volume slider against AudioManager, app
 * launches, the check-in popup reached through Splash, the unread-work badge against the back end
 * at the huazai.api.url system property, the once-a-minute study timer and the proximity tip. Each
 * test stores its ActivityController in shown so the @After hook can tear the screen down. Tests
 * that move to another screen hand shown over to the one still running. Waiting goes through
 * Screens.await, which advances the main looper by the elapsed real time until a condition holds.
 */
package com.galveno.huazai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galveno.huazai.bean.MessageListResult;
import com.galveno.huazai.data.MessageRepository;
import com.galveno.huazai.host.HostRunner;
import com.synero.standin.SysfsStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The home screen as Splash and UserRegister open it, on the HostRunner's system.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class RecommendedTasksTest {
    /**
     * Application the activities run in; its system services, broadcasts and preferences are the
     * ones the screen under test uses, so changes made here reach it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Whichever screen is still alive at the end of a test; close() dereferences it, so every test
     * must assign it.
     */
    private ActivityController<? extends android.app.Activity> shown;

    @After
    public void close() {
        // Runs the rest of the lifecycle so what the screen set up while resumed is released
        // before the next test.
        shown.pause().stop().destroy();
    }

    /**
     * Resource id that the ImageView's current drawable was inflated from, read through
     * Robolectric's shadow, so icons can be compared by their R.drawable id.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsBatteryAndWifiAndItsSliderSetsTheVolume() throws Exception {
        // setup() takes the activity through create, start and resume, so its views and receivers
        // exist before any broadcast below.
        shown = Robolectric.buildActivity(RecommendedTasks.class).setup();
        RecommendedTasks home = (RecommendedTasks) shown.get();
        // the robot joins the Wi-Fi after home opened
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // An RSSI of -50 dBm is expected below to map to the wifi3 icon.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setBssid("02:00:00:00:00:01").setRssi(-50).build());

        // Level 42 over scale 100, discharging, is expected to map to electric1. Sending it sticky
        // also delivers it to a receiver registered later.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100)
                .putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Makes the Wi-Fi receiver read the connection info set above.
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        // Broadcasts are handled on the main looper, so the test waits until the Wi-Fi icon has a
        // drawable before checking both icons.
        Screens.await("receivers", () -> ((ImageView) home.findViewById(R.id.wifiIcon)).getDrawable() != null);
        assertEquals(R.drawable.electric1, icon(home.findViewById(R.id.batteryIcon)));
        assertEquals(R.drawable.wifi3, icon(home.findViewById(R.id.wifiIcon)));
        // A DISCONNECTED state for TYPE_WIFI must replace the signal icon with wifierr even though
        // the RSSI set above is unchanged.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.DISCONNECTED)));
        Screens.await("disconnect", () -> icon(home.findViewById(R.id.wifiIcon)) == R.drawable.wifierr);

        // the child drags the slider to three quarters
        SeekBar slider = home.findViewById(R.id.VolumeSlider);
        // X at 75% of the track, which starts after the left padding and spans the width minus
        // both paddings; e.g. width 1000 with paddings of 20 gives 20 + 0.75 × 960 = 740.
        float x = slider.getPaddingLeft() + 0.75f * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same x is a tap; SeekBar moves its progress to the touched
        // point, so no move events are needed.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 75 at three quarters implies the slider runs from 0 to 100.
        assertEquals(75, slider.getProgress());
        // The stream volume is expected to be truncated, not rounded: with a max of 15 this is
        // (int) 11.25 = 11.
        assertEquals((int) (max * 0.75f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // VolumeBar's background follows the volume; voice8 is the image expected at three
        // quarters.
        assertEquals(R.drawable.voice8, shadowOf(home.findViewById(R.id.VolumeBar).getBackground()).getCreatedFromResId());
    }

    @Test
    public void buttonLaunchesItsAppWithTheChildsName() throws Exception {
        // Committed synchronously before the screen is built, so the name is stored whenever the
        // screen reads it.
        app.getSharedPreferences("userData", Context.MODE_PRIVATE).edit().putString("NickName", "小红").commit();
        shown = Robolectric.buildActivity(RecommendedTasks.class).setup();
        // button_XZW is expected to start the app in the package checked below, passing the stored
        // name.
        shown.get().findViewById(R.id.button_XZW).performClick();
        // launched drains started intents, skipping those of other packages, until one targets
        // this package or the 30 s wait runs out.
        Intent launch = Screens.launched("com.graduation.learnchinese");
        assertEquals("小红", launch.getStringExtra("name"));
        // The intent must carry NEW_TASK so the other app opens in a task of its own.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void checkInPopupShowsThisMonthWithTodayCheckedIn() throws Exception {
        // from the start: 进入 on Splash logs the child in, asks for the profile and check-in days, opens home
        shown = Robolectric.buildActivity(SplashActivity.class).setup();
        // Skip logs in and starts home; Screens.open waits for that start intent and builds
        // RecommendedTasks from it, so home gets whatever extras Splash put in.
        shown.get().findViewById(R.id.Skip_Button).performClick();
        ActivityController<RecommendedTasks> home = Screens.open(RecommendedTasks.class);
        // Splash is ended here and home takes over shown, so close() tears down only the screen
        // still open.
        shown.pause().stop().destroy();
        shown = home;
        // The check-in days arrive asynchronously and are stored under MonthData in clockData;
        // waiting for them makes the grid below reflect the fetched days.
        Screens.await("check-in days", () -> app.getSharedPreferences("clockData", Context.MODE_PRIVATE).contains("MonthData"));
        home.get().findViewById(R.id.popUp).performClick();
        // The popup is read back from the application shadow's most recently shown popup.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View view = popup.getContentView();
        LocalDate today = LocalDate.now();
        // Blank cells before the 1st in a Sunday-first week: getValue runs from 1 for Monday to 7
        // for Sunday, so % 7 gives 0 for a Sunday start and 3 for a Wednesday start.
        int blanks = today.withDayOfMonth(1).getDayOfWeek().getValue() % 7;
        RecyclerView grid = view.findViewById(R.id.recyclerview_date);
        // One cell per blank plus one per day; a 31-day month that starts on a Wednesday gives 3 +
        // 31 = 34.
        assertEquals(blanks + today.lengthOfMonth(), grid.getAdapter().getItemCount());
        // Today's adapter position; with 3 blanks, the 10th sits at 3 + 10 - 1 = 12.
        int position = blanks + today.getDayOfMonth() - 1;
        // The RecyclerView lays out on the main looper, so the holder can be null until the wait
        // has idled it.
        Screens.await("the grid laid out", () -> grid.findViewHolderForAdapterPosition(position) != null);
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        TextView day = cell.findViewById(R.id.tvDate);
        assertEquals(String.valueOf(today.getDayOfMonth()), day.getText().toString());
        // sing_date_bg marks today as checked in, which the Splash login is expected to have done.
        assertEquals(R.drawable.sing_date_bg, shadowOf(day.getBackground()).getCreatedFromResId());
        assertEquals("小朋友", ((TextView) view.findViewById(R.id.tv_clock_name)).getText().toString());
        // the same cell bound again as a blank before the 1st
        SingDateAdapter dates = (SingDateAdapter) grid.getAdapter();
        // Moving the first day past this position puts the cell among the leading blanks.
        // Rebinding must then clear both the text and the background, so a recycled holder keeps
        // nothing of a day's look.
        dates.setFirstDay(position + 1);
        // bindViewHolder is called directly, so the rebind happens at once without waiting for a
        // layout pass.
        dates.bindViewHolder((SingDateAdapter.CharacterViewHolder) grid.findViewHolderForAdapterPosition(position), position);
        assertEquals("", day.getText().toString());
        assertNull(day.getBackground());
        view.findViewById(R.id.quit).performClick();
        assertTrue(!popup.isShowing());
    }

    @Test
    public void unreadWorkShowsTheBadgeAndIsMarkedReadOnceOpened() throws Exception {
        // The serial identifies the robot to the back end, so this test reads a message list of
        // its own.
        ShadowBuild.setSerial("ui-messages");
        // a teacher stores a work on the back end
        Request add = new Request.Builder().url(System.getProperty("huazai.api.url") + "admin/work/message/add")
                .post(RequestBody.create(MediaType.get("application/json"), "{\"workTitle\":\"古诗背诵\","
                        + "\"list\":[{\"subjectTitle\":\"<p>静夜思</p>\",\"analysis\":\"<p>思念家乡</p>\"}]}")).build();
        long id;
        // try-with-resources closes the response and its body after the id is read.
        try (okhttp3.Response response = new OkHttpClient().newCall(add).execute()) {
            // The regex keeps the digits after "data": and drops the rest, e.g.
            // {"code":0,"data":57} gives 57.
            id = Long.parseLong(response.body().string().replaceAll(".*\"data\":(\\d+).*", "$1"));
        }
        // Home is opened after the work exists, so its first check for unread works sees it.
        ActivityController<RecommendedTasks> home = Robolectric.buildActivity(RecommendedTasks.class).setup();
        shown = home;
        View badge = home.get().findViewById(R.id.button_message);
        // The badge state comes from a network answer, so the test waits for btn_message_unread
        // instead of asserting at once.
        Screens.await("the unread badge", () -> shadowOf(badge.getBackground()).getCreatedFromResId() == R.drawable.btn_message_unread);
        badge.performClick();
        // Clicking the badge starts MessageActivity; open builds it from that start intent.
        ActivityController<MessageActivity> messages = Screens.open(MessageActivity.class);
        // Home is only paused and stopped, not destroyed, so it can be restarted at the end as
        // when coming back from the messages screen.
        home.pause().stop();
        RecyclerView list = messages.get().findViewById(R.id.recycler_view_message);
        // Waits until there is one laid-out row per work in the repository; the loop below reads
        // rows by child index.
        Screens.await("the list", () -> list.getChildCount() == MessageRepository.getInstance().mWorkList.size());
        // the child opens every unread work; the dot goes when its popup is closed
        for (int i = 0; i < list.getChildCount(); i++) {
            // Effectively final copy of the index for use in the lambda below.
            int position = i;
            View row = list.getChildAt(i);
            // Only rows whose unread dot shows are opened; opening and closing one is what should
            // clear its dot.
            if (row.findViewById(R.id.ivUnRead).getVisibility() == View.VISIBLE) {
                row.findViewById(R.id.llMain).performClick();
                PopupWindow popup = shadowOf(app).getLatestPopupWindow();
                TextView title = popup.getContentView().findViewById(R.id.tv_title);
                // Only the work stored above has known content; other unread works are simply
                // opened and closed.
                if (title.getText().toString().equals("古诗背诵")) {
                    // The body is the data of the WebView's last loadDataWithBaseURL. The
                    // subject's paragraph is expected as an h3 heading, with the analysis text
                    // kept.
                    String html = shadowOf((android.webkit.WebView) popup.getContentView().findViewById(R.id.wv_content))
                            .getLastLoadDataWithBaseURL().data;
                    assertTrue(html, html.contains("<h3>静夜思</h3>") && html.contains("思念家乡"));
                }
                // Closing the popup is what the following wait expects to clear the dot.
                popup.getContentView().findViewById(R.id.quit).performClick();
                // Rows rebind on the main looper, so the dot is polled through the holder at this
                // row's adapter position until it is GONE.
                Screens.await("the dot gone", () -> list.findViewHolderForAdapterPosition(position).itemView
                        .findViewById(R.id.ivUnRead).getVisibility() == View.GONE);
            }
        }
        // the back end holds the mark: a fresh list has it
        List<MessageListResult.Work> before = MessageRepository.getInstance().mWorkList;
        MessageRepository.getInstance().requestMessageList();
        // Compared by identity: the wait ends when the repository holds a different list object,
        // whatever its contents.
        Screens.await("a fresh list", () -> MessageRepository.getInstance().mWorkList != before);
        for (MessageListResult.Work work : MessageRepository.getInstance().mWorkList) {
            // Every work for this robot must now come back as read; the id in the message names
            // any that doesn't.
            assertEquals(work.getId() + "", Boolean.TRUE, work.getRead());
        }
        messages.get().findViewById(R.id.button_return).performClick();
        messages.pause().stop().destroy();
        // restart().resume() runs onRestart, onStart and onResume. No wait follows, so the badge
        // must be read by the time resume returns.
        home.restart().resume();
        assertEquals(R.drawable.btn_message_read, shadowOf(badge.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aRecreatedHomeRunsOneStudyTimer() throws Exception {
        // A first home is built and destroyed before a second one, so a timer left running by the
        // first would add an extra step.
        shown = Robolectric.buildActivity(RecommendedTasks.class).setup();
        shown.pause().stop().destroy();
        shown = Robolectric.buildActivity(RecommendedTasks.class).setup();
        // opentimelevel is static and outlives activity instances, so only its change over the
        // next minute is checked.
        int step = RecommendedTasks.opentimelevel;
        // One minute of virtual main-looper time must add exactly one step; a second live timer
        // would add two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(step + 1, RecommendedTasks.opentimelevel);
    }

    @Test
    public void faceTooCloseForFiveSecondsShowsTheDistanceTipUntilItMovesAway() throws Exception {
        shown = Robolectric.buildActivity(RecommendedTasks.class).setup();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Views added through the WindowManager are counted, since the distance tip appears as a
        // window of its own.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Baseline count; the tip is expected to be the first view added after it.
        int before = windows.getViews().size();
        // A reading of 5 cm counts as a face too close.
        proximity(sensors, 5);
        // At 4.9 s of a close face, no window has been added yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(before, windows.getViews().size());
        // Another 0.2 s crosses the 5 s mark (5.1 s in total), so the tip's view is now at index
        // before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The tip's image is an AnimationDrawable, so it animates rather than showing a still
        // picture.
        View tip = windows.getViews().get(before);
        assertTrue(((ImageView) tip.findViewById(R.id.ivTip)).getDrawable() instanceof AnimationDrawable);
        // The LED control node is expected to hold this text while the tip shows, and the
        // brightness 0 text once it is gone.
        assertEquals("leds_bit = 4 , brightness = ff", SysfsStandIn.read("/sys/class/synero-leds/control"));
        // A reading of 100 cm counts as far; the tip is removed at once, with no delay.
        proximity(sensors, 100);
        assertEquals(before, windows.getViews().size());
        assertEquals("leds_bit = 4 , brightness = 0", SysfsStandIn.read("/sys/class/synero-leds/control"));
    }

    /**
     * Delivers one proximity reading in centimetres from the default proximity sensor to the
     * listeners registered with the sensor manager's shadow.
     */
    private static void proximity(SensorManager sensors, float cm) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY)).setValues(new float[]{cm}).build());
    }
}
