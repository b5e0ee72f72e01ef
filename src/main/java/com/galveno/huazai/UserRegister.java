/*
 * Runs a spoken sign-up dialogue: the child picks Chinese or English in a dialog, the app speaks a
 * prompt asking for their name, listens for it, speaks it back, and listens for a yes before
 * storing the name and opening RecommendedTasks. Speech output and recognition go through
 * SdkServiceUtils, and their results arrive asynchronously through the SdkEventListener callbacks
 * onEvent and onAsrResult once onResume has registered this activity with CustomerHandler. Two
 * enum fields carry state between those callbacks: ttsStep records which prompt is playing so
 * onEvent knows what to do when playback ends, and asrStep records what the next recognized phrase
 * means. If the spoken name is not confirmed, a typed-name dialog takes over. Both paths save the
 * name the same way: server login, the "NickName" preference and SQLhelper storage.
 */
package com.galveno.huazai;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galveno.huazai.activity.BaseActivity;
import com.galveno.huazai.app.LevelReward;
import com.galveno.huazai.bean.RewardRecordResult;
import com.galveno.huazai.bean.tb_user;
import com.galveno.huazai.handler.CustomerHandler;
import com.galveno.huazai.network.NetService;
import com.galveno.huazai.network.callback.RecordCallback;
import com.galveno.huazai.utils.SQLhelper;
import com.galveno.huazai.utils.UserUtils;
import com.galveno.huazai.voice.SdkEventListener;
import com.galveno.huazai.voice.SdkServiceUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class UserRegister extends BaseActivity implements SdkEventListener {
    TextView registerMessage;
    ImageView huazaiGif;
    SharedPreferences.Editor editor_user;
    SQLhelper sqLhelper;
    TextView userShow;

    /**
     * Kept as an Activity reference so the anonymous listeners and dialogs below can use it in
     * place of the outer this.
     */
    Activity context = this;

    boolean mIsChinese = true; //是否使用中文交互
    /**
     * Read in onEvent when a prompt finishes; each place that plays a prompt sets it first, so the
     * end-of-playback event is routed to the right next step.
     */
    private TtsStep ttsStep = TtsStep.PlaySelectLanguageTts;
    /**
     * Read in onAsrResult to decide whether a recognized phrase is the name or the yes/no answer;
     * it starts at AsrEnterName, so speech after tapping the avatar before choosing a language is
     * treated as the name.
     */
    private AsrStep asrStep = AsrStep.AsrEnterName;
    /**
     * Fetched once when the activity object is built, then used as the user key for reward records
     * and the database update.
     */
    final String this_open_id = UserUtils.getOpenId();
    private String temp_name = ""; //临时保存中文名字，用于中文确认阶段

    NetService netService = new NetService();

    GifImageView microphone;
    GifDrawable gifDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置虚拟键盘不主动弹出
        Window window = this.getWindow();
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_user_register);
        initPermission();

        userShow = findViewById(R.id.textView2);
        registerMessage = findViewById(R.id.RegisterMessage);
        huazaiGif = findViewById(R.id.huazaigif);
        microphone = findViewById(R.id.microphone);


        // Both name-saving paths reuse this one editor for the "userData" preferences.
        SharedPreferences pref_user = getSharedPreferences("userData", MODE_PRIVATE);
        editor_user = pref_user.edit();
        sqLhelper = new SQLhelper();
        // Lets the child start listening by hand; the result is then handled according to whatever
        // asrStep is current.
        huazaiGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkServiceUtils.enterAsr(false);
                showMicView();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so speech callbacks reach this activity only
        // while it is in the foreground.
        CustomerHandler.registerListener(this);
        registerMessage.setText("小朋友好！我是华仔。请选择中文或英文来开始对话吧！");
        // Every resume restarts at the language step, so a language choice made after each return
        // to this screen passes the reward check in onSelectLanguage again.
        ttsStep = TtsStep.PlaySelectLanguageTts;
        SdkServiceUtils.playTts("小朋友好！我是华仔。请选择中文或英文来开始对话吧！Hi!I'm Huazai.Would you like talk in Chinese or in English with me?");

        //显示对话框提示
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("提示");
        dialog.setMessage("小朋友好！我是华仔。请选择中文或英文来开始对话吧！Hi!I'm Huazai.Would you like talk in Chinese or in English with me?");
        // With cancel disabled, back presses and outside touches cannot close the dialog, so it
        // can only be closed with a language button, which runs onSelectLanguage.
        dialog.setCancelable(false);

        //设置按钮
        dialog.setPositiveButton("English", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onSelectLanguage(false);
            }
        });
        dialog.setNeutralButton("中文", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onSelectLanguage(true);
            }
        });
        dialog.show();
    }

    @SuppressLint("SetTextI18n")
    private void onSelectLanguage(boolean isChinese) {
        // Stored for onGetUserName, onConfirmUserName and the cancel button of the typed-name
        // dialog, which all choose their prompt language from it.
        mIsChinese = isChinese;

        String message; //语音播报和屏幕上显示的内容
        // Chinese earns 5 points and English 3; each award is written through LevelReward and
        // separately sent by saveRecordInfo, whose reply is only logged.
        if (mIsChinese) {
            // Only a choice in the language dialog earns points, not the replay after a typing cancel.
            if (ttsStep == TtsStep.PlaySelectLanguageTts) {
                //选择中文成功使用次数加分
                LevelReward.updateRewardDetail(5, this_open_id, context.getApplication().toString(), "选择中文加分");
                Log.d("UR", "成功加中文分");
                // 通过接口保存加分记录
                netService.saveRecordInfo(new RecordCallback() {
                    @Override
                    public void onRecordCallback(RewardRecordResult rewardRecordResult) {
                        if (rewardRecordResult.getErrCode() == 0) {
                            Log.d("选择语言加分", "加分成功");
                        } else {
                            Log.d("选择语言加分", "加分失败");
                        }
                    }
                }, 5, context.getApplication().toString(), "选择中文加分");
            }

            message = "小朋友好！我叫华仔。你的中文名字叫做什么呢？";
        } else {
            if (ttsStep == TtsStep.PlaySelectLanguageTts) {
                //选择英文成功使用次数加分
                LevelReward.updateRewardDetail(3, this_open_id, context.getApplication().toString(), "选择英文加分");
                Log.d("UR", "成功加英文分");
                // 通过接口保存加分记录
                netService.saveRecordInfo(new RecordCallback() {
                    @Override
                    public void onRecordCallback(RewardRecordResult rewardRecordResult) {
                        if (rewardRecordResult.getErrCode() == 0) {
                            Log.d("选择语言加分", "加分成功");
                        } else {
                            Log.d("选择语言加分", "加分失败");
                        }
                    }
                }, 3, context.getApplication().toString(), "选择英文加分");
            }

            message = "Hi!My name is Huazai.May I know your Chinese name?";
        }
        registerMessage.setText(message);
        ttsStep = TtsStep.PlayEnterNameTts; //进入录入用户姓名阶段
        // Because ttsStep is set before playback starts, the end of this prompt makes onEvent open
        // the microphone for the name.
        SdkServiceUtils.playTts(message);
    }

    @SuppressLint("SetTextI18n")
    private void onGetUserName() { //获取到用户姓名后的处理，包括显示，和再次语音确认
        // userShow holds the text just recognized, which onAsrResult also copied into temp_name;
        // for example "Tom" in English gives "Hi!Are you Tom？".
        String name = userShow.getText().toString();
        String message;
        if (mIsChinese) {
            message = "你是叫" + name + "吗？";
        } else {
            message = "Hi!Are you " + name + "？";
        }
        registerMessage.setText(message);
        ttsStep = TtsStep.PlayConfirmNameTts; //进入语音确认姓名阶段
        SdkServiceUtils.playTts(message);
    }

    private void onConfirmUserName() {
        // At this point userShow holds the answer to the confirmation question, not the name; the
        // name itself is kept in temp_name.
        String confirmName = userShow.getText().toString();
        // Matching is exact and case-sensitive: "是的" or "yes" confirm, while "Yes" or "是的。" fall
        // through to manual input; an empty temp_name from an empty first recognition always leads
        // to manual input.
        if (!TextUtils.isEmpty(temp_name) &&
                (confirmName.equals("是") || confirmName.equals("是的")
                        || confirmName.equals("没错") || confirmName.equals("对")
                        || confirmName.equals("对的") || confirmName.equals("是，")
                        || confirmName.equals("yes") || confirmName.equals("of course"))) {
            netService.userLogin(temp_name);
            editor_user.putString("NickName", temp_name);
            editor_user.apply();
            sqLhelper.storageData(context);
            // The end of this greeting is what makes onEvent open RecommendedTasks, so navigation
            // waits until the greeting has been spoken.
            ttsStep = TtsStep.PlayFinishTts;
            if (mIsChinese) {
                SdkServiceUtils.playTts("你好!" + temp_name + "，让我们开启一段奇妙的中文探索之旅吧。");
            } else {
                SdkServiceUtils.playTts("Let's start learning Chinese.");
            }
        } else { //不是？表示姓名有误，需要手动输入
            if (mIsChinese) {
                registerMessage.setText("请使用手动输入");
                // onEvent has no branch for PlayInputNameTts, so when this prompt ends the
                // microphone stays off and only the typed-name dialog moves things on.
                ttsStep = TtsStep.PlayInputNameTts;
                SdkServiceUtils.playTts("请使用手动输入");
            } else {
                registerMessage.setText("Please enter it manually.");
                ttsStep = TtsStep.PlayInputNameTts;
                SdkServiceUtils.playTts("Please enter it manually.");
            }
            showInputUserNameDialog();
        }
    }

    private void showInputUserNameDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context).create();

        /* 加载屏幕输入登录的UI界面 */
        View ui_input_user_dialog = View.inflate(context, R.layout.activity_input_name, null);
        dialog.setView(ui_input_user_dialog);
        dialog.show();
        // Set after show(); it keeps back presses and outside touches from closing the dialog, so
        // one of its two buttons must be used.
        dialog.setCancelable(false);

        // 获取对话框中的组件
        EditText userName = ui_input_user_dialog.findViewById(R.id.userName);
        Button btn_finish = ui_input_user_dialog.findViewById(R.id.btn_finish);
        Button btn_cancel = ui_input_user_dialog.findViewById(R.id.btn_cancel);

        btn_finish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String nickName = userName.getText().toString();
                // An empty field keeps the dialog open and shows a toast; a name made only of
                // spaces is not empty and is accepted.
                if (TextUtils.isEmpty(nickName)) {
                    Toast.makeText(context, "姓名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Uses the same saving steps as a spoken confirmation, but navigates at once
                // instead of after a spoken greeting.
                netService.userLogin(nickName);
                editor_user.putString("NickName", nickName);
                editor_user.apply();
                sqLhelper.storageData(context);
                // Cancelable is restored before dismissing, undoing the lock set when the dialog
                // was shown.
                dialog.setCancelable(true);
                dialog.dismiss();

                Intent recommend = new Intent(UserRegister.this.context, RecommendedTasks.class); //登录成功跳转到推荐页面
                UserRegister.this.startActivity(recommend);
                UserRegister.this.finish();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                //虚拟键盘消失
                InputMethodManager imm = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);
                // Closes the keyboard that typing in the name field may have opened.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // Replays the name prompt in the language already chosen, which restarts the
                // spoken flow from listening for the name.
                onSelectLanguage(mIsChinese); //重新执行
            }
        });
    }

    /**
     * Builds a new user row keyed by this_open_id with the given nick name and a creation time in
     * the yyyy-MM-dd HH:mm:ss pattern, leaves the counters at zero and most optional fields null,
     * shows the name in a toast and saves the row.
     */
    private void saveUserToDatabase(String nickName) {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Toast.makeText(context, "姓名：" + nickName, Toast.LENGTH_SHORT).show(); //显示用户昵称
        tb_user tbUser = new tb_user();

        tbUser.setUserid(0);
        tbUser.setOpen_id(this_open_id);
        tbUser.setAccount("1000222");
        tbUser.setSession_key(null);
        tbUser.setGender(0);
        tbUser.setCity(null);
        tbUser.setProvince(null);
        tbUser.setCountry(null);
        tbUser.setReal_name(null);
        tbUser.setNick_name(nickName);
        tbUser.setMoney(0.0F);
        tbUser.setMobile(null);
        tbUser.setRole(null);
        tbUser.setCur_reward(0);
        tbUser.setCur_level(0);
        tbUser.setTotal_word(0);
        tbUser.setTotal_phrase(0);
        tbUser.setTotal_sentence(0);
        tbUser.setTotal_section(0);
        tbUser.setTotal_text(0);
        tbUser.setTotal_qa(0);
        tbUser.setTotal_question(0);
        tbUser.setTotal_expand(0);
        tbUser.setClock_in_time(null);
        tbUser.setClock_in_days(0);
        tbUser.setClock_in_continue_days(0);
        tbUser.setCreate_time(formatter.format(date));
        tbUser.setUpdate_time(null);
        tbUser.setDelete_time(null);
        tbUser.save();
    }

    /**
     * Only the nick name and update time are set on a blank object, and updateAll applies them to
     * the rows whose open_id equals this_open_id.
     */
    private void updateUserToDatabase(String nickName) {
        tb_user tbUser = new tb_user();
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        tbUser.setNick_name(nickName);
        tbUser.setUpdate_time(formatter.format(date));
        Log.d("日期格式", formatter.format(date));
        tbUser.updateAll("open_id = ?", this_open_id);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause && cancelTts");
        // Stopping speech and recognition here means no half-played prompt or open microphone
        // outlives the screen; onResume starts the dialogue over.
        SdkServiceUtils.cancelTts();
        SdkServiceUtils.cancelEngine();
        hideMicView();
        CustomerHandler.unRegisterListener(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * 处理语音交互部分涉及到的权限申请
     */
    private void initPermission() {
        String[] permissions = {Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        ArrayList<String> toApplyList = new ArrayList<>();
        for (String perm : permissions) {
            // Only the permissions not yet granted are collected, so when all four are already
            // granted no request is made.
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
                // 进入到这里代表没有权限.
            }
        }
        String[] tmpList = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }
    }

    private void showMicView() {
        microphone.setVisibility(View.VISIBLE);
        try {
            // A new GifDrawable is decoded on every show; if decoding throws IOException the view
            // is still made visible with whatever image it already had.
            gifDrawable = new GifDrawable(this.getResources(), R.drawable.microphone);
            microphone.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void hideMicView() {
        microphone.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onAsrResult(String s) {
        Log.d(TAG, "onAsrResult: " + s);
        // The raw text is shown before branching, because onConfirmUserName reads the answer back
        // from this view.
        userShow.setText(s);
        Log.d("转换结果", "onResult:" + s);
        if (asrStep == AsrStep.AsrEnterName) {
            // Each branch stops the engine and hides the microphone, so only one phrase is taken
            // per listening turn.
            SdkServiceUtils.cancelEngine();
            hideMicView();
            temp_name = s;
            onGetUserName();
        } else if (asrStep == AsrStep.AsrConfirmName) {
            SdkServiceUtils.cancelEngine();
            hideMicView();
            onConfirmUserName();
        }
    }


    @Override
    public void onEvent(int event) {
        Log.d(TAG, "onEvent: " + event);
        if (event == 2201) { //语音播报结束
            // ttsStep decides the follow-up: the name and confirmation prompts open the microphone
            // with the matching asrStep, the finish prompt leaves for RecommendedTasks, and the
            // language and manual-input prompts lead nowhere.
            if (ttsStep == TtsStep.PlayEnterNameTts) { //播放是请输入您的姓名的提示(英文或中文)
                asrStep = AsrStep.AsrEnterName;
                SdkServiceUtils.enterAsr(false);
                showMicView();
            } else if (ttsStep == TtsStep.PlayConfirmNameTts) { //播放你是叫xx？的提示(英文或中文)
                asrStep = AsrStep.AsrConfirmName;
                SdkServiceUtils.enterAsr(false);
                showMicView();
            } else if (ttsStep == TtsStep.PlayFinishTts) {
                Intent recommend = new Intent(context, RecommendedTasks.class); //登录成功跳转到推荐页面
                startActivity(recommend);
                finish();
            }
        }
    }

    /**
     * Identifies the prompt most recently started; PlaySelectLanguageTts also serves as the guard
     * for language rewards, and PlayInputNameTts leaves onEvent idle.
     */
    private enum TtsStep {
        PlaySelectLanguageTts, //播放请选择中文或者英文
        PlayEnterNameTts, //播放请输入您的姓名
        PlayConfirmNameTts, //播放你是叫xx？
        PlayInputNameTts, //播放请使用手动输入
        PlayFinishTts, //播放让我们开始吧
    }

    /**
     * Tells onAsrResult whether the next recognized phrase is a name to echo back or an answer to
     * the confirmation question.
     */
    private enum AsrStep {
        AsrEnterName,
        AsrConfirmName,
    }
}
