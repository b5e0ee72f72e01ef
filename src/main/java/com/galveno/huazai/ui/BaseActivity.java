/*
 * Common parent screen that sets up a fullscreen, title-less window, records itself in a static
 * list of live activities and registers as a hall-state callback, undoing both in onDestroy.
 * onResume and onPause keep a static top-activity class name and a per-instance visible flag. The
 * hardware key handlers map F1 to starting speech recognition, and F2/F3 to left/right key flags
 * that drive LED 2. Holding F2 and F3 together under several conditions shows a "lovely" animation
 * with a spoken tip. Static and instance helpers send the user home, or launch a package or an
 * in-app activity through StartAppUtils.
 */
package com.galveno.huazai.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.galveno.huazai.R;
import com.galveno.huazai.hall.HallStateChangeCallBack;
import com.galveno.huazai.utils.HallUtils;
import com.galveno.huazai.utils.LightUtils;
import com.galveno.huazai.utils.StartAppUtils;
import com.galveno.huazai.utils.WindowAnimationUtils;
import com.galveno.huazai.voice.SdkServiceUtils;
import com.altemex.sdk.service.utils.ContextUtils;
import com.altemex.sdk.service.utils.LogMgr;
import com.altemex.sdk.service.utils.NetUtils;
import com.altemex.sdk.service.utils.TTSUtils;
import com.altemex.sdk.service.utils.ToastUtils;
import com.altemex.sdk.service.utils.kar.menu.response.LauncherEnum;
import com.altemex.sdk.service.utils.music.MusicExoPlayer;
import com.altemex.sdk.service.utils.receiver.StatusBarReceiver;

import java.util.ArrayList;

/**
 * 公共父类
 */
public class BaseActivity extends FragmentActivity
        implements HallStateChangeCallBack {

    /* 日志标记 */
    private static final String TAG = "BaseActivity";
    /* 存放软件中所有的activity */
    private static ArrayList<Activity> activityList = new ArrayList<>();
    /* 顶层界面的类名 */
    private static String topActivityName = null;
    /* 顶部按键是否已按下 */
    private boolean topKeyDown = false;
    /* 是否已显示"Lovely"提示 */
    private boolean isShowLovely = false;
    /* 左侧按键是否按下 */
    private boolean leftOn;
    /* 右侧按键是否按下 */
    private boolean rightOn;
    /* 是否可见 */
    private boolean isResume = false;
    /* 启动Intent的flags */
    public int flags;

    public boolean isResume() {
        return isResume;
    }

    public static String getTopActivityName() {
        return topActivityName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogMgr.d(TAG, "onCreate:" + getClass().getName());
        // 去除Titlebar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 保存所有的activity
        activityList.add(this);
        // Paired with removeHallStateCallBack in onDestroy, so each registration lasts for the
        // activity's lifetime.
        HallUtils.getInstance().addHallStateCallBack(this);
    }

    public void softInputMethod(boolean show) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (show) {
                imm.showSoftInput(null, InputMethodManager.SHOW_FORCED);
            } else {
                // Hiding needs a focused view's window token; with no focused view nothing is
                // hidden.
                View currentFocus = getCurrentFocus();
                if (null != currentFocus) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogMgr.d(TAG, "onKeyDown:" + keyCode);
        // During a Bluetooth connection or a video call, all custom key handling below is skipped
        // and keys get only the default behaviour.
        if (StatusBarReceiver.isBtDeviceConnected() || StatusBarReceiver.isInVideoCall()) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_F2) {
            setLeftOn(true);
        }
        if (keyCode == KeyEvent.KEYCODE_F3) {
            setRightOn(true);
        }
        // topKeyDown makes a held F1 start recognition only once: repeated key-down events are
        // ignored until onKeyUp clears the flag. Passing false suppresses the busy toast.
        if (keyCode == KeyEvent.KEYCODE_F1 && !topKeyDown) {
            topKeyDown = true;
            enterAsr(false);
        }
        // The greeting needs F1 not held, both side keys held, no greeting yet during this hold,
        // the popup showing, no music playing, and an expression other than the listening one set
        // by enterAsr. Example: F2 down, then F3 down sets rightOn, so the greeting shows once;
        // repeated F3 events see isShowLovely true and do nothing.
        if (!topKeyDown && leftOn && rightOn && !isShowLovely && WindowAnimationUtils.isShowPopupWindow()
                && !MusicExoPlayer.getInstance().isPlaying() && !"listen/listen_blink_%d.png".equals(WindowAnimationUtils.getExpression())) {
            isShowLovely = true;
            WindowAnimationUtils.showPopupWindow("lovely/lovely_%d.png", true, true, true);
            SdkServiceUtils.playTts(getString(R.string.lovely_tip));
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogMgr.d(TAG, "onKeyUp:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_F2) {
            setLeftOn(false);
        }
        if (keyCode == KeyEvent.KEYCODE_F3) {
            setRightOn(false);
        }
        if (keyCode == KeyEvent.KEYCODE_F1) {
            topKeyDown = false;
        }
        // Any key release clears the guard, so the greeting can show again the next time both side
        // keys are held together.
        isShowLovely = false;
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Enter asr
     *
     * @param showBusyToast whether to show a toast when the recorder is occupied
     */
    public void enterAsr(boolean showBusyToast) {
        try {
            // Without a network only a toast is shown; no animation or recognition starts.
            if (!NetUtils.isNetworkAvailable()) {
                ToastUtils.showShortToast(R.string.network_unavailable);
                return;
            }
            int audioCount = SdkServiceUtils.getAudioRecorderCount();
            LogMgr.d(TAG, "audioCount:" + audioCount);
            // 判断当前录音通道是否有占用
            if (audioCount <= 0) {
                // The listening animation is shown on the calling thread before the background
                // work starts; its expression name is what onKeyDown checks to suppress the
                // greeting.
                WindowAnimationUtils.showPopupWindow("listen/listen_blink_%d.png", true, false, true);
                // Each call starts a new thread, so interrupting other activity and entering
                // recognition run off the calling thread; failures there are only printed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogMgr.d(TAG, "enterAsr in thread");
                            //中断其他活动
                            SdkServiceUtils.interruptOthers(null, null);
                            //进入语音
                            SdkServiceUtils.enterAsr(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                // 语音占用提示
                if (showBusyToast) {
                    ToastUtils.showShortToast(R.string.please_close_audio_first);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the left key status
     *
     * @param leftOn left key status
     */
    public void setLeftOn(boolean leftOn) {
        LogMgr.d(TAG, "setLeftOn:" + leftOn + ",rightOn:" + rightOn);
        this.leftOn = leftOn;
        if (this.leftOn && rightOn) {
            //左右都按下时点亮第二个灯
            LightUtils.getInstance().setLedState(2, true);
        } else {
            // Releasing either key turns LED 2 off. Both setters recompute from both flags, so the
            // order of presses and releases does not matter.
            LightUtils.getInstance().setLedState(2, false);
        }
    }

    /**
     * Set the right key status
     *
     * @param rightOn right key status
     */
    public void setRightOn(boolean rightOn) {
        LogMgr.d(TAG, "setRightOn:" + rightOn + ",leftOn:" + leftOn);
        this.rightOn = rightOn;
        if (leftOn && this.rightOn) {
            //左右都按下时点亮第二个灯
            LightUtils.getInstance().setLedState(2, true);
        } else {
            LightUtils.getInstance().setLedState(2, false);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onNewIntent does not call setIntent, so this keeps reading the flags of the Intent that
        // first started the activity.
        flags = getIntent().getFlags();
        // Cleared again in onPause, so the name is null between one activity pausing and the next
        // resuming, and while the app is in the background.
        topActivityName = this.getClass().getName();
        isResume = true;
        LogMgr.d(TAG, "onResume:" + topActivityName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 取消Top的Activity名称
        topActivityName = null;
        isResume = false;
        LogMgr.d(TAG, "onPause:" + this.getClass().getName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogMgr.d(TAG, "onNewIntent:" + this.getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is static, so an activity stays referenced there from onCreate until it is
        // destroyed.
        activityList.remove(this);
        HallUtils.getInstance().removeHallStateCallBack(this);
        LogMgr.d(TAG, "onDestroy:" + this.getClass().getName());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogMgr.d(TAG, "onRestart:" + this.getClass().getName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogMgr.d(TAG, "onStart:" + this.getClass().getName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogMgr.d(TAG, "onStop:" + this.getClass().getName());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onHallStateChange(boolean isOpenCover) {
    }

    /**
     * 获取所有acitivity
     *
     * @return acitivity的集合
     */
    public static ArrayList<Activity> getActivityList() {
        return activityList;
    }

    /**
     * 回到主界面
     */
    public static void backToMainActivity() {
        ArrayList<Activity> list = (ArrayList<Activity>) activityList.clone();
        // Sends a HOME intent so the launcher comes to the front; no activity in the list is
        // finished. NEW_TASK lets the launch work from a context that is not an Activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ContextUtils.getContext().startActivity(intent);
    }

    /**
     * 跳转页面或打开应用
     *
     * @param dataType           跳转类型
     * @param targetPkgNameorUrl 跳转可执行命令
     * @param sendTTS            是否发送tts
     */
    public void skipAction(int dataType, String targetPkgNameorUrl, boolean sendTTS) {
        try {
            // Only the APP and ACTIVITY data types act; any other value does nothing, and
            // exceptions from either launch are printed and swallowed.
            if (dataType == LauncherEnum.APP.getDataType()) {
                startPackage(targetPkgNameorUrl, sendTTS);
            } else if (dataType == LauncherEnum.ACTIVITY.getDataType()) {
                startPage(targetPkgNameorUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转第三方应用
     *
     * @param pkgName 应用包名
     * @param sendTTS 是否发送tts
     */
    public void startPackage(String pkgName, boolean sendTTS) {
        if (TextUtils.isEmpty(pkgName)) {
            ToastUtils.showShortToast(TTSUtils.getTts(R.string.menu_no_config_app));
        } else {
            // Returns null when the package is not installed or has no launchable activity, which
            // leads to the not-installed toast.
            Intent intent = this.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (intent != null) {
                // Passes the package name with an empty class name, the reverse of startPage.
                StartAppUtils.getInstance().startAppActivity(this, intent, sendTTS, true, pkgName, "", true);

            } else {
                ToastUtils.showShortToast(TTSUtils.getTts(R.string.menu_no_install_app));
            }
        }
    }

    /**
     * 跳转页面
     *
     * @param className 页面类名
     */
    public void startPage(String className) {
        if (TextUtils.isEmpty(className)) {
            ToastUtils.showShortToast(TTSUtils.getTts(R.string.menu_no_config_app));
        } else {
            Intent intent = new Intent();
            // The class is resolved inside this app's own package, so className must name an
            // activity of this app.
            intent.setClassName(this, className);
            // Never asks for TTS, unlike startPackage, and passes an empty package name with the
            // class name.
            StartAppUtils.getInstance().startAppActivity(this, intent, false, true, "", className, true);

        }
    }
}
