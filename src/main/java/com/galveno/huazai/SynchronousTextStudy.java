/*
 * Study menu that launches two external Chinese-learning apps by package name and gives points for
 * each launch. onClick handles three buttons by view id: return closes the screen, and the other
 * two record a start time, increment a count in appmap and award 10 points before launching. The
 * launched app receives the open id and the stored nickname as extras.
 */
package com.galveno.huazai;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.galveno.huazai.activity.BaseActivity;
import com.galveno.huazai.app.LevelReward;
import com.galveno.huazai.utils.SQLhelper;
import com.galveno.huazai.utils.UserUtils;
import com.galveno.huazai.voice.SdkServiceUtils;

import java.util.Date;

public class SynchronousTextStudy extends BaseActivity {
    Activity context = this;

    /**
     * Read once when the activity is created; the clicks below call UserUtils.getOpenId again
     * instead of using this value.
     */
    final String this_open_id = UserUtils.getOpenId();

    SQLhelper sqLhelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synchronous_text_study);
        sqLhelper = new SQLhelper();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkServiceUtils.enterWakeUp();
    }

    /**
     * The start time, the count increment and the 10-point reward happen before the launch intent
     * is looked up, so they apply even when the target app is not installed.
     */
    public void onClick(View v) {
        // The userData preferences supply the nickname passed to the launched app, defaulting to
        // 小朋友.
        SharedPreferences prefs = sqLhelper.getSP(context, "userData");
        switch (v.getId()) {
            case R.id.button_return:
                openApp="返回";
                SynchronousTextStudy.this.finish();
                break;
            case R.id.button_XZW:
                Date date = new Date();
                startTime =df.format(date);
                openApp="学中文";
                // Adds one to the existing count stored in appmap under openApp.
                appmap.put(openApp,appmap.get(openApp)+1);

                LevelReward.updateRewardDetail(10,UserUtils.getOpenId(),this.context.getApplication().toString(),"打开学中文应用加分");
                Log.d("STS","学中文应用加分");

                Intent intent2 = this.getPackageManager().getLaunchIntentForPackage("com.graduation.learnchinese");
                // Without this check, a missing app would leave the user on this screen with
                // nothing launched.
                if (intent2 != null) {
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // The launched app receives the user's open id as "openId" and the nickname as
                    // "name".
                    intent2.putExtra("openId", UserUtils.getOpenId());
                    intent2.putExtra("name", prefs.getString("NickName", "小朋友"));
                    context.startActivity(intent2);
                }
                break;
            case R.id.button_FLBHY:
                Date date1 = new Date();
                startTime =df.format(date1);
                openApp="菲律宾华语";
                appmap.put(openApp,appmap.get(openApp)+1);

                LevelReward.updateRewardDetail(10,UserUtils.getOpenId(),this.context.getApplication().toString(),"打开菲律宾华语应用加分");
                Log.d("STS","菲律宾华语应用加分");

                // Same flow as the previous case, with a different target package, label and
                // reward text.
                Intent intent3 = this.getPackageManager().getLaunchIntentForPackage("com.graduation.mlearnchinese");
                if (intent3 != null) {
                    intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent3.putExtra("openId", UserUtils.getOpenId());
                    intent3.putExtra("name", prefs.getString("NickName", "小朋友"));
                    context.startActivity(intent3);
                }
                break;
            default:
                break;
        }
    }
}
