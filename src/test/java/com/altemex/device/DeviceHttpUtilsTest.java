/*
 * Starts the local speech cloud server, clears any in-memory token and notes the activation count,
 * then initializes an online engine with device activation on. The answer arrives on another
 * thread, so the test polls the stored refresh time before checking the token, its stored copy,
 * the valid time and the DES-encoded option. Clearing the in-memory token again and asking
 * DeviceHttpUtils for it then shows the stored token is reused without a second request.
 */
package com.altemex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.altemex.sdk.asr.AltemexAsrEngine;
import com.altemex.sdk.asr.AsrOption;
import com.altemex.sdk.asr.param.AltemexAsrInitMode;
import com.altemex.sdk.asr.param.AsrOnlineParams;
import com.altemex.sdk.asr.param.AsrParams;
import com.altemex.sdk.service.utils.SharedPreferencesHelper;
import com.altemex.stub.SpeechCloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Device activation when the online engine starts: the token is fetched, stored and given out
 * DES-encoded; a stored token that is still valid is used without asking again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceHttpUtilsTest {

    @Test
    public void activationStoresTheTokenAndReusesIt() throws Exception {
        SpeechCloudServer.start();
        // The activation request goes to the URL held in this system property.
        AsrParams.setDeviceUrl(System.getProperty("altemex.device.url"));
        // With no token in memory, init has no choice but to activate the device.
        AsrOnlineParams.setDeviceToken(null);
        // Baseline of the server's counter, so the checks below count only this test's requests.
        int activations = SpeechCloudServer.ACTIVATIONS.get();
        Application app = RuntimeEnvironment.getApplication();
        AltemexAsrEngine engine = new AltemexAsrEngine(app, SpeechCloudServer.APP_KEY,
                SpeechCloudServer.APP_SECRET, null, false);
        engine.setOption(AsrOption.ASR_OPTION_DEVICE_UDID, "robot-0001");
        engine.setOption(AsrOption.ASR_OPTION_INIT_MODE, AltemexAsrInitMode.ONLINE);
        engine.setOption(AsrOption.ASR_OPTION_TR_ADDRESS, "127.0.0.1:80");
        engine.setOption(AsrOption.ASR_OPTION_DEVICE_ACTIVE, true);
        try {
            assertTrue(engine.init());
            // Waits at most 10 s, in 20 ms steps; on timeout the token checks below fail.
            long end = System.currentTimeMillis() + 10000;
            // the answer comes on OkHttp's thread; the refresh time is stored last
            while (SharedPreferencesHelper.getInstance().getLongValue("DEVICE_REFRESH_TIME") == 0
                    && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            String token = AsrOnlineParams.getDeviceToken();
            assertEquals(32, token.length());
            // Exactly one activation request was sent: the baseline plus one.
            assertEquals(activations + 1, SpeechCloudServer.ACTIVATIONS.get());
            assertEquals(token, SharedPreferencesHelper.getInstance().getStringValue("DEVICE_TOKEN", ""));
            assertEquals(7200, SharedPreferencesHelper.getInstance().getLongValue("DEVICE_VALID_TIME"));
            String encoded = (String) engine.getOption(AsrOption.ASR_OPTION_DEVICE_TOKEN);
            // The option never holds the plain token, only its DES encoding.
            assertEquals(DesUtils.encode(token), encoded);
            assertFalse(encoded.contains(token));

            // as after a restart: the stored token comes back without a request
            AsrOnlineParams.setDeviceToken(null);
            // Reads the stored token back into AsrOnlineParams; the counter staying at baseline
            // plus one shows no request was made.
            DeviceHttpUtils.getDeviceToken();
            assertEquals(token, AsrOnlineParams.getDeviceToken());
            assertEquals(activations + 1, SpeechCloudServer.ACTIVATIONS.get());
        } finally {
            // Activation is switched off before release so it is not left on after this test.
            engine.setOption(AsrOption.ASR_OPTION_DEVICE_ACTIVE, false);
            engine.release();
        }
    }
}
