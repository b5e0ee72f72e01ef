/*
 * Watches the proximity sensor and the accelerometer and turns their readings into a near-screen
 * warning overlay and into expression animations for the popup window. start() registers this
 * singleton as listener, stop() unregisters it, and every reading arrives in onSensorChanged. For
 * proximity, a delayed handler message raises the warning after five seconds, and
 * cancelDistanceWarning removes it. For acceleration, each sample is throttled, checked for a
 * shake, and then matched against tilt ranges, which picks a WindowAnimationUtils expression and
 * sometimes TTS. State shared across events includes the last x/y/z, the 20-second startTime, and
 * the isSleepy, isGiddy and isSensorExpression flags.
 */
package com.galveno.huazai.utils;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galveno.huazai.R;
import com.galveno.huazai.handler.SettingHandler;
import com.altemex.sdk.service.utils.ContextUtils;
import com.altemex.sdk.service.utils.LogMgr;
import com.altemex.sdk.service.utils.SharedPreferencesHelper;
import com.altemex.sdk.service.utils.SystemUtils;
import com.altemex.sdk.service.utils.TTSUtils;
import com.altemex.sdk.service.utils.receiver.StatusBarReceiver;

public class SensorManagerHelper implements SensorEventListener {
    private static final String TAG = "SensorManagerHelper";
    /**
     * Eager single instance; the private constructor keeps getInstance() the only way in, so all
     * sensor state lives in one object.
     */
    private static SensorManagerHelper sensorManagerHelper = new SensorManagerHelper();
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private Sensor gravitySensor;
    private Sensor accelerometerSensor;
    /**
     * Set when a tilt branch picked the current expression; showNormalExpression only reverts
     * expressions that carry this flag.
     */
    private boolean isSensorExpression = false;
    private boolean isNormalGesture = false;
    private boolean isGiddy = false;
    private boolean isSleepy = false;
    /**
     * Minimum gap in milliseconds between accelerometer samples that are processed; faster events
     * are dropped before any state changes.
     */
    private static final int UPDATE_INTERVAL_TIME = 50;
    // 手机上一个位置时重力感应坐标
    private float lastX;
    private float lastY;
    private float lastZ;
    /**
     * Start of the 20-second timer shared by the lying-flat (sleepy) and upside-down (giddy)
     * branches.
     */
    private long startTime;
    private boolean isStart = false;
    /**
     * True only while the delayed warning has fired and not yet been cancelled; it gates the LED
     * reset and the overlay removal.
     */
    private boolean inDistance = false;
    // 更新时间
    private long lastUpdateTime;
    // 晃动速度阈值
    private static final int SPEED_SHAKE = 1000;
    /**
     * Overlay inflated by showDistanceTip; nulled on removal so the next warning inflates a fresh
     * view.
     */
    private View distanceView;
    private WindowManager windowManager;

    private SensorManagerHelper() {
    }

    public static SensorManagerHelper getInstance() {
        return sensorManagerHelper;
    }

    /**
     * The isStart guard makes repeat calls no-ops; if getSystemService returns null, no sensor is
     * registered but isStart still becomes true.
     */
    public void start() {
        LogMgr.d(TAG, "start SensorManagerHelper:" + isStart);
        if (!isStart) {
            isStart = true;
            sensorManager = (SensorManager) ContextUtils.getContext().getSystemService(Service.SENSOR_SERVICE);
            if (sensorManager != null) {
                proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                // Gravity events are registered as well but match none of the type checks in
                // onSensorChanged, so they are ignored.
                sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void stop() {
        LogMgr.d(TAG, "stop SensorManagerHelper:" + isStart);
        if (isStart) {
            isStart = false;
            // One call removes the listener from every sensor it was registered for.
            sensorManager.unregisterListener(this);
        }
    }

    private void cancelDistanceWarning() {
        // Drops a warning still pending from a near reading, so leaving within five seconds shows
        // nothing.
        handler.removeMessages(0);
        LogMgr.d(TAG, "out distance:" + inDistance);
        if (inDistance) {
            inDistance = false;
            LightUtils.getInstance().setLedState(4, false);
            if ((windowManager != null) && (distanceView != null)) {
                windowManager.removeViewImmediate(distanceView);
                distanceView = null;
            }
        }
    }

    /**
     * Bound to the main looper because it adds a window and drives LEDs; message 0 is the only
     * message used, sent by the proximity branch after a 5000 ms delay.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                LogMgr.d(TAG, "in distance");
                inDistance = true;
                LightUtils.getInstance().setLedState(4, true);
                showDistanceTip();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are ignored while the device is not in use or a Bluetooth device is connected;
        // no sensor state is updated in those cases.
        if (!SystemUtils.isIsDeviceUse()) {
            return;
        }
        // 如果连接到蓝牙设备,则不做处理
        if(StatusBarReceiver.isBtDeviceConnected()){
            return;
        }
        try {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                boolean distanceOn = SharedPreferencesHelper.getInstance().getBooleanValue(SharePreferencesConstants.DISTANCE_ON, true);
                LogMgr.d(TAG, "distance value:" + event.values[0] + ",hall:" + HallUtils.getInstance().isInHall() + " ,distanceOn:" + distanceOn);
                // A near reading counts only when the hall check is false and the stored switch is
                // on (default true); any other reading cancels the warning.
                if ((event.values[0] <= 25) && !HallUtils.getInstance().isInHall() && distanceOn) {
                    // 在五秒内离开则取消延时，否则进行延时提醒
                    if (!handler.hasMessages(0)) {
                        LogMgr.d(TAG, "distance delay 5000");
                        handler.sendEmptyMessageDelayed(0, 5000);
                    }
                } else {
                    cancelDistanceWarning();
                }
            }
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                String value = "x=" + event.values[0] + "; y=" + event.values[1] + "; z=" + event.values[2];
                LogMgr.d(TAG, "TYPE_GYROSCOPE:" + value);
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                long currentUpdateTime = System.currentTimeMillis();
                // lastUpdateTime starts at 0, so the first sample gets a huge interval and a
                // near-zero speed, which cannot trigger a shake.
                long timeInterval = currentUpdateTime - lastUpdateTime;
                if (timeInterval < UPDATE_INTERVAL_TIME)
                    return;
                lastUpdateTime = currentUpdateTime;
                // 获得x,y,z坐标
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // 获得x,y,z的变化值
                float deltaX = x - lastX;
                float deltaY = y - lastY;
                float deltaZ = z - lastZ;
                //将当前坐标保存到上一次
                lastX = x;
                lastY = y;
                lastZ = z;
                // Change in the acceleration vector per millisecond, scaled by 10000; e.g. a
                // change of magnitude 5 over 50 ms gives 5/50*10000 = 1000, which counts as a
                // shake.
                double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                        * deltaZ)
                        / timeInterval * 10000;
                // The preference is written only when the state flips, not on every sample.
                if ((x > -1 && x < 1) && (y > 8.5) && (z > 2 && z < 3.9)) {
                    if (!isNormalGesture) {
                        isNormalGesture = true;
                        SharedPreferencesHelper.getInstance().saveBooleanValue(SharePreferencesConstants.NORMAL_GESTURE, true);
                        LogMgr.d(TAG, "is normal gesture");
                    }
                } else {
                    if (isNormalGesture) {
                        isNormalGesture = false;
                        SharedPreferencesHelper.getInstance().saveBooleanValue(SharePreferencesConstants.NORMAL_GESTURE, false);
                        LogMgr.d(TAG, "is not normal gesture");
                    }
                }
                // Expression logic below runs only while the animation window is showing; the
                // gesture preference above is still updated when it is not.
                if (!WindowAnimationUtils.isShow()) {
                    return;
                }
                // 大于1000为晃动
                if (speed >= SPEED_SHAKE) {
                    isSleepy = false;
                    isGiddy = false;

                    // The check against the current expression stops the popup and TTS from
                    // restarting on every shaking sample.
                    if (!"halo/hale_%d.png".equals(WindowAnimationUtils.getExpression())) {
                        WindowAnimationUtils.showPopupWindow("halo/hale_%d.png", true, true, true);
                        interruptAndPlayTts(TTSUtils.getTts(R.string.halo_tip));
                    }
                    return;
                } else if ("halo/hale_%d.png".equals(WindowAnimationUtils.getExpression())
                        && !WindowAnimationUtils.isIsRepeat()) {
                    return;
                }
                // Branch order matters: the flat-face check on z comes first, so a tilt test is
                // reached only when z is between -8 and 9.
                if ((z > 9.0) || (z < -8.0)) {
                    if (!isSleepy) {
                        isSleepy = true;
                        startTime = System.currentTimeMillis();
                    }
                    // For the first 20 s flat, the normal expression is kept; e.g. flat at t=0
                    // shows sleepy from t=20 s on, if no other branch resets isSleepy.
                    if ((System.currentTimeMillis() - startTime) < 20 * 1000) {
                        showNormalExpression();
                        // Needed because showNormalExpression clears isSleepy; otherwise the next
                        // sample would reset startTime.
                        isSleepy = true; // the 20 s keep running while it lies flat
                    } else {
                        if (!"sleepy/sleepy_%d.png".equals(WindowAnimationUtils.getExpression())) {
                            isSensorExpression = true;
                            isGiddy = false;
                            WindowAnimationUtils.showPopupWindow("sleepy/sleepy_%d.png", true, false, true);
                            interruptAndPlayTts(TTSUtils.getTts(R.string.sleepy_tip));
                        }
                    }
                } else if ((x > 2) && (x < 7) && (y < 8) && (y > 6)) {
                    if (!"leftdown/leftdown_%d.png".equals(WindowAnimationUtils.getExpression())) {
                        isSensorExpression = true;
                        isSleepy = false;
                        isGiddy = false;
                        WindowAnimationUtils.showPopupWindow("leftdown/leftdown_%d.png", true, false, true);
                    }
                } else if ((x > 7) && (y < 6) && (y > -6)) {
                    if (!"left/left_%d.png".equals(WindowAnimationUtils.getExpression())) {
                        isSensorExpression = true;
                        isSleepy = false;
                        isGiddy = false;
                        WindowAnimationUtils.showPopupWindow("left/left_%d.png", true, false, true);
                    }
                } else if ((x > 2) && (x < 7) && (y < -6)) {
                    if (!"leftup/leftup_%d.png".equals(WindowAnimationUtils.getExpression())) {
                        isSensorExpression = true;
                        isSleepy = false;
                        isGiddy = false;
                        WindowAnimationUtils.showPopupWindow("leftup/leftup_%d.png", true, false, true);
                    }
                } else if ((x > -2) && (x < 2) && (y > 8)) {
                    showNormalExpression();
                } else if ((x < -2) && (x > -7) && (y < 8) && (y > 6)) {
                    if (!"rightdown/rightdown_%d.png".equals(WindowAnimationUtils.getExpression())) {
                        isSensorExpression = true;
                        isSleepy = false;
                        isGiddy = false;
                        WindowAnimationUtils.showPopupWindow("rightdown/rightdown_%d.png", true, false, true);
                    }
                } else if ((x < -7) && (y < 6) && (y > -6)) {
                    if (!"right/right_%d.png".equals(WindowAnimationUtils.getExpression())) {
                        isSensorExpression = true;
                        isSleepy = false;
                        isGiddy = false;
                        WindowAnimationUtils.showPopupWindow("right/right_%d.png", true, false, true);
                    }
                } else if ((x < -2) && (x > -7) && (y > -8) && (y < -6)) {
                    if (!"rightup/rightup_%d.png".equals(WindowAnimationUtils.getExpression())) {
                        isSensorExpression = true;
                        isSleepy = false;
                        isGiddy = false;
                        WindowAnimationUtils.showPopupWindow("rightup/rightup_%d.png", true, false, true);
                    }
                } else if ((x < 2) && (x > -2) && (y < -8)) {
                    if (!isGiddy) {
                        isGiddy = true;
                        startTime = System.currentTimeMillis();
                    }
                    if ((System.currentTimeMillis() - startTime) < 20 * 1000) {
                        if (!"up/up_%d.png".equals(WindowAnimationUtils.getExpression())) {
                            isSensorExpression = true;
                            isSleepy = false;
                            isGiddy = false;
                            WindowAnimationUtils.showPopupWindow("up/up_%d.png", true, false, true);
                        }
                    } else {
                        if (!"halo/hale_%d.png".equals(WindowAnimationUtils.getExpression())) {
                            isSensorExpression = true;
                            isSleepy = false;
                            WindowAnimationUtils.showPopupWindow("halo/hale_%d.png", true, false, true);
                            interruptAndPlayTts(TTSUtils.getTts(R.string.halo_tip));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every spoken tip goes through SettingHandler's interrupting playback rather than being
     * queued.
     */
    private void interruptAndPlayTts(String tts) {
        SettingHandler.getInstance().playInterruptTts(tts);
    }

    private void showDistanceTip() {
        // The warning is skipped while the popup window is visible; the next near reading starts a
        // new five-second wait.
        if (WindowAnimationUtils.isShowPopupWindow()) {
            return;
        }
        if (windowManager == null) {
            windowManager = (WindowManager) ContextUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        // Guards against adding a second overlay while one is on screen.
        if (distanceView == null) {
            distanceView = LayoutInflater.from(ContextUtils.getContext()).inflate(R.layout.layout_distance_tip, null);
            ImageView imageView = distanceView.findViewById(R.id.ivTip);
            imageView.setImageResource(R.drawable.anim_distance_tip);
            AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();

            if (null != drawable) {
                drawable.start();
            }
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // A full-screen translucent system-alert window that never takes focus, so it covers
            // the screen without taking key input.
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            params.format = PixelFormat.TRANSLUCENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            windowManager.addView(distanceView, params);

            interruptAndPlayTts(TTSUtils.getTts(R.string.distance_close));
        }
    }

    /**
     * Always clears both timer flags, so the sleepy and giddy timers restart from their next
     * qualifying sample.
     */
    private void showNormalExpression() {
        isSleepy = false;
        isGiddy = false;
        if (WindowAnimationUtils.getExpression() != null && isSensorExpression) {
            isSensorExpression = false;
            if (!"normal/normal_%d.png".equals(WindowAnimationUtils.getExpression())) {
                WindowAnimationUtils.showPopupWindow("normal/normal_%d.png", false, true, true);
            }
        }
    }
}
