package com.galveno.huazai.bean;

/**
 * Body of admin/work/message/getList: the openId whose works are listed, under the same key as
 * MessageIsReadRequestBody.
 */
public class MessageListRequestBody {
    private String openId;

    public MessageListRequestBody(String openId) {
        this.openId = openId;
    }
}
