/*
 * Turns a recognized phrase into an action: each known phrase records the current time and adds
 * one to a per-name usage count in static state inherited from BaseActivity. It then either
 * launches another installed app by its package name or opens a web page in a viewer. The single
 * static method onSwitch does all of this, so callers need only a Context, not an activity
 * instance. It answers true when a phrase matched and the launch went through. It answers false
 * for an unknown phrase or when any step threw, since the whole switch sits inside one try.
 */
package com.galveno.huazai.voice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.galveno.huazai.activity.BaseActivity;
import com.galveno.huazai.utils.SQLhelper;
import com.galveno.huazai.utils.UserUtils;

import java.util.Date;

public class OpenApp extends BaseActivity {
    /**
     * Because the caller's Context may not be an Activity, every started intent carries
     * FLAG_ACTIVITY_NEW_TASK. For example, "听故事" with the target app installed gives true, while
     * "你好" gives false without touching any shared state.
     */
    public static boolean onSwitch(String text, Context context) {
        // One try covers every case, so a missing target app, a failed start or any other
        // exception becomes a false result instead of propagating to the caller.
        try {
            // Helper for the cases that read the userData preferences to fill the nickname extra.
            SQLhelper sqLhelper = new SQLhelper();
            // Matching is exact on the whole phrase, so extra characters or spaces lead to the
            // default false; a null text throws at this switch and the catch returns false.
            switch (text) {
                // Each app case follows the same order: stamp the start time, set openApp to a
                // name, add one to that name's count in appmap, then fetch and start the launch
                // intent.
                case "AR词汇" -> {
                    Date date = new Date();
                    // startTime and openApp are shared static fields, so each later call
                    // overwrites the previous app's start time and name.
                    startTime = df.format(date);
                    openApp = "AR词汇";
                    // getLaunchIntentForPackage returns null for a package that is not installed,
                    // and the setFlags call after it then throws into the catch. Because the count
                    // and start time are updated first, they still change even though the method
                    // returns false.
                    appmap.put(openApp, appmap.get(openApp) + 1);//相应APP使用数
                    //根据包名获取应用
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.hxh.KingdomOfVocabulary");
                    //设置启动模式
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    //跳转
                    context.startActivity(intent);
                    return true;
                }
                // The plain cases below repeat this pattern with only the name and package
                // changed; in most of them the count key equals the case label, and 芒果tv is the
                // one where it differs.
                case "AR组句" -> {
                    Date date = new Date();
                    startTime = df.format(date);
                    openApp = "AR组句";
                    appmap.put(openApp, appmap.get(openApp) + 1);//相应APP使用数
                    //根据包名获取应用
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.lzh.ARZJ");
                    //设置启动模式
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    //跳转
                    context.startActivity(intent);
                    return true;
                }
                case "阅读理解" -> {
                    Date date = new Date();
                    startTime = df.format(date);
                    openApp = "阅读理解";
                    appmap.put(openApp, appmap.get(openApp) + 1);//相应APP使用数
                    //根据包名获取应用
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.qzf.YDLJ");
                    //设置启动模式
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    //跳转
                    context.startActivity(intent);
                    return true;
                }
                case "绘本创作" -> {
                    Date date = new Date();
                    startTime = df.format(date);
                    openApp = "绘本创作";
                    appmap.put(openApp, appmap.get(openApp) + 1);//相应APP使用数
                    //根据包名获取应用
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.wgx.HBSC");
                    //设置启动模式
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    //跳转
                    context.startActivity(intent);
                    return true;
                }
                case "课文伴读" -> {
                    Date date = new Date();
                    startTime = df.format(date);
                    openApp = "课文伴读";
                    appmap.put(openApp, appmap.get(openApp) + 1);//相应APP使用数
                    //根据包名获取应用
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.galveno.HWKW");
                    //设置启动模式
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    //跳转
                    context.startActivity(intent);
                    return true;
                }
                case "寻根研学" -> {
                    Date date = new Date();
                    startTime = df.format(date);
                    openApp = "寻根研学";
                    appmap.put(openApp, appmap.get(openApp) + 1);//相应APP使用数
                    //根据包名获取应用
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("yxgl.xt");
                    //设置启动模式
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    //跳转
                    context.startActivity(intent);
                    return true;
                }
                case "听故事" -> {
                    Date date = new Date();
                    startTime = df.format(date);
                    openApp = "听故事";
                    appmap.put(openApp, appmap.get(openApp) + 1);//相应APP使用数
                    //根据包名获取应用
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.hhdd.kadahd");
                    //设置启动模式
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    //跳转
                    context.startActivity(intent);
                    return true;
                }
                case "绘本伴读" -> {
                    Date date = new Date();
                    startTime = df.format(date);
                    openApp = "绘本伴读";
                    appmap.put(openApp, appmap.get(openApp) + 1);//相应APP使用数
                    //根据包名获取应用
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.altemex.read");
                    //设置启动模式
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    //跳转
                    context.startActivity(intent);
                    return true;
                }
                case "优秀课堂" -> {
                    Date date = new Date();
                    startTime = df.format(date);
                    openApp = "优秀课堂";
                    appmap.put(openApp, appmap.get(openApp) + 1);//相应APP使用数
                    //根据包名获取应用
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.wyt.classxiaoyou");
                    //设置启动模式
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    //跳转
                    context.startActivity(intent);
                    return true;
                }
                case "中英翻译" -> {
                    Date date = new Date();
                    startTime = df.format(date);
                    openApp = "中英翻译";
                    appmap.put(openApp, appmap.get(openApp) + 1);//相应APP使用数
                    //根据包名获取应用
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.altemex.translate");
                    //设置启动模式
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    //跳转
                    context.startActivity(intent);
                    return true;
                }
                // This case and 学中文 also hand the target app the user's open ID and nickname as
                // intent extras.
                case "菲律宾华语" -> {
                    Date date = new Date();
                    startTime = df.format(date);
                    openApp = "菲律宾华语";
                    appmap.put(openApp, appmap.get(openApp) + 1);//相应APP使用数
                    // Preferences are read only in the cases that need the nickname.
                    SharedPreferences sp = sqLhelper.getSP(context, "userData");
                    //根据包名获取应用
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.graduation.mlearnchinese");
                    //跳转到启动页所需要传递的数据
                    intent.putExtra("openId", UserUtils.getOpenId());
                    // When no NickName is stored, the extra falls back to 小朋友.
                    intent.putExtra("name", sp.getString("NickName", "小朋友"));
                    //设置启动模式
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    //跳转
                    context.startActivity(intent);
                    return true;
                }
                // This block ends without a return, so control leaves the switch and reaches the
                // return true after it, giving the same result. Arrow-form cases never fall
                // through, so 聪聪猜物 does not run.
                case "学中文" -> {
                    Date date = new Date();
                    startTime = df.format(date);
                    openApp = "学中文";
                    appmap.put(openApp, appmap.get(openApp) + 1);//相应APP使用数
                    SharedPreferences sp = sqLhelper.getSP(context, "userData");
                    //根据包名获取应用
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.graduation.learnchinese");
                    //跳转到启动页所需要传递的数据
                    intent.putExtra("openId", UserUtils.getOpenId());
                    intent.putExtra("name", sp.getString("NickName", "小朋友"));
                    //设置启动模式
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    //跳转
                    context.startActivity(intent);
                }
                case "聪聪猜物" -> {
                    Date date = new Date();
                    startTime = df.format(date);
                    openApp = "聪聪猜物";
                    appmap.put(openApp, appmap.get(openApp) + 1);//相应APP使用数
                    //根据包名获取应用
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.altemex.kar.fruit.recognition");
                    //设置启动模式
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    //跳转
                    context.startActivity(intent);
                    return true;
                }
                case "背课文" -> {
                    Date date = new Date();
                    startTime = df.format(date);
                    openApp = "背课文";
                    appmap.put(openApp, appmap.get(openApp) + 1);//相应APP使用数
                    //根据包名获取应用
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.altemex.kar.recite");
                    //设置启动模式
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    //跳转
                    context.startActivity(intent);
                    return true;
                }
                // Passes only the open ID, with no nickname extra.
                case "声律启蒙" -> {
                    Date date = new Date();
                    startTime = df.format(date);
                    openApp = "声律启蒙";
                    appmap.put(openApp, appmap.get(openApp) + 1);//相应APP使用数
                    //根据包名获取应用
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.altemex.unisoundinitiation");
                    //跳转到启动页所需要传递的数据
                    intent.putExtra("openId", UserUtils.getOpenId());
                    //设置启动模式
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    //跳转
                    context.startActivity(intent);
                    return true;
                }
                // The label matches lowercase tv only, so the text 芒果TV falls to default and
                // returns false. The count is kept under the key 芒果TV, which differs from this
                // label.
                case "芒果tv" -> {
                    Date date = new Date();
                    startTime = df.format(date);
                    openApp = "芒果TV";
                    appmap.put(openApp, appmap.get(openApp) + 1);//相应APP使用数
                    //根据包名获取应用
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.mgtv.tv");
                    //设置启动模式
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    //跳转
                    context.startActivity(intent);
                    return true;
                }
                // Opens a web page instead of an app: an ACTION_VIEW intent for the URI lets the
                // system choose a handler.
                case "约见老师" -> {
                    Date date = new Date();
                    startTime = df.format(date);
                    openApp = "约见老师";
                    appmap.put(openApp, appmap.get(openApp) + 1);//相应APP使用数
                    Uri uri = Uri.parse("https://www.chinlingo.com/how-it-works/");
                    // Only NEW_TASK is set here. If no installed app can view the URI,
                    // startActivity throws ActivityNotFoundException and the catch returns false.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                }
                // Unknown phrases change no shared state, since the time and count updates sit
                // inside the matched cases.
                default -> {
                    return false;
                }
            }
            // Reached only from the 学中文 block, the sole case that does not return inside itself.
            return true;
        } catch (Exception e) {
            // The trace is printed and the failure is reported only as false, so a caller sees the
            // same result for an unknown phrase and for a failed launch.
            e.printStackTrace();
            return false;
        }
    }
}
