/*
 * Stand-in for the robot's system (host side): a Robolectric runner that, before the app's
 * Application is created, does what the device and the system do for the app: the server
 * stand-ins listen on 127.0.0.1 (back end, speech cloud, wake-up check, translation), the sysfs
 * nodes, the servo behind the serial port and the device services (hall, keys, NV ROM) are there,
 * the microphone and the media player are fed, the speaker plays in real time, the app may draw
 * over other apps; after it, the app holds the permissions its manifest asks for, the robot's
 * other apps that it launches are installed (APPS), its sensors (proximity, gravity,
 * accelerometer) and a middle screen brightness are there and the voice service it binds is
 * created and connected (robolectric.bindRealServices, set in the pom and here).
 */
package com.galveno.huazai.host;

import com.altemex.sdk.asr.offline.WakeUpCheckServer;
import com.altemex.sdk.service.MicrophoneStandIn;
import com.altemex.sdk.service.SpeakerStandIn;
import com.altemex.sdk.service.utils.constants.CscTranslationServer;
import com.altemex.sdk.service.utils.media.MediaPlaybackStandIn;
import com.altemex.stub.SpeechCloudServer;
import com.galveno.huazai.network.BackEndServer;
import com.galveno.huazai.utils.WindowAnimationUtils;
import com.synero.standin.DeviceServicesStandIn;
import com.synero.standin.ServoStandIn;
import com.synero.standin.SysfsStandIn;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    private Class<?> host;

    /** The robot's other apps, by the package names the app launches them with. */
    static final String[] APPS = {"com.wyt.classxiaoyou", "com.hhdd.kadahd", "com.altemex.read", "com.wgx.HBSC",
            "com.galveno.HWKW", "yxgl.xt", "com.qzf.YDLJ", "com.lzh.ARZJ", "com.mgtv.tv",
            "com.hxh.KingdomOfVocabulary", "com.altemex.kar.fruit.recognition", "com.graduation.learnchinese",
            "com.graduation.mlearnchinese", "com.altemex.kar.recite", "com.altemex.unisoundinitiation",
            "com.altemex.translate", "com.lvtong.wificonnection"};

    /**
     * A sandbox of its own for each test class, so the app starts with its own, the SDK's and the
     * hardware library's statics as a fresh process has them, whatever other tests did to theirs.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // a class name nothing has: it only makes this configuration, so the sandbox, differ
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("com.galveno.huazai.host.AppProcess$" + getTestClass().getName()).build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // inside the sandbox, so the stand-ins meet the same Android classes as the app
        host = sandbox.bootstrappedClass(HostRunner.class);
        host.getMethod("system").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        host.getMethod("afterApplication").invoke(null);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            host.getMethod("stopApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }

    public static void system() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        BackEndServer.start();
        SpeechCloudServer.start();
        WakeUpCheckServer.start();
        CscTranslationServer.start();
        SysfsStandIn.start();
        ServoStandIn.attach();
        DeviceServicesStandIn.register();
        MicrophoneStandIn.install();
        SpeakerStandIn.install();
        MediaPlaybackStandIn.install();
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * After Application.onCreate: its permissions are granted and the service it bound is created
     * and connected (the main looper runs once), before any activity starts.
     */
    public static void afterApplication() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
        // each with one launcher activity, <package>.MainActivity
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        for (String pkg : APPS) {
            ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
            packages.addActivityIfNotPresent(main);
            packages.addIntentFilterForActivity(main, launcher);
        }
        for (int type : new int[]{Sensor.TYPE_PROXIMITY, Sensor.TYPE_GRAVITY, Sensor.TYPE_ACCELEROMETER}) {
            Shadows.shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(type));
        }
        // a middle screen brightness, as the robot's system has
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app's process ends: its service connections go, so the voice service is destroyed and
     * releases its engines; its face overlay and what its speaker plays go too.
     */
    public static void stopApplication() throws InterruptedException {
        WindowAnimationUtils.cancelPopupWindow();
        Application app = RuntimeEnvironment.getApplication();
        for (ServiceConnection connection : new ArrayList<>(Shadows.shadowOf(app).getBoundServiceConnections())) {
            app.unbindService(connection);
        }
        SpeakerStandIn.end();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
