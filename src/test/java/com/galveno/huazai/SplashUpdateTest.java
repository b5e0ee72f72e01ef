/*
 * Publishes a release to the back end at the huazai.api.url system property, opens SplashActivity,
 * and checks the update dialog it raises. One test downloads the apk and compares it byte for byte
 * with what was published. The other makes the offered file disappear, then checks the failure
 * notification, the dialog left up, and the later move to RecommendedTasks. Each test republishes
 * BuildConfig.VERSION_NAME in finally so the back end offers no update to other tests. The local
 * await advances the main looper in 100 ms steps while network answers arrive on their own
 * threads.
 */
package com.galveno.huazai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galveno.huazai.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The launcher screen's update check against the back-end, and the download it offers.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SplashUpdateTest {

    @Test
    public void aNewVersionOpensTheUpdateDialogAndUpdateDownloadsItToTheEnd() throws Exception {
        // A fixed seed gives the same content on every run; the size is checked against the
        // progress bar's max below.
        byte[] apk = new byte[300_000];
        new Random(7).nextBytes(apk);
        publish("1.0.9", apk);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The dialog appears only after the version check answers, hence the wait.
            await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("检测到更新，是否马上进行更新？", ((TextView) dialog.findViewById(R.id.tvUpdateContent)).getText().toString());

            dialog.findViewById(R.id.btnPositive).performClick();
            // The dialog closes by itself when the download ends; its views can still be read
            // after that.
            await(() -> !dialog.isShowing());
            ProgressBar progress = dialog.findViewById(R.id.pbUpdate);
            assertEquals(View.VISIBLE, progress.getVisibility());
            // Max and progress both equal the byte count, so the bar counts bytes and ends full.
            assertEquals(apk.length, progress.getMax());
            assertEquals(apk.length, progress.getProgress());
            // The file is expected in the app's external files dir under apk, named after the
            // published version.
            File downloaded = new File(splash.getExternalFilesDir("apk"), "huazai-1.0.9.apk");
            assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        } finally {
            // the other tests expect no update
            publish(BuildConfig.VERSION_NAME, apk);
        }
    }

    @Test
    public void aFailedDownloadLeavesTheDialogAndLaterMovesOn() throws Exception {
        publish("1.0.9", new byte[1000]);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // a newer release replaces it meanwhile: the offered download is gone (HTTP 404)
            publish("1.0.10", new byte[1000]);
            dialog.findViewById(R.id.btnPositive).performClick();
            NotificationManager notifications = splash.getSystemService(NotificationManager.class);
            // The failure shows up as a notification and is recognised by the title in its extras.
            await(() -> shadowOf(notifications).getAllNotifications().stream()
                    .anyMatch(n -> "下载失败".equals(n.extras.getString(Notification.EXTRA_TITLE))));
            // the dialog stays up and says the update failed
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertTrue(dialog.isShowing());
            assertEquals("更新失败", ((TextView) dialog.findViewById(R.id.tvUpdateContent)).getText().toString());
            assertNull(shadowOf(splash).getNextStartedActivity());

            // The other button is expected to lead to home within 5 s of virtual time.
            dialog.findViewById(R.id.btnNavigate).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(RecommendedTasks.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            publish(BuildConfig.VERSION_NAME, new byte[1000]);
        }
    }

    /** A release published at the back-end, as the release process does. */
    private static void publish(String version, byte[] apk) throws Exception {
        // The version goes in the path and the apk bytes in the body, sent with the Android
        // package content type.
        Request request = new Request.Builder().url(System.getProperty("huazai.api.url") + "config/qidong/" + version)
                .post(RequestBody.create(MediaType.get("application/vnd.android.package-archive"), apk)).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            // The test stops at once if the back end refuses the release.
            assertTrue(response.isSuccessful());
        }
    }

    /** Runs the main looper while the back-end's answers and the download arrive. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 20 s wall-clock limit, checked before each pass, so a condition that already holds costs
        // no looper run.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertFalse("timed out", System.currentTimeMillis() > end);
            // Each pass adds 100 ms of virtual time, plus a 10 ms real sleep that gives background
            // threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
