/*
 * Launch screen that awards daily launch points, shows the saved profile and level progress, and
 * then moves the user on to RecommendedTasks or UserRegister. onCreate runs the steps in a set
 * order: judge_open counts today's launches, executeReward and saveReward award points locally and
 * on the server, and judge_isRegister sets isRegister before any way out of the screen reads it.
 * The user leaves by Skip (only when online), by tapping the mask, or by long-pressing jumpUser. A
 * 5000 ms timer also moves on after event 2201 or after the update dialog's negative button. The
 * isUpdate flag, set by the server version check, stops event 2201 from moving on while an update
 * is offered.
 */
package com.galveno.huazai;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.galveno.huazai.activity.BaseActivity;
import com.galveno.huazai.app.LevelReward;
import com.galveno.huazai.bean.AppUpdateInfo;
import com.galveno.huazai.bean.RewardRecordResult;
import com.galveno.huazai.handler.CustomerHandler;
import com.galveno.huazai.network.NetService;
import com.galveno.huazai.network.callback.AppUpdateCallback;
import com.galveno.huazai.network.callback.RecordCallback;
import com.galveno.huazai.utils.SQLhelper;
import com.galveno.huazai.utils.UserUtils;
import com.galveno.huazai.voice.SdkEventListener;
import com.galveno.huazai.voice.SdkServiceUtils;
import com.king.app.updater.AppUpdater;
import com.king.app.updater.callback.UpdateCallback;
import com.altemex.sdk.service.utils.NetUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.litepal.tablemanager.Connector;

public class SplashActivity extends BaseActivity implements SdkEventListener {
    private final Activity context = this;
    /**
     * 1 when a NickName is already stored (set by judge_isRegister); any other value makes each
     * way to RecommendedTasks log in with the default nickname first.
     */
    private int isRegister = 0;
    SQLhelper sqLhelper;
    SharedPreferences prefs;
    Button btn_positive;
    Button btn_negative;

    TextView nickname;
    TextView level;
    TextView levelnum;
    ProgressBar levelbar;
    ProgressBar pbUpdate;


    private Button skip;
    private ImageView jumpUser;
    private ImageView ivMask;
    ImageView mark;

    private TextView tv_updateContent;

    NetService netService = new NetService();

    /**
     * Spoken by the speech service on every onResume and cancelled in onPause.
     */
    private final String TTS_HELLO = "嘿，我是华仔，你们最可爱的中文学习小伙伴，我们将开启一段奇妙的中文探索之旅，感受中华独特的文化魅力，是不是已经迫不及待想和我一起出发了呢，还<py>hai2</py>等什么，来吧！";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        judge_quanxian();

        // LitePal creates or opens its database here, before the reward steps below run.
        Connector.getDatabase();
        // judge_open must run before executeReward, because executeReward overwrites the stored
        // count it reads.
        int openTimes = judge_open();
        executeReward(openTimes);
        judge_isRegister();
        // The same count drives both the local reward and the server record, so the point values
        // 5, 3 and 1 must stay in step between executeReward and saveReward.
        saveReward(openTimes);


        this.nickname = findViewById(R.id.tvs_nickname);
        this.level = findViewById(R.id.tvs_level);
        this.levelnum = findViewById(R.id.tvs_levelnum);
        this.levelbar = findViewById(R.id.tvs_levelbar);
        this.jumpUser = findViewById(R.id.jumpUser);
        this.mark = findViewById(R.id.tvs_mark);
        this.skip = findViewById(R.id.Skip_Button);

        //为各个控件填充内容
        sqLhelper = new SQLhelper();
        // The defaults below apply until the profile is saved: nickname 小朋友, level 1, 0 of 50
        // points.
        prefs = sqLhelper.getSP(context, "userData");
        nickname.setText(prefs.getString("NickName", "小朋友"));
        level.setText("L V " + prefs.getInt("CulLevel", 1));
        levelnum.setText(prefs.getInt("CulReward", 0) + "/" + prefs.getInt("CurNeedReward", 50));
        levelbar.setMax(prefs.getInt("CurNeedReward", 50));
        levelbar.setProgress(prefs.getInt("CulReward", 0));
        mark.setImageResource(UserUtils.getCur_markId(prefs.getInt("CulLevel", 1)));

        this.ivMask = findViewById(R.id.iv_splash_mask);
        // The mask covers the screen for the first 5000 ms; a tap on it during that time opens
        // registration instead of the main flow.
        ivMask.setVisibility(View.VISIBLE);
        ivMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, UserRegister.class));
                finish();
            }
        });

        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ivMask.setVisibility(View.GONE);
            }
        }, 5000);

        // Overlay permission exists as a runtime setting only from API 23; request code 0 is the
        // one checked in onActivityResult.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "当前无权限，请授权", Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 0);
            }
        }


        //点击事件
        this.jumpUser.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                startActivity(new Intent(context, UserRegister.class));
                finish();
                return true;
            }
        });


        this.skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, the user stays on this screen and gets a dialog instead; the neutral
                // button opens another installed app by package name, or does nothing if that app
                // is absent.
                if (NetUtils.isNetworkAvailable()) {
                    // An unregistered user gets a default account: the server login, the stored
                    // NickName and storageData all happen before navigating, so the next launch
                    // sees isRegister as 1.
                    if (isRegister != 1) {
                        netService.userLogin("小朋友");
                        SharedPreferences.Editor editor = getSharedPreferences("userData", MODE_PRIVATE).edit();
                        editor.putString("NickName", "小朋友");
                        editor.apply();
                        sqLhelper.storageData(context);
                    }
                    Intent intent = new Intent(context, RecommendedTasks.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(SplashActivity.this, "联网失败", Toast.LENGTH_SHORT).show();
                    AlertDialog.Builder alert = new AlertDialog.Builder(SplashActivity.this);
                    alert.setTitle("提示");
                    alert.setMessage("小朋友好！请连接网络");
                    alert.setCancelable(false);
                    alert.setPositiveButton("暂不连接", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alert.setNeutralButton("连接网络", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.lvtong.wificonnection");
                            if (intent != null) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                context.startActivity(intent);
                            }
                            dialog.cancel();
                        }
                    });
                    alert.show();
                }
            }
        });

        // The reply comes back asynchronously, possibly after the user has already left this
        // screen.
        netService.getUpdateIn(new AppUpdateCallback() {
            @Override
            public void onAppUpdateGet(AppUpdateInfo appUpdateInfo) {
                Log.d("更新信息：", appUpdateInfo.getResponse().getVersions()+" "+appUpdateInfo.getResponse().isUpdate()+" "+appUpdateInfo.getResponse().getWgtUrl()+" "+appUpdateInfo.getResponse().getPkgUrl());
                Log.d("获取版本信息:",getVersion()+"");
                // Any difference in the version string counts, not only a newer one. If getVersion
                // falls back to its error text, it never matches, so the dialog is always shown.
                if(!getVersion().equals(appUpdateInfo.getResponse().getVersions())){
                    Log.d("更新判断", "两者版本不一样，需要进行更新");
                    // Set before the dialog opens so that a later event 2201 does not navigate
                    // away from it.
                    isUpdate = true;
                    showAppUpdateDialog(appUpdateInfo.getResponse().getWgtUrl());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The greeting and the listener registration are undone in onPause, so events arrive only
        // while the screen is in front.
        SdkServiceUtils.playTts(TTS_HELLO);
        CustomerHandler.registerListener(this);
    }

    //获取当天是第几次开机
    public int judge_open() {
        int result;
        Date date = new Date();
        // yyyy-MM-dd gives a four-digit year, so the default "1-1-1" never matches today and a
        // first-ever launch counts as launch 1.
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        SharedPreferences prefs1 = getSharedPreferences("opentimes", MODE_PRIVATE);
        String last = prefs1.getString("o_date", "1-1-1");

        String[] last_date = last.split("-");
        String[] today_date = df1.format(date).split("-");

        // Compares the year, month and day parts one by one. On a match the stored count is
        // returned; otherwise a new day restarts at 1.
        if (last_date[0].equals(today_date[0]) && last_date[1].equals(today_date[1]) && last_date[2].equals(today_date[2])) {

            // The stored value is the number of this launch, written by executeReward on the
            // previous launch of the same day.
            result = prefs1.getInt("o_times", 0);
        } else {
            result = 1;
        }
        return result;
    }

    //填写开机奖励
    public void executeReward(int result) {
        Date date = new Date();
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        SharedPreferences prefs = getSharedPreferences("opentimes", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Trace for one day: launch 1 gives 5 points and stores 2, launch 2 gives 3 and stores 3,
        // launch 3 gives 1 and stores 4. From launch 4 on, the default branch writes nothing, so
        // the count stays 4 and no further points are given that day.
        switch (result) {
            case 1:
                LevelReward.updateRewardDetail(5,UserUtils.getOpenId(),context.getApplication().toString(),"第"+result+"次开机加分");
                editor.putString("o_date", df1.format(date));
                editor.putInt("o_times", 2);
                break;
            case 2:
                LevelReward.updateRewardDetail(3,UserUtils.getOpenId(),context.getApplication().toString(),"第"+result+"次开机加分");
                editor.putString("o_date", df1.format(date));
                editor.putInt("o_times", 3);
                break;
            case 3:
                LevelReward.updateRewardDetail(1,UserUtils.getOpenId(),context.getApplication().toString(),"第"+result+"次开机加分");
                editor.putString("o_date", df1.format(date));
                editor.putInt("o_times", 4);
                break;

            default:
                break;
        }
        // Only the switch cases put values, so for counts of 4 and above this apply commits an
        // empty edit.
        editor.apply();
    }

    /**
     * Sends the same per-launch points as executeReward to the server, through netService. The
     * callback only logs, treating errCode 0 as success and anything else as failure.
     */
    public void saveReward(int result) {
        switch (result) {
            case 1:
                netService.saveRecordInfo(new RecordCallback() {
                    @Override
                    public void onRecordCallback(RewardRecordResult rewardRecordResult) {
                        if(rewardRecordResult.getErrCode()==0){
                            Log.d("开机加分","第一次开机加分成功");
                        }else{
                            Log.d("开机加分","第一次开机加分失败");
                        }
                    }
                }, 5,context.getApplication().toString(),"第"+result+"次开机加分");
                break;
            case 2:
                netService.saveRecordInfo(new RecordCallback() {
                    @Override
                    public void onRecordCallback(RewardRecordResult rewardRecordResult) {
                        if(rewardRecordResult.getErrCode()==0){
                            Log.d("开机加分","第二次开机加分成功");
                        }else{
                            Log.d("开机加分","第二次开机加分失败");
                        }
                    }
                }, 3,context.getApplication().toString(),"第"+result+"次开机加分");
                break;
            case 3:
                netService.saveRecordInfo(new RecordCallback() {
                    @Override
                    public void onRecordCallback(RewardRecordResult rewardRecordResult) {
                        if(rewardRecordResult.getErrCode()==0){
                            Log.d("开机加分","第三次开机加分成功");
                        }else{
                            Log.d("开机加分","第三次开机加分失败");
                        }
                    }
                }, 1,context.getApplication().toString(),"第"+result+"次开机加分");
                break;

            default:
                break;
        }
    }

    public void judge_isRegister() {
        sqLhelper = new SQLhelper();
        prefs = sqLhelper.getSP(context, "userData");
        // Any stored NickName, including the default written by the Skip path, marks the user as
        // registered and reloads their data through storageData.
        if (prefs.getString("NickName", "null") != "null") {
            //昵称不为空
            isRegister = 1;
            sqLhelper.storageData(context);
            Log.d("init", "已初始化");
        } else {
            //昵称为空
            isRegister = 0;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used for the overlay permission request in onCreate.
        if (requestCode == 0) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(this)) {
                    // SYSTEM_ALERT_WINDOW permission not granted...
                    Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    @Override
    public void onAsrResult(String s) {
        Log.d(TAG, "onAsrResult: " + s);
    }

    /**
     * True from the moment the version check finds a mismatch. It is reset by the download
     * finishing or failing, but resetting it does not start navigation by itself.
     */
    private boolean isUpdate = false;

    @Override
    public void onEvent(int event) {
        Log.d(TAG, "onEvent: " + event);

        // Only event code 2201 is acted on; every other code is just logged.
        if (event == 2201) {
            if (!isUpdate) {
                // Waits 5000 ms and then repeats the Skip path's default login without the network
                // check. The isFinishing guard avoids a second start once another path has already
                // left.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Splash was already left (skip, mask, long press or the other timer)
                        if (isFinishing()) return;
                        if (isRegister != 1) {
                            netService.userLogin("小朋友");
                            SharedPreferences.Editor editor = getSharedPreferences("userData", MODE_PRIVATE).edit();
                            editor.putString("NickName", "小朋友");
                            editor.apply();
                            sqLhelper.storageData(context);
                        }
                        Intent intent = new Intent(getApplicationContext(), RecommendedTasks.class);
                        startActivity(intent);
                        SplashActivity.this.finish();
                    }
                }, 5000);
            }
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause && cancelTts");
        // Stops the greeting and unregisters before pausing, pairing with onResume.
        SdkServiceUtils.cancelTts();
        CustomerHandler.unRegisterListener(this);
        super.onPause();

    }

    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            Log.d("打印版本号", version);
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            // Callers compare this text with the server version, so a lookup failure always shows
            // the update dialog.
            return "无法获取到版本号";
        }
    }

    /**
     * Shows a non-cancellable dialog: the negative button continues into the app after 5000 ms,
     * and the positive button downloads the package at url with AppUpdater.
     */
    public void showAppUpdateDialog(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.dialog_app_update, null);

        builder.setView(dialogView);
        builder.setCancelable(false);
        final Dialog dialog = builder.create();

        tv_updateContent = dialogView.findViewById(R.id.tvUpdateContent);
        btn_positive = dialogView.findViewById(R.id.btnPositive);
        btn_negative = dialogView.findViewById(R.id.btnNavigate);
        pbUpdate=dialogView.findViewById(R.id.pbUpdate);

        tv_updateContent.setText("检测到更新，是否马上进行更新？");

        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Same delayed navigation as in onEvent, guarded by isFinishing in the same way.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Splash was already left (skip, mask, long press or the other timer)
                        if (isFinishing()) return;
                        if (isRegister != 1) {
                            netService.userLogin("小朋友");
                            SharedPreferences.Editor editor = getSharedPreferences("userData", MODE_PRIVATE).edit();
                            editor.putString("NickName", "小朋友");
                            editor.apply();
                            sqLhelper.storageData(context);
                        }
                        Intent intent = new Intent(getApplicationContext(), RecommendedTasks.class);
                        startActivity(intent);
                        SplashActivity.this.finish();
                    }
                }, 5000);
            }
        });


        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_positive.setTextColor(Color.GRAY);
                tv_updateContent.setText("正在更新中……");
                // The download is started from the positive button; the callbacks below report its
                // progress in the same dialog.
                AppUpdater appUpdater = new AppUpdater.Builder()
                        .setUrl(url)
                        .build(context);
                appUpdater.setUpdateCallback(new UpdateCallback() {
                    @Override
                    public void onDownloading(boolean isDownloading) {
                    }

                    @Override
                    public void onStart(String url) {
                        Log.d("里的url是：",url);
                        pbUpdate.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onProgress(long progress, long total, boolean isChange) {
                        // Each callback sets the bar's max to total and its progress to the bytes
                        // so far. For example, 512 of 2048 fills a quarter of the bar.
                        int intProgress = Integer.parseInt(String.valueOf(progress));
                        int intTotal = Integer.parseInt(String.valueOf(total));
                        pbUpdate.setMax(intTotal);
                        pbUpdate.setProgress(intProgress);
                    }

                    @Override
                    public void onFinish(File file) {
                        // On success the dialog closes but the screen stays open; moving on
                        // depends on the other paths.
                        isUpdate=false;
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure the dialog stays open with the failure text, and the negative
                        // button remains the way forward.
                        isUpdate = false;
                        tv_updateContent.setText("更新失败");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                appUpdater.start();
            }
        });

        // The background is set after create, once the dialog window exists, and before show.
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.dialog_bg);
        dialog.show();
    }


}
