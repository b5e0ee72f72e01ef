package com.altemex.sdk.asr.offline;

/**
 * Answer of the online wake-up check, e.g. {"ret":{"score":"86.5"}}.
 */
public class OnlineCheckResult {
    private Ret ret;

    public Ret getRet() {
        return ret;
    }

    public static class Ret {
        private String score;

        public String getScore() {
            return score;
        }
    }
}
