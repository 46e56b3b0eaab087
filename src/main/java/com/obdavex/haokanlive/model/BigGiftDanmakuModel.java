/*
 * Carries the payload of a server-wide flying-screen gift broadcast: which gift, how many were
 * sent before and in this increment, its ticket value, and the sender's and anchor's identity and
 * avatar. Every field is a String, the counts, level and gender included, so any arithmetic or
 * comparison needs a parse first. The class does no parsing or checking of its own and is filled
 * and read only through the getter and setter pairs.
 */
package com.obdavex.haokanlive.model;

/**
 * 全服飞屏
 */

public class BigGiftDanmakuModel {
    //  该条消息的命令字id
    private String cmdID;
    //礼物id
    private String giftID;
    //礼物描述
    private String giftTitle;
    //该礼物历史赠送数量:"111" （1代表111个礼物）
    private String historyNum;
    //该礼物增长数量:"2" （1代表1个礼物）
    private String increaseNum;
    //该礼物的票数 "100" （10表示10个票数）
    private String giftValue;
    //用户赠送总点数(包含礼物)：500
    private String ticket;
    //用户等级：5
    private String level;
    //性别 0表示不可泄露,1表示男,2表示女
    private String gender;
    //用户uid：“1001”
    private String user_uid;
    //用户昵称：“WWW”
    private String user_nickname;
    //用户头像：“https:XXX/xxx/xxx”
    private String user_avatar;
    //主播uid：“1002”
    private String anchor_uid;
    //主播昵称:“WWW”
    private String anchor_nickname;
    //主播头像：“https:XXX/XXX/xxx”
    private String anchor_avatar;

    /**
     * The accessors below store and return values as given, with no validation or conversion, so a
     * null or non-numeric count set here comes back unchanged.
     */
    public String getCmdID() {
        return cmdID;
    }

    public void setCmdID(String cmdID) {
        this.cmdID = cmdID;
    }

    public String getGiftID() {
        return giftID;
    }

    public void setGiftID(String giftID) {
        this.giftID = giftID;
    }

    public String getGiftTitle() {
        return giftTitle;
    }

    public void setGiftTitle(String giftTitle) {
        this.giftTitle = giftTitle;
    }

    /**
     * historyNum and increaseNum are separate strings; any total shown to the user has to be
     * computed by the caller after parsing both.
     */
    public String getHistoryNum() {
        return historyNum;
    }

    public void setHistoryNum(String historyNum) {
        this.historyNum = historyNum;
    }

    public String getIncreaseNum() {
        return increaseNum;
    }

    public void setIncreaseNum(String increaseNum) {
        this.increaseNum = increaseNum;
    }

    public String getGiftValue() {
        return giftValue;
    }

    public void setGiftValue(String giftValue) {
        this.giftValue = giftValue;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Returns the raw gender code string; no mapping to a label happens here.
     */
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUser_uid() {
        return user_uid;
    }

    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getAnchor_uid() {
        return anchor_uid;
    }

    public void setAnchor_uid(String anchor_uid) {
        this.anchor_uid = anchor_uid;
    }

    public String getAnchor_nickname() {
        return anchor_nickname;
    }

    public void setAnchor_nickname(String anchor_nickname) {
        this.anchor_nickname = anchor_nickname;
    }

    public String getAnchor_avatar() {
        return anchor_avatar;
    }

    public void setAnchor_avatar(String anchor_avatar) {
        this.anchor_avatar = anchor_avatar;
    }
}
