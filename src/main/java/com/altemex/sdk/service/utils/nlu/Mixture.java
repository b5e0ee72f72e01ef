package com.altemex.sdk.service.utils.nlu;

/**
 * One understanding result as the service hands it to the handlers (JSON field names are the
 * Gson names below, including the spelling of asr_recongize). I is the intent type of the
 * namespace, R the type of its result data, which no handler reads.
 */
public class Mixture<I extends Intent, R extends Result> {

    private General general;
    private Semantic<I> semantic;
    // 识别出的原话
    private String asr_recongize;

    public General getGeneral() {
        return general;
    }

    public Semantic<I> getSemantic() {
        return semantic;
    }

    public String getAsr_recongize() {
        return asr_recongize;
    }
}
