/*
 * Listener that receives the list of Work entries from a message-list result.
 */
package com.galveno.huazai.network.callback;

import com.galveno.huazai.bean.MessageListResult;

import java.util.List;

public interface MessageListCallback {
    void onMessageListCallback(List<MessageListResult.Work> works);
}
