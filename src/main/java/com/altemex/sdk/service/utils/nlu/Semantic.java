package com.altemex.sdk.service.utils.nlu;

/**
 * The "semantic" part of an understanding result; its intent has the type the namespace maps to
 * (see MixtureTypeMapper).
 */
public class Semantic<I extends Intent> {

    private I intent;

    public I getIntent() {
        return intent;
    }
}
