// Stand-in for the cloud understanding (NLU) that answers together with the recognition server
// (JniUscClient) when the session's NLU parameters (option 201) ask for it. Plain rules on the
// words pick the namespace and the intent fields the app's handlers read: settings (volume,
// brightness, mute, night mode, voice, exit, home, sleep) -> cn.gardario.setting, "打开/启动/进入/
// 运行 X" -> cn.gardario.appmgr APP_LAUNCH with the app name X, weather words ->
// cn.gardario.weather, "X用英语怎么说" -> a chat answer whose audio is a translate link reading X in
// English, "唱/讲/播放 X" -> a chat answer whose audio is X on the cloud's audio path (setting
// altemex.csc.url), anything else -> cn.gardario.chat answering with the words it heard, in the
// encyclopedia style "baike" when they ask what or why something is.
package cn.gardario.asr;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NluStandIn {
    private static final Pattern NUMBER = Pattern.compile("\\d+");
    private static final Pattern LAUNCH = Pattern.compile("(打开|启动|进入|运行)(.+)");
    private static final Pattern TRANSLATE = Pattern.compile("(.+)用(英语|英文)怎么说");
    private static final Pattern PLAY = Pattern.compile("(唱|讲|播放)(一首|一个)?(.+)");

    private NluStandIn() {
    }

    /**
     * A formal packet {"asr_recongize": text} with the understanding of its text added; other
     * packets, and all when the NLU parameters do not ask for understanding (no filterName), as
     * they are.
     */
    public static String understand(String status, String packet, String nluParams) {
        if (!"formal".equals(status) || nluParams == null || !nluParams.contains("filterName=")) {
            return packet;
        }
        try {
            JSONObject json = new JSONObject(packet);
            String said = json.getString("asr_recongize");
            String words = said.replaceAll("[\\s，。！？,.!?]", "");
            JSONObject setting = setting(words);
            Matcher launch = LAUNCH.matcher(words);
            Matcher translate = TRANSLATE.matcher(words);
            Matcher play = PLAY.matcher(words);
            JSONObject general = new JSONObject();
            JSONObject intent = new JSONObject();
            if (setting != null) {
                put(json, "cn.gardario.setting", "SETTING_EXEC");
                intent.put("operations", new JSONArray().put(setting));
            } else if (launch.find()) {
                put(json, "cn.gardario.appmgr", "APP_LAUNCH");
                intent.put("name", launch.group(2));
            } else if (words.contains("天气") || words.contains("下雨") || words.contains("气温")) {
                put(json, "cn.gardario.weather", "FORECAST");
            } else if (translate.find()) {
                put(json, "cn.gardario.chat", "ANSWER");
                general.put("audio", "https://fanyi.baidu.com/gettts?lan=en&text=" + encode(translate.group(1)));
            } else if (play.find()) {
                put(json, "cn.gardario.chat", "ANSWER");
                general.put("audio", System.getProperty("altemex.csc.url", "") + "/csc/audio/zh/" + encode(play.group(3)) + ".wav");
            } else {
                put(json, "cn.gardario.chat", "ANSWER");
                general.put("text", said);
                if (words.matches(".*(什么是|是什么|为什么).*")) {
                    general.put("style", "baike");
                }
            }
            json.put("text", said);
            json.put("general", general);
            json.put("semantic", new JSONObject().put("intent", intent));
            return json.toString();
        } catch (Exception e) {
            return packet;
        }
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static void put(JSONObject json, String service, String code) throws Exception {
        json.put("rc", 0);
        json.put("returnCode", 0);
        json.put("retTag", "nlu");
        json.put("service", service);
        json.put("history", service);
        json.put("code", code);
    }

    /**
     * One setting operation {operands, operator, value, datatype, deviceType}, or null.
     */
    private static JSONObject setting(String words) throws Exception {
        JSONObject op = new JSONObject();
        boolean off = words.contains("关闭") || words.contains("取消") || words.contains("退出");
        if (words.contains("夜间模式")) {
            return op.put("operands", "ATTR_MODE").put("operator", off ? "ACT_UNSET" : "ACT_SET")
                    .put("value", "MODE_NIGHT");
        } else if (words.contains("静音")) {
            return op.put("operands", "ATTR_MODE").put("operator", off ? "ACT_UNSET" : "ACT_SET")
                    .put("value", "MODE_MUTE");
        } else if (words.contains("退出")) {
            return op.put("operands", "OBJ_DIALOG").put("operator", "ACT_CLOSE");
        } else if (words.contains("首页") || words.contains("主页")) {
            return op.put("operands", "OBJ_HOME").put("operator", "ACT_OPEN");
        } else if (words.contains("关机") || words.contains("休眠") || words.contains("睡觉")) {
            return op.put("operator", "ACT_CLOSE").put("deviceType", "OBJ_DEVICE");
        } else if (words.contains("男声") || words.contains("女声")) {
            return op.put("operands", "ATTR_VOICE").put("operator", "ACT_SET")
                    .put("value", words.contains("男声") ? "VOICE_MALE" : "VOICE_FEMALE");
        }
        String rest;
        if (words.contains("声音") || words.contains("音量")) {
            op.put("operands", "ATTR_VOLUME");
            rest = words.replace("声音", "").replace("音量", "");
        } else if (words.contains("亮度") || words.contains("调亮") || words.contains("调暗")) {
            op.put("operands", "ATTR_BRIGHTNESS");
            rest = words.replace("亮度", "");
        } else {
            return null;
        }
        Matcher number = NUMBER.matcher(rest);
        if (number.find()) {
            return op.put("operator", "ACT_SET").put("datatype", "percent").put("value", number.group());
        } else if (rest.contains("最大") || rest.contains("最亮")) {
            return op.put("operator", "ACT_MAX");
        } else if (rest.contains("最小") || rest.contains("最暗")) {
            return op.put("operator", "ACT_MIN");
        } else if (rest.matches(".*[小低轻暗减].*")) {
            return op.put("operator", "ACT_DECREASE");
        } else if (rest.matches(".*[大高响亮加].*")) {
            return op.put("operator", "ACT_INCREASE");
        }
        return null;
    }
}
