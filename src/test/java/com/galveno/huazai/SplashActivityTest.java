/*
 * Opens SplashActivity under HostRunner and checks it end to end. It fills its header from the
 * userData preferences, and either the end of the greeting or the skip button leads to
 * RecommendedTasks exactly once. The day's first boot reaches the back end before a later call
 * from the same robot, and judge_quanxian asks for permissions at API level 23. The waits advance
 * the main looper in virtual time while the voice service and network threads run in real time, so
 * each loop sleeps briefly between passes.
 */
package com.galveno.huazai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.galveno.huazai.bean.UserInfoResult;
import com.galveno.huazai.host.HostRunner;
import com.galveno.huazai.network.NetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The launcher screen as the start command opens it, with the voice service bound for real.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SplashActivityTest {

    @Test
    public void showsTheChildsNameAndLevelFromUserData() {
        // commit, not apply, so the values are written before the screen is built and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE).edit()
                .putString("NickName", "小明").putInt("CulLevel", 3).putInt("CulReward", 20)
                .putInt("CurNeedReward", 80).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("小明", ((TextView) splash.findViewById(R.id.tvs_nickname)).getText().toString());
        // The level is expected with spaces between its characters; points are shown as the reward
        // over the reward needed.
        assertEquals("L V 3", ((TextView) splash.findViewById(R.id.tvs_level)).getText().toString());
        assertEquals("20/80", ((TextView) splash.findViewById(R.id.tvs_levelnum)).getText().toString());
    }

    @Test
    public void greetingIsSpokenThroughTheServiceAndItsEndMovesOn() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the end of the greeting (2201) starts the next screen 5 s later
        Intent next = null;
        // 30 s wall-clock limit. Each pass adds 200 ms of virtual looper time so the greeting's
        // end event and the 5 s delay after it can run.
        long end = System.currentTimeMillis() + 30000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(RecommendedTasks.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theDaysFirstBootReachesTheBackEndAsTheFirst() throws Exception {
        // a robot of its own on the back end (the serial is the openid)
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "splash-boot");
        // Logging in first creates the robot's record under that serial before the screen boots.
        NetService service = new NetService();
        service.userLogin("小明");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // the back end's calls go one at a time, in order: this one after the boot's points
        UserInfoResult[] info = new UserInfoResult[1];
        // The callback writes into a one-element array, a holder the lambda can fill, and the wait
        // polls it.
        service.getUserinfo(i -> info[0] = i);
        Screens.await("the user's points", () -> info[0] != null);
        // 5 points is the reward the day's first boot is expected to add; seeing it proves the
        // boot's call reached the back end before this query.
        assertEquals(5, info[0].getCurReward());
    }

    @Test
    public void skipAfterTheGreetingsEndOpensHomeOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2201 is the greeting-end event named in the previous test; it schedules the move to
        // home, and the skip click that follows must not add a second start.
        splash.onEvent(2201);
        splash.findViewById(R.id.Skip_Button).performClick();
        // Six seconds of virtual time covers the 5 s delay after the greeting ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotNull(shadowOf(splash).getNextStartedActivity());
        // A second poll finds nothing, so exactly one start was queued.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void permissionsAreAskedForFromApi23On() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 23 only for this call and restored in finally, since other tests
        // read the same static field.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            splash.judge_quanxian();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // 321 is the request code judge_quanxian is expected to use when RECORD_AUDIO is denied.
        assertEquals(321, shadowOf(splash).getLastRequestedPermission().requestCode);
    }
}
