package com.altemex.sdk.asr.value;

import java.util.Set;

public class AsrOfflineConst {

    private AsrOfflineConst() {
    }

    /**
     * JSGF grammar whose public rule &lt;wakeup&gt; takes any one of the words, e.g.
     * "#JSGF V1.0 utf-8 cn;\ngrammar wakeup;\npublic &lt;wakeup&gt; = ( 你好华仔 | 小华小华 );\n".
     */
    public static String getWakeJsgf(Set<String> words) {
        StringBuilder rule = new StringBuilder();
        for (String word : words) {
            rule.append(rule.length() == 0 ? "" : " | ").append(word);
        }
        return "#JSGF V1.0 utf-8 cn;\ngrammar wakeup;\npublic <wakeup> = ( " + rule + " );\n";
    }
}
