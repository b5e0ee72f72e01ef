package com.altemex.sdk.service.utils.activity;

import android.app.Activity;

import com.altemex.sdk.service.utils.ContextUtils;

/**
 * Base for screens that must be seen: every time one comes to the front the robot face overlay,
 * which lies above all windows, is dismissed.
 */
public class DismissEmotionActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        // 关闭表情弹窗，露出当前界面
        ContextUtils.sendDismissEmotion();
    }
}
