/*
 * Public string fields for one received chat message and its sender's details.
 */
package com.obdavex.haokanlive.model;

/**
 * 收到消息 转化类
 */
public class ChatTIMElem {
    public String uid;
    public String avatar;
    public String level;
    public String message;
    public String nickname;
}
