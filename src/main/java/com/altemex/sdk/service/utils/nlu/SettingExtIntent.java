package com.altemex.sdk.service.utils.nlu;

import java.util.List;

/**
 * Intent of the setting namespaces: the list of operations one utterance asks for.
 */
public class SettingExtIntent implements Intent {

    private List<SettingIntent> operations;

    public List<SettingIntent> getOperations() {
        return operations;
    }
}
