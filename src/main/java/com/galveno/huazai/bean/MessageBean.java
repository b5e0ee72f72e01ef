package com.galveno.huazai.bean;

/**
 * One row of the message list: a work id, its text and time, and whether it has been read.
 */
public class MessageBean {
    private long id;
    private String content;
    private String time;
    private boolean isRead;

    /**
     * A null isRead (a work never marked) counts as unread.
     */
    public MessageBean(long id, String content, String time, Boolean isRead) {
        this.id = id;
        this.content = content;
        this.time = time;
        this.isRead = Boolean.TRUE.equals(isRead);
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }
}
