/*
 * Shows an encyclopedia-style answer: the question goes in the title and the answer text in the
 * body, both read from the launching Intent, while a frame animation plays on an image. onCreate
 * binds the views, then initView reads the extras and starts the animation, then initListener
 * attaches the back-button handler. The back button stops whichever playback the Intent's type
 * selects before finishing. A static flag records whether an instance is between onResume and
 * onPause.
 */
package com.galveno.huazai.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galveno.huazai.R;
import com.galveno.huazai.voice.SdkServiceUtils;
import com.altemex.sdk.service.utils.activity.DismissEmotionActivity;
import com.altemex.sdk.service.utils.media.UniMediaPlayer;
import com.altemex.sdk.service.utils.nlu.General;
import com.altemex.sdk.service.utils.view.OnValidClickListener;

/**
 * 百科界面
 */
public class BaiKeActivity extends DismissEmotionActivity {

    private ImageView ivBack, ivBaikeEye;
    private TextView tvBaikeTitle, tvBaikeBody;
    private String question;
    private int baikeType;
    private General general;

    /**
     * Static, so it is shared by every instance; the last onResume or onPause call on any instance
     * decides its value.
     */
    public static boolean resume = false;

    public static boolean isResume() {
        return resume;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bai_ke);
        ivBack = findViewById(R.id.ivBack);
        tvBaikeTitle = findViewById(R.id.tvBaikeTitle);
        tvBaikeBody = findViewById(R.id.tvBaikeBody);
        ivBaikeEye = findViewById(R.id.ivBaikeEye);
        // initView uses the views found above, so it must run after them or it would hit null
        // fields.
        initView();
        initListener();
    }

    private OnValidClickListener onValidClickListener = new OnValidClickListener() {
        @Override
        public void onValidClick(View v) {
            if (v.getId() == R.id.ivBack) {
                //返回键退出，不再继续播放
                if (baikeType == 1) {
                    UniMediaPlayer.getInstance().stop();
                } else {
                    SdkServiceUtils.cancelTts();
                }
                finish();
            }
        }
    };

    public void initView() {
        // Falls back to 0 when the extra is absent, which selects the TTS-cancel branch on back.
        baikeType = getIntent().getIntExtra("BAIKE_TYPE", 0);
        question = getIntent().getStringExtra("BAIKE_QUESTION");
        // Yields null when the extra is missing; the null check below then leaves the body text as
        // the layout sets it.
        general = (General) getIntent().getSerializableExtra("BAIKE_RESULT");

        ivBaikeEye.setImageResource(R.drawable.anim_baike_eye);
        // The cast requires anim_baike_eye to inflate to an AnimationDrawable; any other drawable
        // type throws ClassCastException here.
        AnimationDrawable baikeAnimation = (AnimationDrawable) ivBaikeEye.getDrawable();
        baikeAnimation.start();

        // A null or empty question keeps the layout's own title text.
        if (!TextUtils.isEmpty(question)) {
            tvBaikeTitle.setText(question);
        }
        if (null != general && !TextUtils.isEmpty(general.getText())) {
            tvBaikeBody.setText(general.getText());
        }
    }

    public void initListener() {
        ivBack.setOnClickListener(onValidClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resume = false;
    }
}
