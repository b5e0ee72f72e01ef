package com.altemex.nlu;

import com.altemex.sdk.utils.SdkLogMgr;

/**
 * Multi-round dialogue of the cloud understanding (NLU): the understanding side keeps the context
 * of the running dialogue from one request to the next until the app leaves it.
 */
public class NluUtils {
    private static volatile boolean exitRequested = false;

    private NluUtils() {
    }

    /**
     * Leaves the running dialogue: the next understanding request starts without its context.
     */
    public static void exitMultiRoundDialogue() {
        SdkLogMgr.d("NluUtils", "exitMultiRoundDialogue");
        exitRequested = true;
    }

    /**
     * For the understanding side, once per request: true when the dialogue context must be
     * dropped before answering; the request is then taken as handled.
     */
    public static synchronized boolean takeExitRequest() {
        boolean requested = exitRequested;
        exitRequested = false;
        return requested;
    }
}
