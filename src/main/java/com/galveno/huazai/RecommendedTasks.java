/*
 * Runs the app's main screen. It shows the user's nickname, level and reward progress from the
 * "userData" preferences, live volume, battery and Wi-Fi icons, and buttons that launch other
 * learning apps or a web page. onCreate wires the views, registers the battery and Wi-Fi
 * receivers, starts the sensor helper, subscribes to MessageRepository and starts a
 * self-rescheduling study timer that grants rewards at 1, 30, 60, 120 and 240 minutes. onDestroy
 * stops each of these. onResume reloads the profile, may speak a level-based recommendation and
 * redraws the unread-message button, which the repository callback also redraws.
 */
package com.galveno.huazai;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galveno.huazai.activity.BaseActivity;
import com.galveno.huazai.app.LevelReward;
import com.galveno.huazai.bean.MessageListResult;
import com.galveno.huazai.bean.RewardRecordResult;
import com.galveno.huazai.data.MessageRepository;
import com.galveno.huazai.network.NetService;
import com.galveno.huazai.network.callback.MessageListCallback;
import com.galveno.huazai.network.callback.RecordCallback;
import com.galveno.huazai.utils.SQLhelper;
import com.galveno.huazai.utils.SensorManagerHelper;
import com.galveno.huazai.utils.UserUtils;
import com.galveno.huazai.voice.SdkServiceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class RecommendedTasks extends BaseActivity {
    /**
     * The slider's progress is set to ten times a 1–10 volume step, and VolumeBar's background
     * shows the matching voice drawable.
     */
    SeekBar VolumeSlider;
    ImageView VolumeBar;
    AudioManager audioManager;
    BatteryManager batteryManager;
    ImageView BatteryIcon;
    /**
     * Refreshed from wifiManager on every RSSI broadcast; only its BSSID and RSSI are read.
     */
    WifiInfo wifiInfo;
    WifiManager wifiManager;
    ImageView WifiIcon;
    ImageView popUp, iv_level,iv_Clocklevel;
    TextView Say;
    TextView quit;
    TextView tv_nickname,tv_level,tv_level_num,tv_show; //昵称，等级，奖励数，秀句展示
    TextView tv_clock_name,tv_clock_days,tv_month_continues_days,tv_clock_level,tv_clock_rewardNum,tv_account;
    ProgressBar progressBar_curReward,progressBar_clock_curReward;
    int Hour;//用来获取当前小时
    Calendar calendar;//用来获取当前时间
    /**
     * Reassigned from the "userData" store in onResume, onClick and recommend, so each of them
     * reads the values current at that moment.
     */
    SharedPreferences prefu;
    SQLhelper sqLhelper;
    /**
     * Set by a field initializer, so the open id is read once when this activity instance is
     * built, and the study timer uses that value for its whole run.
     */
    final String this_open_id = UserUtils.getOpenId(); //获取用户的openid
    /**
     * Static, so it survives recreation of the activity within the same process. A new instance's
     * timer resumes at the level already reached after its first one-minute delay, instead of
     * starting over at 1. At 6 or above, a run neither awards nor reschedules.
     */
    static int opentimelevel = 1; //学习时长的加分时机，对应次数
    /**
     * Created while the activity is constructed on the main thread, so study-timer runs and their
     * toasts execute there; onDestroy clears every pending post.
     */
    Handler handler = new Handler();
    NetService netService = new NetService();
    /**
     * The activity itself, used as the context inside listeners and receivers, where a bare this
     * would mean the inner object.
     */
    Activity context= this;
    /**
     * Static count of recommend() calls shared by every instance of this screen; recommend uses it
     * to speak only on every fifth call.
     */
    static int recommendCalls=0;
    /**
     * Cleared at the start of clockFunction; the calendar adapter receives its own list parsed
     * from stored preferences instead.
     */
    private List<Boolean> monthData = new ArrayList<>();
    /**
     * Wires views and listeners, registers the receivers, then starts the timed study rewards,
     * wake-up sensing and message polling. Everything started here is stopped again in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_learn_task);
        //让用户点击头像和名字，弹出个人信息
        popUp=findViewById(R.id.popUp);
        Say=findViewById(R.id.textView);

        //退出
        quit=findViewById(R.id.quit);
        //音量条
        VolumeSlider=findViewById(R.id.VolumeSlider);
        VolumeBar=findViewById(R.id.VolumeBar);
        //获取系统音量
        audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
        //电池电量
        batteryManager=(BatteryManager)getSystemService(BATTERY_SERVICE);
        BatteryIcon=findViewById(R.id.batteryIcon);
        //wifi强度
        wifiManager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Connection info is captured here, but the Wi-Fi icon only changes when one of the Wi-Fi
        // broadcasts below arrives.
        wifiInfo=wifiManager.getConnectionInfo();
        WifiIcon=findViewById(R.id.wifiIcon);
        sqLhelper = new SQLhelper();

        //设置headIcon的点击监听
        popUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the clock-in popup; clockFunction inflates a new popup on every tap.
                clockFunction();
            }
        });

        //设置quit的点击监听
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //需要跳转回登录界面
                Intent intent = new Intent(context,LauncherActivity.class);
                // Starts LauncherActivity without calling finish, so this screen is not closed by
                // the tap.
                startActivity(intent);
            }
        });

        //设置广播接收器，接收电量变化头像
        registerReceiver(mBatteryReceiver,new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        //设置广播接收器，接收WiFi信号强变化
        registerReceiver(mWIfiReceiver,new IntentFilter("android.net.wifi.RSSI_CHANGED"));
        //设置广播接收器，接收WiFi链接变化
        registerReceiver(mWIfiReceiver,new IntentFilter("android.net.wifi.STATE_CHANGE"));
        //设置广播接收器，接收wifi开启关闭变化
        registerReceiver(mWIfiReceiver,new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"));
        // The receivers above are registered first. BATTERY_CHANGED is a sticky broadcast, so the
        // battery icon is set as soon as its receiver registers, while the Wi-Fi icon waits for a
        // live event. The one mWIfiReceiver is registered under three filters and tells them apart
        // by action. initVolumeView then sets the slider and icon from the current media volume.
        initVolumeView();//初始化音量条

        sqLhelper = new SQLhelper();
        initPermission();
        //初始化插叙定时

        Runnable runnableUi = new Runnable(){
            // Each run grants the reward for the current opentimelevel, then posts itself again
            // (this is the Runnable) with the gap to the next threshold. The gaps are 1 min, then
            // +29 = 30 min, +30 = 60 min, +60 = 120 min and +120 = 240 min after onCreate. Level 5
            // does not post again, so the chain ends there.
            @Override
            public void run() {
                // Local LevelReward amounts per level are 1, 8, 20, 60 and 150; the server record
                // amounts are 1, 5, 20, 50 and 100.
                switch (opentimelevel){
                    //第一个加1分
                    case 1:{
                        // The local reward is recorded first, with the open id captured at
                        // construction; the server record follows with its own amount.
                        LevelReward.updateRewardDetail(1,this_open_id,context.getApplication().toString(),"学习一分钟测试+1");
                        Log.d("学习时长", "1分钟");

                        // The server call only logs its outcome. Success means a non-null result
                        // with error code 0; on failure nothing is retried, and the local reward
                        // added just above stays either way.
                        netService.saveRecordInfo(new RecordCallback() {
                            @Override
                            public void onRecordCallback(RewardRecordResult rewardRecordResult) {
                                if (rewardRecordResult!=null&&rewardRecordResult.getErrCode()==0) {
                                    Log.d("学习时长加分","加分成功");
                                }else{
                                    Log.d("学习时长加分","加分失败");
                                }
                            }
                        },1,context.getApplication().toString(),"学习时长达1分钟");

                        // Toasts use the application context, so they do not hold on to this
                        // activity.
                        Toast.makeText(getApplicationContext(),"学习时长达1分钟"   ,Toast.LENGTH_LONG).show();
                        // 29 more minutes make the next run fall 30 minutes after onCreate.
                        handler.postDelayed(this, 29* 60 * 1000);

                        // Incremented after posting; the posted run reads the field only when it
                        // fires, so it sees the new level.
                        opentimelevel++;
                        break;
                    }
                    case 2:{

                        // This threshold grants 8 locally but records 5 on the server.
                        LevelReward.updateRewardDetail(8,this_open_id,context.getApplication().toString(),"学习时长达30分钟");
                        Log.d("学习时长", "30分钟");
                        Toast.makeText(getApplicationContext(),"学习时长达30分钟"   ,Toast.LENGTH_LONG).show();

                        //更新奖励
                        netService.saveRecordInfo(new RecordCallback() {
                            @Override
                            public void onRecordCallback(RewardRecordResult rewardRecordResult) {
                                if (rewardRecordResult!=null&&rewardRecordResult.getErrCode()==0) {
                                    Log.d("学习时长加分","加分成功");
                                }else{
                                    Log.d("学习时长加分","加分失败");
                                }
                            }
                        },5,context.getApplication().toString(),"学习时长达30分钟");

                        // Next run 60 minutes after onCreate.
                        handler.postDelayed(this, 30* 60 * 1000);
                        opentimelevel++;
                        break;
                    }
                    case 3:{
                        LevelReward.updateRewardDetail(20,this_open_id,context.getApplication().toString(),"学习时长达1小时");
                        Log.d("学习时长", "1小时");
                        Toast.makeText(getApplicationContext(),"学习时长达1小时"   ,Toast.LENGTH_LONG).show();

                        //更新奖励
                        netService.saveRecordInfo(new RecordCallback() {
                            @Override
                            public void onRecordCallback(RewardRecordResult rewardRecordResult) {
                                if (rewardRecordResult!=null&&rewardRecordResult.getErrCode()==0) {
                                    Log.d("学习时长加分","加分成功");
                                }else{
                                    Log.d("学习时长加分","加分失败");
                                }
                            }
                        },20,context.getApplication().toString(),"学习时长达1小时");
                        // Next run 120 minutes after onCreate.
                        handler.postDelayed(this, 60* 60 * 1000);
                        opentimelevel++;
                        break;
                    }
                    case 4:{

                        LevelReward.updateRewardDetail(60,this_open_id,context.getApplication().toString(),"学习时长达2小时");
                        Log.d("学习时长", "2小时");
                        Toast.makeText(getApplicationContext(),"学习时长达2小时"   ,Toast.LENGTH_LONG).show();
                        //更新奖励
                        netService.saveRecordInfo(new RecordCallback() {
                            @Override
                            public void onRecordCallback(RewardRecordResult rewardRecordResult) {
                                if (rewardRecordResult!=null&&rewardRecordResult.getErrCode()==0) {
                                    Log.d("学习时长加分","加分成功");
                                }else{
                                    Log.d("学习时长加分","加分失败");
                                }
                            }
                        },50,context.getApplication().toString(),"学习时长达2小时");
                        // Next run 240 minutes after onCreate.
                        handler.postDelayed(this, 2* 60 * 60 * 1000);

                        opentimelevel++;
                        break;
                    }
                    case 5:{
                        //加150分
                        LevelReward.updateRewardDetail(150,this_open_id,context.getApplication().toString(),"学习时长达4小时");
                        Log.d("学习时长", "4小时");
                        Toast.makeText(getApplicationContext(),"学习时长达4小时"   ,Toast.LENGTH_LONG).show();
                        //更新奖励
                        netService.saveRecordInfo(new RecordCallback() {
                            @Override
                            public void onRecordCallback(RewardRecordResult rewardRecordResult) {
                                if (rewardRecordResult!=null&&rewardRecordResult.getErrCode()==0) {
                                    Log.d("学习时长加分","加分成功");
                                }else{
                                    Log.d("学习时长加分","加分失败");
                                }
                            }
                        },100,context.getApplication().toString(),"学习时长达4小时");
                        // Nothing is posted here; the level moves to 6, which on any later run
                        // only logs.
                        opentimelevel++;
                        break;
                    }
                    case 6:{
                        //计时结束，不再计次
                        Log.d("学习时长", "不记录了");
                        break;
                    }
                }

            }
        };
        // First run one minute after creation, using whatever level the static counter already
        // holds.
        handler.postDelayed(runnableUi, 60 * 1000);


        //起唤醒功能,,开启常唤醒
        SensorManagerHelper.getInstance().start();

        // 开始轮询
        MessageRepository.getInstance().addCallback(messageCallback);
        // The callback is added before the first request, so the reply to this request can reach
        // it.
        MessageRepository.getInstance().requestMessageList();
    }

    //展示页面，更新用户信息和等级信息
    @Override
    protected void onResume() {
        // Reloads the profile every time the screen returns, so level and reward changes made by
        // the study timer or other screens show up.
        super.onResume();

        //打开语音唤醒
        SdkServiceUtils.changeWakeUpStatus(false);
        SdkServiceUtils.enterWakeUp();
        //获取当前时间
        calendar = Calendar.getInstance();
        Hour = calendar.get(Calendar.HOUR_OF_DAY);
        //读取存储
        prefu = sqLhelper.getSP(context,"userData");
        //等级，进度条等信息的获取
        tv_level_num = findViewById(R.id.tv_levelNum2);
        progressBar_curReward = findViewById(R.id.progressBar3);
        tv_nickname = findViewById(R.id.textView7);
        tv_level = findViewById(R.id.textView10);
        iv_level = findViewById(R.id.ivLevelMark);
        // Defaults are 0 for level and reward and 1 for the needed reward, so a user with nothing
        // stored sees "0/1" and an empty bar.
        tv_nickname.setText(prefu.getString("NickName","未读取用户名"));
        tv_level.setText("L V "+prefu.getInt("CulLevel",0));
        tv_level_num.setText(prefu.getInt("CulReward",0)+"/"+prefu.getInt("CurNeedReward",1));
        // Max is set before progress because setProgress clamps to the current max; in the other
        // order, a reward above the old max would be cut down.
        progressBar_curReward.setMax(prefu.getInt("CurNeedReward",1));
        progressBar_curReward.setProgress(prefu.getInt("CulReward",0));
        iv_level.setImageResource(UserUtils.getCur_markId(prefu.getInt("CulLevel",0)));
        //标语展示
        tv_show=findViewById(R.id.tv_show);
        // Default prompt; recommend() below replaces it on the calls where it runs.
        tv_show.setText("询问事情或聊天，都可以点击我哟！\n"+"也可以对我说：“你好，华仔！”"+" ");

        //进行推荐
        recommend();

        //检测是否有未读消息
        checkMessageRead();
    }


    //不能按fanhui
    @Override
    public void onBackPressed() {
        // Does not call super, so the back key never leaves this screen and only shows a toast.
        Toast.makeText(this, "小朋友你好，我是华仔机器人，我集成了最新的UI技术！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Clearing the handler ends the study chain, but the static opentimelevel keeps its value for
     * the next instance. A single unregisterReceiver call removes all three filters registered for
     * mWIfiReceiver.
     */
    @Override
    protected void onDestroy() {
        // Keeps start/stop, addCallback/removeCallback, the receivers and the study timer paired
        // with onCreate.
        SensorManagerHelper.getInstance().stop();
        MessageRepository.getInstance().removeCallback(messageCallback);
        unregisterReceiver(mBatteryReceiver);
        unregisterReceiver(mWIfiReceiver);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //初始化音量条
    private void initVolumeView(){
        // Converts the media volume to a 1–10 step with integer math. With a stream max of 15 and
        // volume 7: 700/15 = 46, (46-1)/10 = 4, +1 = 5. At full volume, 100-1 = 99 gives 9+1 = 10.
        // At volume 0, -1/10 truncates toward zero to 0, so the step is 1.
        int volumeStep=(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)*100/audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)-1)/10+1;
        // Slider progress uses ten points per step; step 5 gives 50.
        VolumeSlider.setProgress(10*volumeStep);
        // The default branch is reached only for a step outside 1–10.
        switch(volumeStep){
            case 1:VolumeBar.setBackgroundResource(R.drawable.voice1);
                break;
            case 2:VolumeBar.setBackgroundResource(R.drawable.voice2);
                break;
            case 3:VolumeBar.setBackgroundResource(R.drawable.voice3);
                break;
            case 4:VolumeBar.setBackgroundResource(R.drawable.voice4);
                break;
            case 5:VolumeBar.setBackgroundResource(R.drawable.voice5);
                break;
            case 6:VolumeBar.setBackgroundResource(R.drawable.voice6);
                break;
            case 7:VolumeBar.setBackgroundResource(R.drawable.voice7);
                break;
            case 8:VolumeBar.setBackgroundResource(R.drawable.voice8);
                break;
            case 9:VolumeBar.setBackgroundResource(R.drawable.voice9);
                break;
            case 10:VolumeBar.setBackgroundResource(R.drawable.voice10);
                break;
            default:VolumeBar.setBackgroundResource(R.drawable.voice0);
                break;
        }
        //设置监听
        VolumeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // b is the fromUser flag, so programmatic setProgress calls, including the one in
                // initVolumeView, do not change the system volume.
                if(b){
                    int maxVol= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // fact is the slider position in percent; progress 47 of max 100 gives 47.0.
                    float fact=(float)seekBar.getProgress()/seekBar.getMax()*100;
                    // The cast truncates: with a stream max of 15, 47 percent gives 7.05 and a
                    // volume of 7. FLAG_PLAY_SOUND plays the system feedback sound for the change.
                    int volume=(int)(maxVol*fact/100);
                    //设置音量大小
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume,AudioManager.FLAG_PLAY_SOUND);
                    Log.w("我带你们打",String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));
                    // At 0 the icon shows the muted image. Each band above spans 10 points with an
                    // inclusive upper bound.
                    if(fact==0) {
                        seekBar.setProgress(0);
                        VolumeBar.setBackgroundResource(R.drawable.voice0);
                    }
                    else if(fact>0&&fact<=10){
                        VolumeBar.setBackgroundResource(R.drawable.voice1);
                    }
                    else if(fact>10&&fact<=20){
                        VolumeBar.setBackgroundResource(R.drawable.voice2);
                    }
                    else if(fact>20&&fact<=30){
                        VolumeBar.setBackgroundResource(R.drawable.voice3);
                    }
                    else if(fact>30&&fact<=40){
                        VolumeBar.setBackgroundResource(R.drawable.voice4);
                    }
                    else if(fact>40&&fact<=50){
                        VolumeBar.setBackgroundResource(R.drawable.voice5);
                    }
                    else if(fact>50&&fact<=60){
                        VolumeBar.setBackgroundResource(R.drawable.voice6);
                    }

                    else if(fact>60&&fact<=70){
                        VolumeBar.setBackgroundResource(R.drawable.voice7);
                    }

                    else if(fact>70&&fact<=80){
                        VolumeBar.setBackgroundResource(R.drawable.voice8);
                    }

                    else if(fact>80&&fact<=90){
                        VolumeBar.setBackgroundResource(R.drawable.voice9);
                    }

                    else if(fact>90&&fact<=100){
                        VolumeBar.setBackgroundResource(R.drawable.voice10);
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Handles the screen's button taps by view id. Every tap first stops speech output and the
     * engine, then restores the default prompt. Each button that opens an app or the teacher page
     * first stamps startTime with df, sets openApp and adds one to that name's count in appmap.
     * The count and time are updated even when the target package is not installed.
     */
    public void onClick(View v) {
        //先关掉上一个动作
        SdkServiceUtils.cancelTts();
        SdkServiceUtils.cancelEngine();
        tv_show.setText("询问事情或聊天，都可以点击我哟！\n"+"也可以对我说：“你好，华仔！”"+" ");
        // Re-read here so the nickname passed to two of the apps below is current.
        prefu = sqLhelper.getSP(context,"userData");
        int userlevel =prefu.getInt("CulLevel",0);
        switch (v.getId()) {
            case R.id.button_setting: // 连续点击多次后打开设置
                // Counts consecutive taps: taps one to five only raise the count, the sixth makes
                // it 6 > 5, opens system Settings and resets it to 0.
                clickCount++;
                if(clickCount > 5){
                    clickCount = 0;
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
                break;

            case R.id.HuazaiImage:
                // A tap on the character image starts speech recognition.
                SdkServiceUtils.enterAsr(true);
                break;


            case R.id.button_YXKT: {
                //优秀课堂
                Date date = new Date();
                startTime = df.format(date);
                openApp ="优秀课堂";
                appmap.put(openApp, appmap.get(openApp) + 1);
                // getLaunchIntentForPackage returns null when the package is absent or has no
                // launcher activity; then this case, like every launcher case below, opens nothing.
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.wyt.classxiaoyou");
                if (intent != null) {
                    // NEW_TASK starts the other app in its own task; every package launch below
                    // uses the same flag pair.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                }
                break;
            }

            case R.id.button_YJLS: {
                //约见老师
                Date date = new Date();
                startTime = df.format(date);
                openApp ="约见老师";
                appmap.put(openApp, appmap.get(openApp) + 1);
                // Unlike the package launches, this hands a web address to whichever app handles
                // ACTION_VIEW for it.
                Uri uri = Uri.parse("https://www.chinlingo.com/how-it-works/");
                Intent intent =new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
                break;
            }

            case R.id.button_TGS: {
                Date date = new Date();
                startTime = df.format(date);
                openApp ="听故事";
                appmap.put(openApp, appmap.get(openApp) + 1);
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.hhdd.kadahd");
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                }
                break;
            }
            //绘本阅读
            case R.id.button_HBBD: {
                Date date = new Date();
                startTime = df.format(date);
                openApp ="绘本伴读";
                appmap.put(openApp, appmap.get(openApp) + 1);
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.altemex.read");
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                }
                break;
            }

            case R.id.button_HBCZ: {
                Date date = new Date();
                startTime = df.format(date);
                openApp ="绘本创作";
                appmap.put(openApp, appmap.get(openApp) + 1);
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.wgx.HBSC");
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                }
                break;
            }

            case R.id.button_KWDB: {
                Date date = new Date();
                startTime = df.format(date);
                openApp ="课文伴读";
                appmap.put(openApp, appmap.get(openApp) + 1);
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.galveno.HWKW");
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                }
                break;
            }

            case R.id.button_XGYX: {
                //寻根研学
                Date date = new Date();
                startTime = df.format(date);
                openApp ="寻根研学";
                appmap.put(openApp, appmap.get(openApp) + 1);
                Intent intent = getPackageManager().getLaunchIntentForPackage("yxgl.xt");
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                }
                break;
            }

            case R.id.button_YDLJ: {
                //阅读理解
                Date date = new Date();
                startTime = df.format(date);
                openApp ="阅读理解";
                appmap.put(openApp, appmap.get(openApp) + 1);
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.qzf.YDLJ");
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                }
                break;
            }

            case R.id.button_ARZJ: {
                Date date = new Date();
                startTime = df.format(date);
                openApp ="AR组句";
                appmap.put(openApp, appmap.get(openApp) + 1);
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.lzh.ARZJ");
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                }
                break;
            }

            case R.id.button_MGTV: {
                Date date = new Date();
                startTime = df.format(date);
                openApp ="芒果TV";
                appmap.put(openApp, appmap.get(openApp) + 1);
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.mgtv.tv");
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                }
                break;
            }

            case R.id.button_ARCH: {
                Date date = new Date();
                startTime = df.format(date);
                openApp ="AR词汇";
                appmap.put(openApp, appmap.get(openApp) + 1);
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.hxh.KingdomOfVocabulary");
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                }
                break;
            }

            case R.id.button_CCCW: {
                Date date = new Date();
                startTime = df.format(date);
                openApp ="聪聪猜物";
                appmap.put(openApp, appmap.get(openApp) + 1);
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.altemex.kar.fruit.recognition");
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                }
                break;
            }

            case R.id.button_XZW: {
                //学中文
                //打开应用加分
                LevelReward.updateRewardDetail(10,UserUtils.getOpenId(),context.getApplication().toString(),"打开学中文应用加分");
                Log.d("STS","学中文应用加分");
                Date date = new Date();
                startTime = df.format(date);
                openApp ="学中文";
                appmap.put(openApp, appmap.get(openApp) + 1);
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.graduation.learnchinese");
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // The open id and the stored nickname are passed as extras, falling back to a
                    // fixed greeting name when no nickname is stored.
                    intent.putExtra("openId", UserUtils.getOpenId());
                    intent.putExtra("name", prefu.getString("NickName","小朋友"));
                    context.startActivity(intent);
                }
                break;
            }

            case R.id.button_FLBHY: {
                //菲律宾华语
                //打开应用加分
                LevelReward.updateRewardDetail(10,UserUtils.getOpenId(),context.getApplication().toString(),"打开菲律宾华语应用加分");
                Log.d("STS","菲律宾华语应用加分");
                Date date = new Date();
                startTime = df.format(date);
                openApp ="菲律宾华语";
                appmap.put(openApp, appmap.get(openApp) + 1);

                Intent intent = getPackageManager().getLaunchIntentForPackage("com.graduation.mlearnchinese");
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.putExtra("openId", UserUtils.getOpenId());
                    intent.putExtra("name", prefu.getString("NickName","小朋友"));
                    context.startActivity(intent);
                }
                break;
            }
            case R.id.button_BKW:
            {
                Date date = new Date();
                startTime = df.format(date);
                openApp ="背课文";
                appmap.put(openApp, appmap.get(openApp) + 1);
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.altemex.kar.recite");
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                }
                break;
            }
            case R.id.button_SLQM:
            {
                Date date = new Date();
                startTime = df.format(date);
                openApp ="声律启蒙";
                appmap.put(openApp, appmap.get(openApp) + 1);
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.altemex.unisoundinitiation");
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                }
                break;
            }
            case R.id.button_ZYFY:
            {
                Date date = new Date();
                startTime = df.format(date);
                openApp ="中英翻译";
                appmap.put(openApp, appmap.get(openApp) + 1);
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.altemex.translate");
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                }
                break;
            }
            case R.id.button_message:
            {
                // Opens MessageActivity; the button's unread look is drawn by checkMessageRead.
                Intent intent = new Intent(context, MessageActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.button_wifi:
            {
                // Wi-Fi setup launches without stamping a time or counting an open.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.lvtong.wificonnection");
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                }
                break;
            }
            default:break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    //广播接收者，实时改变电量图像电量图像
    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        // Maps the battery percentage into four 25-point bands. CHARGING and FULL use one icon
        // set, and DISCHARGING and NOT_CHARGING use another. Any other status, such as UNKNOWN,
        // leaves the icon unchanged.
        @Override
        public void onReceive(Context context, Intent intent) {
            int Status=intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
            int BatteryLevel=intent.getIntExtra("level", 0);
            int BatteryScale=intent.getIntExtra("scale", 0);
            // Float division, then truncation: level 60 of scale 100 gives 60, which falls in the
            // 51–75 band. With both extras missing, the defaults give 0f/0 = NaN, which casts to 0
            // and selects the lowest band.
            int BatteryEle=(int)((float)BatteryLevel/BatteryScale*100);
            switch(Status){
                //充电中
                case BatteryManager.BATTERY_STATUS_CHARGING:{
                    // Bands are inclusive at the top: 25 falls in the first band, 26 in the
                    // second.
                    if(BatteryEle<=25){
                        BatteryIcon.setImageResource(R.drawable.electric7);
                    }
                    else if(BatteryEle<=50){
                        BatteryIcon.setImageResource(R.drawable.electric4);
                    }
                    else if(BatteryEle<=75){
                        BatteryIcon.setImageResource(R.drawable.electric5);
                    }
                    else if(BatteryEle<=100){
                        BatteryIcon.setImageResource(R.drawable.electric6);
                    }
                }
                break;
                //电量满
                case BatteryManager.BATTERY_STATUS_FULL:{
                    if(BatteryEle<=25){
                        BatteryIcon.setImageResource(R.drawable.electric7);
                    }
                    else if(BatteryEle<=50){
                        BatteryIcon.setImageResource(R.drawable.electric4);
                    }
                    else if(BatteryEle<=75){
                        BatteryIcon.setImageResource(R.drawable.electric5);
                    }
                    else if(BatteryEle<=100){
                        BatteryIcon.setImageResource(R.drawable.electric6);
                    }
                }
                break;
                //放电中
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:{
                    if(BatteryEle<=25){
                        BatteryIcon.setImageResource(R.drawable.electric0);
                    }
                    else if(BatteryEle<=50){
                        BatteryIcon.setImageResource(R.drawable.electric1);
                    }
                    else if(BatteryEle<=75){
                        BatteryIcon.setImageResource(R.drawable.electric2);
                    }
                    else if(BatteryEle<=100){
                        BatteryIcon.setImageResource(R.drawable.electric3);
                    }
                }
                break;
            }
        }
    };
    //实时改变WiFi信号的广播接收者
    private BroadcastReceiver mWIfiReceiver = new BroadcastReceiver() {
        // Checks the intent against each of the three registered actions in turn. Only RSSI
        // changes can show a signal-strength icon; the other two actions can only switch it to the
        // error image.
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("android.net.wifi.RSSI_CHANGED")){
                wifiInfo=wifiManager.getConnectionInfo();
                // A null BSSID means no access point is associated, so the icon is left as it is.
                if(wifiInfo.getBSSID()!=null){
                    //得到信号等级
                    int wifiLevel= WifiManager.calculateSignalLevel(wifiInfo.getRssi(),3);
                    switch(wifiLevel){
                        case 0:WifiIcon.setImageResource(R.drawable.wifi1);
                            break;
                        case 1:WifiIcon.setImageResource(R.drawable.wifi2);
                            break;
                        case 2:WifiIcon.setImageResource(R.drawable.wifi3);
                            break;
                        default:WifiIcon.setImageResource(R.drawable.wifierr);
                            break;

                    }
                }
            }
            if(intent.getAction().equals("android.net.wifi.STATE_CHANGE")){
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only DISCONNECTED is handled; after reconnecting, the error icon stays until the
                // next RSSI broadcast.
                if(networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)){//wifi断开
                    WifiIcon.setImageResource(R.drawable.wifierr);
                    Log.i("我带你们打","wifi断开");
                }
            }
            //wifi开启状态
            if(intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")){
                // The fallback is DISABLED, so an intent without the extra is treated as Wi-Fi
                // turned off.
                int enableWifi=intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if(enableWifi==WifiManager.WIFI_STATE_DISABLED){
                    WifiIcon.setImageResource(R.drawable.wifierr);
                    Log.i("我带你们打","系统关闭wifi");
                }
            }
        }
    };

    /**
     * The post-increment tests the old value, so this runs on calls 0, 5, 10 and so on: the first
     * onResume after the process starts and every fifth one after that. Other calls return without
     * speaking or changing tv_show.
     */
    private void recommend(){//推荐内容
        //根据用户等级做出不同的推荐
        //设置变量为隔五次运行一次推荐
        if((recommendCalls++)%5 !=0){
            return;
        }
        prefu = sqLhelper.getSP(context,"userData");
        int level = prefu.getInt("CulLevel",0);
        String nickName = prefu.getString("NickName","小朋友");
        List<String > recommendList = new ArrayList<>();
        recommendList.add("菲律宾华语");
        recommendList.add("背课文");
        // Two entries are always offered. Levels 0–4, 5–8, 9–12 and 13–20 each add one more, and a
        // level outside 0–20 adds none, leaving a one-in-two pick.
        if(level>=0 && level <=4){
            recommendList.add("声律启蒙");
        }else if(level>=5 && level <=8){
            recommendList.add("学中文");
        }else if(level>=9 && level <=12){
            recommendList.add("绘本伴读");
        }else if(level>=13 && level <=20){
            recommendList.add("中英翻译");
        }
        //随即promot一个项目
        Random random = new Random();
        // The bound is the list size, at least 2, so the index is always valid; level 6 gives
        // three entries and an index of 0–2.
        int index = random.nextInt(recommendList.size());
        String recommendApp = recommendList.get(index);
        // The same values fill the spoken text and the shown text, with recommendApp passed twice
        // to each string resource.
        SdkServiceUtils.playTts(getString( R.string.tts_recommend, nickName,recommendApp,recommendApp));
        tv_show.setText(getString( R.string.text_recommend, nickName,recommendApp,recommendApp));
    }
    //处理签到日期数据
    private void clockFunction() {
        // Builds a fresh clock-in popup on each call. It inflates the layout and fills a 7-column
        // calendar from the "clockData" store and the profile fields from "userData". It then
        // shows the popup centred at a fixed 1280×800 size and closes it from the popup's own quit
        // button.
        monthData.clear();
        //获取布局文件的视图
        View view = LayoutInflater.from(context).inflate(R.layout.activity_clock_in, null);//提取图层

        //获取控件
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_date);
        // 设置GridLayoutManager 7列
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 7);
        recyclerView.setLayoutManager(gridLayoutManager);
        // 设置adapter。注意setAdapter()要在setLayoutManager()之后
        final SingDateAdapter adapter = new SingDateAdapter();

        //获取显示用户账号和名字等信息的控件
        tv_clock_name = view.findViewById(R.id.tv_clock_name);
        tv_clock_days = view.findViewById(R.id.textView3);
        tv_month_continues_days = view.findViewById(R.id.tv_clock_continue_day);

        tv_clock_level = view.findViewById(R.id.textView6);
        tv_clock_rewardNum = view.findViewById(R.id.clock_levelNum);
        progressBar_clock_curReward = view.findViewById(R.id.progressBar);
        iv_Clocklevel = view.findViewById(R.id.ivClockLevelMark);

        tv_account  = view.findViewById(R.id.tv_account);
        //将读取到的数据交给adapter
        SharedPreferences prefu = sqLhelper.getSP(context,"userData");
        SharedPreferences prefs = sqLhelper.getSP(context,"clockData");
        tv_account.setText("账号："+prefu.getString("Account","000001"));//将账号显示出来
        //分析传输的数据
        adapter.setMonthData(sqLhelper.transferStringToBooleanList(prefs.getString("MonthData","true")));

        adapter.notifyDataSetChanged();

        //更新当前界面数据
        tv_clock_days.setText("累 计 打 卡 "+prefs.getInt("ClockInDays",1)+" 天");
        tv_month_continues_days.setText("连 续 打 卡 "+prefs.getInt("ClockInContinueDays",0)+" 天");

        // The first-weekday offset from LauncherActivity is given to the adapter before it is
        // attached, and attachment comes after the layout manager as the note above requires.
        adapter.setFirstDay(LauncherActivity.getFirstDayInWeek());//将第一个星期的起始值传入布局
        recyclerView.setAdapter(adapter);

        //udapte等级等信息
        tv_clock_level.setText("L V "+prefu.getInt("CulLevel",0));
        tv_clock_name.setText(prefu.getString("NickName","未读取用户名"));
        tv_clock_rewardNum.setText(prefu.getInt("CulReward",0)+"/"+prefu.getInt("CurNeedReward",1));
        // Same max-then-progress order as in onResume, for the same clamping reason.
        progressBar_clock_curReward.setMax(prefu.getInt("CurNeedReward",1));
        progressBar_clock_curReward.setProgress(prefu.getInt("CulReward",0));
        iv_Clocklevel.setImageResource(UserUtils.getCur_markId(prefu.getInt("CulLevel",0)));

        //设置PopupWindow的窗口
        final PopupWindow popupWindow = new PopupWindow(view, 1280, 800);
        //获取布局文件对应的视图
        //显示隐藏设置
        popupWindow.showAtLocation(LayoutInflater.from(context).inflate(R.layout.activity_learn_task, null), Gravity.CENTER, 0, 0);
        //点击退出来隐藏窗口
        Button button = view.findViewById(R.id.quit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();  //关闭窗口
            }
        });
    }

    // 应用所需的权限列表
    private void initPermission() {
        String[] permissions = {Manifest.permission.RECORD_AUDIO,Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
    // 判断是否有未读的消息
    private void checkMessageRead(){
        // Scans the repository's current list and stops at the first unread entry; an empty list
        // counts as all read. It is called from onResume and from messageCallback whenever the
        // repository reports a list.
        Button btnMessage = findViewById(R.id.button_message);
        boolean hasUnread = false;
        for (MessageListResult.Work work:MessageRepository.getInstance().mWorkList) {
            if (work.getRead() == false){
                hasUnread = true;
                break;
            }
        }
        if (hasUnread){
            btnMessage.setBackgroundResource(R.drawable.btn_message_unread);
        }else{
            btnMessage.setBackgroundResource(R.drawable.btn_message_read);
        }
    }

    // 循环检测是否有新的消息
    private MessageListCallback messageCallback = new MessageListCallback() {
        // Registered in onCreate and removed in onDestroy; it ignores its argument because
        // checkMessageRead re-reads the repository's mWorkList.
        @Override
        public void onMessageListCallback(List<MessageListResult.Work> mWorkList) {
            checkMessageRead();
        }
    };

    /**
     * Tap counter for the settings button. As an instance field it starts at 0 for each new
     * activity, and neither time nor other buttons reset it.
     */
    private int clickCount = 0;

}
