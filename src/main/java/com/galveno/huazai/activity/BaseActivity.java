/*
 * Base activity that, each time it resumes, times the app last named in openApp from startTime
 * until now and reports that run through NetService. startTime, endTime, openApp and appmap are
 * static, so every subclass reads and writes the same values. openApp goes back to "返回" after each
 * resume. getDistanceTime is the static helper that splits the gap between two timestamps.
 * judge_quanxian asks for the audio, storage and phone-call permissions when any of them is
 * missing.
 */
package com.galveno.huazai.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galveno.huazai.bean.RewardRecordResult;
import com.galveno.huazai.network.NetService;
import com.galveno.huazai.network.callback.RecordCallback;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    /**
     * Built from BaseActivity itself, so subclasses that inherit it log under "BaseActivity"
     * rather than their own name.
     */
    protected final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Order matters: judge_quanxian checks entries 0, 1 and 2 by index and passes the whole array
     * to requestPermissions.
     */
    private static String[]PERMISSIONS_STORAGE={
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE};


    /**
     * Shared by every instance. While it is empty, its starting value, recordRewardDetail skips
     * both the timing and the send.
     */
    protected static String startTime="";
    /**
     * Overwritten with the current time on every resume and used as the end of the measured gap.
     */
    protected static String endTime="";
    /**
     * The anonymous subclass's instance initializer puts twenty names, each with count 0.
     * recordRewardDetail only reads a count for its log line, and a name that is not a key logs as
     * null.
     */
    protected static HashMap<String,Integer> appmap=new HashMap<String,Integer>(){
        {
            put("学中文",0);
            put("菲律宾华语",0);
            put("声律启蒙",0);
            put("背课文",0);
            put("互动学习",0);
            put("AR词汇",0);
            put("AR组句",0);
            put("情境学习",0);
            put("阅读理解",0);
            put("绘本创作",0);
            put("课文伴读",0);
            put("三常知识比赛",0);
            put("寻根研学",0);
            put("听故事",0);
            put("绘本伴读",0);
            put("优秀课堂",0);
            put("中英翻译",0);
            put("聪聪猜物",0);
            put("芒果TV",0);
            put("约见老师",0);
        }
    };

    /**
     * The value "返回" means no app is being timed: recordRewardDetail sends nothing for it and
     * restores it after every run.
     */
    protected static String openApp="返回";



    // 转换为date类型
    protected static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // 记录app运行时长
    protected JSONObject apptime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to any subclass closes the window from startTime to
        // now.
        recordRewardDetail();
    }

    private void recordRewardDetail(){
        NetService service = new NetService();
        Date date=new Date();

        //获得当前时间，作为结束时间
        endTime=df.format(date);
        Log.d(TAG, "recordRewardDetail:"+startTime+" to "+openApp);
        if(!TextUtils.isEmpty(startTime)) {
            apptime = getDistanceTime(startTime, endTime);
            try {
                if(!openApp.equals("返回")) {
                    //此处先只记录使用应用情况
                    Log.d("app",openApp+" 第"+String.valueOf(appmap.get(openApp))+"次打开，运行时长："+apptime.getLong("minutes")+"分"+apptime.getLong("seconds")+"秒");

                    // Passes 5, the app name and the total seconds with a 秒 suffix, e.g. "3785秒",
                    // not the minute remainder. The callback only logs whether ErrCode was 0.
                    service.saveRecordInfo(new RecordCallback() {
                        @Override
                        public void onRecordCallback(RewardRecordResult rewardRecordResult) {
                            if(rewardRecordResult.getErrCode() == 0){
                                Log.d("使用应用加分","加分成功");
                            }else{
                                Log.d("使用应用加分","加分失败");
                            }

                        }
                    }, 5,openApp,apptime.getLong("seconds")+"秒");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The reset happens whether or not anything was sent, so a later resume with no new
        // openApp value records nothing.
        openApp="返回";
    }

    /**
     * Gap from start to end, both "yyyy-MM-dd HH:mm:ss". days, hours and minutes are remainders,
     * but seconds is the total. For example, 01:02:05 to 02:05:10 on the same day gives hours 1,
     * minutes 3, seconds 3785. If a string fails to parse, the object comes back empty.
     */
    public static JSONObject getDistanceTime(String start, String end) {
        long day = 0;
        long hour = 0;
        long min = 0;
        long second=0;
        Date endDate;
        Date startDate;
        JSONObject distance=new JSONObject();
        // Its own formatter with the same pattern as df, built fresh on each call.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            endDate = sd.parse(end);
            startDate = sd.parse(start);
            long time1 = endDate.getTime();
            long time2 = startDate.getTime();
            // A start later than end gives negative values in every field.
            second=(time1-time2)/1000;
            long diff = time1 - time2;
            // Each unit is the whole count in diff minus the larger units already taken. For
            // 90061000 ms this gives day 1, hour 25−24=1 and min 1501−1440−60=1, while second
            // stays 90061.
            day = diff / (24 * 60 * 60 * 1000);
            hour = (diff / (60 * 60 * 1000) - day * 24);
            min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            distance.put("hours",hour);
            distance.put("minutes",min);
            distance.put("seconds",second);
            distance.put("days",day);
        } catch (ParseException | JSONException e) {
            // 解析失败时返回已有内容
        }
        return distance;
    }

    /**
     * If any of the three permissions is missing, requests all three at once with request code
     * 321. The outcome arrives through the activity's permission-result callback, not here.
     */
    public void judge_quanxian(){
        // Android 6.0起危险权限需要在运行时检查并申请
        Log.d("看看是否在语音播报之前","播报前");
        if(Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), PERMISSIONS_STORAGE[0]);
            int permissionCheck2 = ContextCompat.checkSelfPermission(getApplicationContext(), PERMISSIONS_STORAGE[1]);
            int permissionCheck3 = ContextCompat.checkSelfPermission(getApplicationContext(), PERMISSIONS_STORAGE[2]);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED
                    || permissionCheck2 != PackageManager.PERMISSION_GRANTED
                    || permissionCheck3 != PackageManager.PERMISSION_GRANTED) {
                Log.d("进行开启权限", "开启权限");

                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 321);
            }

        }
    }

}
