package com.obdavex.haokanlive.model;

/**
 * One line of the room chat list. type is the message's cmdID (1001 gift, 6001 enter/chat, 1101
 * danmaku chat) or a local kind: 1 for the official warning line, 2 for system notices.
 */
public class ChatEntity {

    /**
     * These fields are public and also set directly; sendId and gender have no setters here.
     */
    public String sendId;
    public String gender;
    public int level;
    /**
     * Holds either a message cmdID or a local kind (1 or 2), as listed in the class comment.
     */
    public int type;

    private String senderName;
    private String content;

    public String getSendId() {
        return sendId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
