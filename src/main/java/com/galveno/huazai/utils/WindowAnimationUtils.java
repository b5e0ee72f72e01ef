/*
 * Shows and manages a full-screen overlay window that plays frame-animated expressions, all
 * through static state shared on the main thread. showPopupWindow either inflates and adds the
 * overlay or swaps the expression on the visible one, and setNormalFrameAnim picks the frame set
 * and starts it on the animation view. Touches on the overlay restart a ten-minute screen-off
 * timer, pick expressions by tap position, and dismiss the window on a long single-finger drag.
 * While the window is idle and enabled in preferences, a self-reposting handler turns the hardware
 * left or right every 15 seconds. A receiver registered when the class loads closes the window on
 * a "DISMISS_EMOTION" broadcast.
 */
package com.galveno.huazai.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galveno.huazai.R;
import com.galveno.huazai.bean.DispatcherState;
import com.galveno.huazai.handler.ChatHandler;
import com.galveno.huazai.receiver.ScreenReceiver;
import com.galveno.huazai.view.VolumeView;
import com.galveno.huazai.view.animationview.AnimationActionListener;
import com.galveno.huazai.view.animationview.AnimationView2;
import com.galveno.huazai.voice.SdkServiceUtils;
import com.altemex.sdk.service.utils.AudioUtils;
import com.altemex.sdk.service.utils.ContextUtils;
import com.altemex.sdk.service.utils.HandlerUtils;
import com.altemex.sdk.service.utils.LogMgr;
import com.altemex.sdk.service.utils.ScreenUtils;
import com.altemex.sdk.service.utils.SharedPreferencesHelper;
import com.altemex.sdk.service.utils.SystemUtils;
import com.altemex.sdk.service.utils.hardware.HardWareState;
import com.altemex.sdk.service.utils.music.MusicExoPlayer;

import java.util.Map;
import java.util.Random;

public class WindowAnimationUtils {
    private static final String TAG = "WindowAnimationUtils";
    /**
     * Milliseconds before screenOffHandler powers the screen off: 600000 ms is ten minutes.
     */
    public static final int SCREEN_OFF_TIME = 600000;
    private static AnimationView2 ivExpression;
    private static boolean show;
    private static boolean isAnimationIdle;
    private static String showExpression;

    public static boolean isShow() {
        return show;
    }

    /**
     * Set when the lovely-mode loop is queued and cleared only by cancelPopupWindow, so
     * startLovelyMode cannot queue a second loop.
     */
    private static boolean isInLovelyMode;

    /**
     * True only when the overlay is visible, the "lovely_mode_on" preference is set, the animation
     * was reported idle, and the current expression is not the listening blink.
     */
    public static boolean isLovelyMode() {
        boolean lovelyModeOn = SharedPreferencesHelper.getInstance().getBooleanValue("lovely_mode_on", false);
        return (
                isShowPopupWindow()
                        && lovelyModeOn && isAnimationIdle
                        && !"listen/listen_blink_%d.png".equals(showExpression)
        );
    }

    /**
     * Each idle report is also a chance to start the lovely-mode loop, which startLovelyMode
     * checks.
     */
    public static void setIsAnimationIdle(boolean isAnimationIdle) {
        WindowAnimationUtils.isAnimationIdle = isAnimationIdle;
        startLovelyMode();
    }

    /**
     * 进入可爱模式：每15秒摇一次头，直到表情窗关闭（cancelPopupWindow）
     */
    private static void startLovelyMode() {
        if (!isInLovelyMode && isLovelyMode()) {
            isInLovelyMode = true;
            handlerLovelyMode.sendEmptyMessageDelayed(0, ROTATE_DELAYED_TIME);
        }
    }

    /**
     * 延迟锁屏
     */
    public static void delayScreenOff() {
        // Clearing every pending message first makes this a restartable inactivity timer: each
        // call pushes the power-off a full SCREEN_OFF_TIME into the future.
        LogMgr.d(TAG, "delayScreenOff");
        screenOffHandler.removeCallbacksAndMessages(null);
        screenOffHandler.sendEmptyMessageDelayed(0, SCREEN_OFF_TIME);
    }

    /**
     * 取消锁屏
     */
    public static void removeScreenOff() {
        LogMgr.d(TAG, "removeScreenOff");
        screenOffHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the main looper and reposts itself, so once started it keeps firing every
     * ROTATE_DELAYED_TIME until cancelPopupWindow removes message 0.
     */
    private static Handler handlerLovelyMode = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogMgr.d(TAG, "LovelyMode handleMessage");
            // The turn only happens with the "normal_gesture" preference on, but the message below
            // is reposted either way, so the loop keeps ticking with it off.
            if (SharedPreferencesHelper.getInstance().getBooleanValue("normal_gesture", false)) {
                lastHardWareState = HardWareUtils.getHardWareState();
                // A coin flip picks a direction, which reverses when the hardware reports its
                // limit or lastRotate reaches ±ROTATE_MAX; for example lastRotate 30 with a flip
                // of 1 turns left and gives 20.
                if (new Random().nextInt(2) == 1) {
                    if (lastHardWareState != HardWareState.max && lastRotate < ROTATE_MAX) {
                        lastRotate += 10;
                        HardWareUtils.right(10);
                    } else {
                        lastRotate -= 10;
                        HardWareUtils.left(10);
                    }
                } else {
                    if (lastHardWareState != HardWareState.min && lastRotate > -ROTATE_MAX) {
                        lastRotate -= 10;
                        HardWareUtils.left(10);
                    } else {
                        lastRotate += 10;
                        HardWareUtils.right(10);
                    }
                }
                LogMgr.d(TAG, "lastRotate : " + lastRotate);
            }
            // Removing any queued message before reposting leaves at most one pending tick.
            if (handlerLovelyMode.hasMessages(0)) {
                handlerLovelyMode.removeMessages(0);
            }
            LogMgr.d(TAG, "LovelyMode sendMessage");
            handlerLovelyMode.sendEmptyMessageDelayed(0, ROTATE_DELAYED_TIME);
        }
    };
    /**
     * Running sum of the ±10 turns issued by the lovely-mode loop, kept within about ±ROTATE_MAX.
     */
    private static int lastRotate;
    private static final int ROTATE_MAX = 30;
    private static final int ROTATE_DELAYED_TIME = 15 * 1000;
    private static HardWareState lastHardWareState = HardWareState.max;
    /**
     * Used only to clear the recognised text in updateAsrResult.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Handler screenOffHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogMgr.d(TAG, "screenOffHandler handleMessage");
            ScreenReceiver.powerOffScreen();
        }
    };

    public static String getExpression() {
        return showExpression;
    }

    public static boolean isIsRepeat() {
        return isRepeat;
    }

    private static boolean isRepeat;

    /**
     * Visibility rests on showView alone: cancelPopupWindow nulls it, so this turns false right
     * after dismissal.
     */
    public static boolean isShowPopupWindow() {
        boolean b = showView != null && showView.getVisibility() == View.VISIBLE;
        LogMgr.d(TAG, "isShowPopupWindow:" + b);
        return b;
    }

    private WindowAnimationUtils() {
    }


    private static WindowManager windowManager;
    private static View showView;

    /**
     * Installed on the overlay root by setUpView and shared by every window instance.
     */
    private static View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Any touch counts as activity and restarts the screen-off countdown.
            delayScreenOff();
            // Masking strips the pointer index bits so that second-finger events match the POINTER
            // cases.
            switch (motionEvent.getAction() & (MotionEvent.ACTION_MASK)) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture starts as single-finger; the down point is the origin for the
                    // drag distance below.
                    isGesture = false;
                    eventX = motionEvent.getX();
                    eventY = motionEvent.getY();
                    LogMgr.d(TAG, "ACTION_DOWN:" + eventX + "," + eventY);
                    break;
                // A second finger marks the gesture as multi-touch, which turns off drag-dismiss
                // and tap selection until the next ACTION_DOWN, and shows the stare loop.
                case MotionEvent.ACTION_POINTER_DOWN:
                    isGesture = true;
                    setNormalFrameAnim("stare/stare_%d.png", false);
                    break;
                // Lifting a finger returns to the default expression, played once.
                case MotionEvent.ACTION_POINTER_UP:
                    setNormalFrameAnim(null, true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogMgr.d(TAG, "ACTION_MOVE:" + motionEvent.getX() + "," + motionEvent.getY() + ",isGesture:" + isGesture + ",ACTION_DOWN:" + eventX + "," + eventY);
                    if (!isGesture) {
                        // Straight-line distance from the down point; past a quarter of the screen
                        // width (200 px on an 800 px screen) the overlay is closed and the SDK
                        // dialogue is interrupted and exited.
                        double length = Math.sqrt(Math.pow((motionEvent.getX() - eventX), 2) + Math.pow((motionEvent.getY() - eventY), 2));
                        if (length > ScreenUtils.getWidth() * 0.25) {
                            AudioUtils.abandonAudioFocus();
                            cancelPopupWindow();
                            try {
                                LogMgr.d(TAG, "cancel start");
                                SdkServiceUtils.interruptOthers(null, "INTERRUPT_UNLOCK_SCREEN");
                                SdkServiceUtils.exitMultiRoundDialogue();
                                LogMgr.d(TAG, "cancel end");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isGesture) {
                        currentTime = System.currentTimeMillis();
                        // Maps the tap to a 3×3 grid: on a 900 px wide screen x = 450 gives 1.49,
                        // column 1; x = 900 gives 2.99, column 2; the clamp keeps the index at 2
                        // or below.
                        double moveX = (motionEvent.getX() - 0.1) * 3 / ScreenUtils.getWidth();
                        if (moveX > 2) {
                            moveX = 2;
                        }
                        double moveY = (motionEvent.getY() - 0.1) * 3 / ScreenUtils.getHeight();
                        if (moveY > 2) {
                            moveY = 2;
                        }
                        // Row from moveY and column from moveX pick the expression looking toward
                        // the tapped area, played once.
                        setNormalFrameAnim(ExpressionUtils.SOURCE_AROUND[(int) moveY][(int) moveX], true);
                    }
                    break;
            }
            return false;
        }
    };
    /**
     * Unknown moods fall back to the normal expression; with force false this only updates an
     * overlay that is already showing and never opens one.
     */
    public static void showMood(String mood){
        if (ExpressionUtils.getMoodMap().containsKey(mood)) {
            showPopupWindow(ExpressionUtils.getMoodMap().get(mood), false, false, true);
        }else{
            showPopupWindow("normal/normal_%d.png", false, false, true);
        }
    }

    /**
     * 显示动画弹出窗
     *
     * @param expression 表情帧动画路径
     * @param force      强制打开动画弹出窗
     */
    public static void showPopupWindow(String expression, boolean force, boolean playOnce, boolean createNew) {
        LogMgr.d(TAG, "showPopupWindow:" + force + ",expression:" + expression + ",createNew:" + createNew);
        // Without force, an overlay that is not showing stays closed.
        if (!isShowPopupWindow() && !force) {
            return;
        }
        // With createNew false, an overlay that is already showing is left untouched.
        if (isShowPopupWindow() && !createNew) {
            return;
        }
        if (isShowPopupWindow()) {
            currentTime = System.currentTimeMillis();
            // Resetting currentTime restarts the idle-animation clock; a null expression still
            // replaces the listening blink so it doesn't linger.
            if (!TextUtils.isEmpty(expression) || "listen/listen_blink_%d.png".equals(AnimationView2.getFileName())) {
                setNormalFrameAnim(expression, playOnce);
            }
            ScreenReceiver.wakeUpAndUnlock(ContextUtils.getContext(), Integer.MAX_VALUE);
        } else {
            windowManager = (WindowManager) ContextUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = getWindowManagerParams();
            // setUpView assigns showView before adding it, because setNormalFrameAnim does nothing
            // unless showView is set and visible.
            setUpView(ContextUtils.getContext(), expression, playOnce);
            ContextUtils.sendPopupWindowShowOrDismiss(true);
            windowManager.addView(showView, params);
            show = true;
            delayScreenOff();
            // After 300 ms the screen is woken and unlocked and a close-app broadcast is sent.
            HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScreenReceiver.wakeUpAndUnlock(ContextUtils.getContext(), Integer.MAX_VALUE);
                    ContextUtils.sendCloseAppBroadCast();
                }
            }, 300);
        }
    }

    public static WindowManager.LayoutParams getWindowManagerParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A full-screen, transparent system overlay that cannot take focus and lets touches
        // outside it through.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.gravity = Gravity.CENTER;
        params.flags =
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSPARENT;
        params.windowAnimations = R.style.anim_view;
        return params;
    }

    private static float eventX;
    private static float eventY;

    /**
     * 关闭动画弹出窗
     */
    public static void cancelPopupWindow() {
        if (isShowPopupWindow()) {
            // Clearing the expression drops the listening-blink guard in setNormalFrameAnim for
            // the next window.
            showExpression = null;
            if (handlerLovelyMode.hasMessages(0)) {
                handlerLovelyMode.removeMessages(0);
            }
            isInLovelyMode = false;
            LogMgr.d(TAG, "dismiss emotion start");
            // Keeps the screen awake for five minutes after dismissal and cancels the ten-minute
            // power-off.
            ScreenReceiver.wakeUpAndUnlock(ContextUtils.getContext(), 5 * 60 * 1000);
            removeScreenOff();
            if (windowManager != null && showView != null) {
                // Removal is synchronous, so the window is gone before show and showView are
                // reset.
                windowManager.removeViewImmediate(showView);
                ContextUtils.sendPopupWindowShowOrDismiss(false);
                show = false;
                showView = null;
                LogMgr.d(TAG, "dismiss emotion end removeViewImmediate");
            }
        }
    }

    private static boolean isGesture;

    private static void setUpView(final Context context, String expression, boolean playOnce) {
        Log.d(TAG, "setUp view");
        showView = LayoutInflater.from(context).inflate(R.layout.popup_window_animation, null);
        showView.setOnTouchListener(onTouchListener);
        currentTime = System.currentTimeMillis();
        setNormalFrameAnim(expression, playOnce);
    }

    /**
     * Each update cancels the pending clear, so the text stays until 10 seconds after the last
     * update and is then blanked by a call with an empty string.
     */
    public static void updateAsrResult(String txt) {
        if (isShowPopupWindow()) {
            TextView txtAsr = showView.findViewById(R.id.txtAsr);
            if (txtAsr != null) {
                txtAsr.setText(txt);
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateAsrResult("");
                    }
                }, 10000);
            }
        }
    }

    /**
     * True only when the foreground package equals the given name; a null result gives false.
     */
    private static boolean isReadInFront() {
        String topPackage = SystemUtils.getTopPackageNameFor21(ContextUtils.getContext());
        LogMgr.d(TAG, "topPackage:" + topPackage);
        return topPackage != null && topPackage.equals("com.altemex.read");
    }

    /**
     * Start time for the idle animation: getNormalFrameAnim receives the seconds elapsed since it
     * was last reset.
     */
    private static long currentTime;

    private static void setNormalFrameAnim(String showExpression, boolean playOnce) {
        if (!isShowPopupWindow()) {
            return;
        }
        // The parameter hides the field, so the qualified name is the expression already playing;
        // the listening blink is never restarted over itself.
        if ("listen/listen_blink_%d.png".equals(WindowAnimationUtils.showExpression)) {
            if ("listen/listen_blink_%d.png".equals(showExpression)) {//特例，不允许重复使用
                return;
            }
        }
        WindowAnimationUtils.showExpression = showExpression;
        ivExpression = showView.findViewById(R.id.ivExpression);
        isShowPopupWindow();
        if (ivExpression != null) {
            ivExpression.setAnimationActionListener(animationActionListener);
            Map<String, int[]> stringMap = null;
            // An empty expression means default: the music animation while the player is playing,
            // otherwise the idle animation chosen by elapsed seconds.
            if (TextUtils.isEmpty(showExpression)) {
                if (MusicExoPlayer.getInstance().isPlaying()) {
                    stringMap = ExpressionUtils.getFrameAnim("music/music_play_%d.png");
                } else {
                    stringMap = ExpressionUtils.getNormalFrameAnim((System.currentTimeMillis() - currentTime) / 1000);
                }
            } else {
                stringMap = ExpressionUtils.getFrameAnim(showExpression);
            }
            // Listening and music animations always loop whatever playOnce says; other expressions
            // loop only when playOnce is false.
            isRepeat = !playOnce;
            if ("listen/listen_blink_%d.png".equals(showExpression)
                    || "music/music_play_%d.png".equals(showExpression)) {
                isRepeat = true;
            }
            VolumeView ivListen = showView.findViewById(R.id.ivListen);
            if ("listen/listen_blink_%d.png".equals(showExpression)) {
                ivListen.setVisibility(View.VISIBLE);
                ivListen.start();
            } else {
                ivListen.setVisibility(View.GONE);
                ivListen.stop();
            }
            // Only the first map entry is started; its key and the two ints of its array go to the
            // view, the second int before the first.
            for (Map.Entry<String, int[]> entry : stringMap.entrySet()) {
                ivExpression.start(entry.getKey(), entry.getValue()[1], entry.getValue()[0], isRepeat);
                break;
            }
        }
        // A new expression may make lovely mode eligible, for example once the listening blink is
        // replaced.
        startLovelyMode();
    }

    private static AnimationActionListener animationActionListener = new AnimationActionListener() {
        @Override
        public void onAnimateStart() {

        }

        @Override
        public void onAnimateComplete() {
            // When an animation that does not loop finishes, the default is picked again, so idle
            // animations follow one another without end.
            setNormalFrameAnim(null, true);
        }
    };

    private static class DismissEmotionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogMgr.d(TAG, "receiver dismiss emotion");
            if (intent != null) {
                String dispatcherState = intent.getStringExtra("DISMISS_EMOTION_EXTRA");
                // Dismisses unless the extra is DispatcherState.None's name and ChatHandler is
                // still showing an expression; a missing extra still dismisses.
                if (!(DispatcherState.None.name().equals(dispatcherState) && ChatHandler.getInstance().isShowExpression())) {
                    cancelPopupWindow();
                }
            } else {
                cancelPopupWindow();
            }
        }
    }

    private static DismissEmotionReceiver dismissEmotionReceiver;

    static {
        // Registration happens when the class loads, so the context from ContextUtils must be
        // ready before this class is first used.
        dismissEmotionReceiver = new DismissEmotionReceiver();
        IntentFilter dismissEmotionFilter = new IntentFilter();
        dismissEmotionFilter.addAction("DISMISS_EMOTION");
        ContextUtils.getContext().registerReceiver(dismissEmotionReceiver, dismissEmotionFilter);
    }
}
