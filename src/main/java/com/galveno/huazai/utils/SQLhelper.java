/*
 * Fetches user profile and clock-in data through NetService callbacks and caches selected fields
 * in the private "userData" and "clockData" preference files. It also opens those files and
 * converts the month data between a Boolean array and a comma-joined string. The two requests are
 * started one after the other without waiting, and each callback writes its own file
 * independently. Each callback writes only when its result is non-null, and it commits with
 * apply(), which writes in the background.
 */
package com.galveno.huazai.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.galveno.huazai.bean.ClockInResult;
import com.galveno.huazai.bean.UserInfoResult;
import com.galveno.huazai.network.NetService;
import com.galveno.huazai.network.callback.ClockCallback;
import com.galveno.huazai.network.callback.UserCallback;

import java.util.ArrayList;
import java.util.List;

public class SQLhelper extends AppCompatActivity {
    NetService netService=new NetService();
    //获取用户信息和打卡信息并保存到本地SP文件。
    public void storageData(Context context){
            netService.getUserinfo(new UserCallback() {
                @Override
                public void onUserInfoGet(UserInfoResult userInfoResult) {
                if(userInfoResult!=null){

                    SharedPreferences sp=context.getSharedPreferences("userData",MODE_PRIVATE);
                    SharedPreferences.Editor e=sp.edit();
                    // Readers must use these exact key spellings, including "CulReward" and
                    // "CulLevel".
                    e.putString("NickName",userInfoResult.getNickName());
                    e.putInt("CulReward",userInfoResult.getCurReward());
                    e.putInt("CulLevel",userInfoResult.getCurLevel());
                    e.putInt("CurNeedReward",userInfoResult.getCurNeedReward());
                    e.putString("Account",userInfoResult.getAccount());
                    e.apply();
                }
                }
            });
            netService.getClockinfo(new ClockCallback() {
                @Override
                public void onClockInfoGet(ClockInResult clockInResult) {
                    if(clockInResult!=null){
                        SharedPreferences sp=context.getSharedPreferences("clockData",MODE_PRIVATE);
                        SharedPreferences.Editor e=sp.edit();
                        e.putInt("Firstday",clockInResult.getData().getFirstDay());
                        e.putInt("ClockInDays",clockInResult.getData().getClockInDays());
                        e.putInt("ClockInContinueDays",clockInResult.getData().getClockInContinueDays());
                        // MonthData is stored as a comma-joined string and read back with
                        // transferStringToBooleanList.
                        e.putString("MonthData",transferBoolToString((clockInResult.getData().getMonthData().toArray(new Boolean[0]))));
                        Log.d("MonthData",transferBoolToString((clockInResult.getData().getMonthData().toArray(new Boolean[0]))));
                        e.apply();
                    }
                }
            });

    }
    //SP文件调取方式。
    public SharedPreferences getSP(Context context,String local){
        // Opens a preferences file in private mode; pass "userData" or "clockData" to read what
        // storageData wrote.
        SharedPreferences sp=context.getSharedPreferences(local,MODE_PRIVATE);
        return sp;
    }

    //Boolean[]转String
    public String transferBoolToString(Boolean[] monthData) {
        // Example: [true, false, true] gives "true,false,true"; a null or empty array gives "".
        // Each element must be non-null because toString is called on it.
        String res="";
        // 确保月度数据不为空，避免产生空指针异常
        if (monthData != null && monthData.length > 0) {
            for (int i = 0; i < monthData.length; i++) {
                // 将Boolean转换为"true"或"false"
                res+=monthData[i].toString();
                if(i<monthData.length-1)res+=",";
            }
        }
        Log.d("res",res);
        return res;
    }
    //String转List<Boolean>
    public List<Boolean> transferStringToBooleanList(String str) {
        List<Boolean> res=new ArrayList<>();
        if (str != null) {
            // Each part becomes true only if it equals "true" ignoring case, so "true,false" reads
            // back as [true, false]; a null input gives an empty list.
            String[] boolStr = str.split(",");
            for (String s:boolStr
                 ) {
                res.add(Boolean.parseBoolean(s));
            }
        }
        return res;
    }
}
