/*
 * Request body naming a user by openId, a work item by workId, and a read flag, all given to the
 * constructor.
 */
package com.galveno.huazai.bean;

import java.io.Serializable;

public class MessageIsReadRequestBody implements Serializable {
    private String openId;
    private String workId;

    /**
     * A primitive boolean, so unlike Work.isRead in MessageListResult it can never be null. Its
     * accessors are isRead and setRead.
     */
    private boolean isRead;

    public MessageIsReadRequestBody(String openId, String workId, boolean isRead) {
        this.openId = openId;
        this.workId = workId;
        this.isRead = isRead;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }
}
