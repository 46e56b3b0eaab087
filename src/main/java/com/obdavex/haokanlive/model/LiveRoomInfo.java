/*
 * Serializable holder for a live room's running counters and display values, with a getter and
 * setter per field and no logic of its own. Numbers start at 0, formatTime at "" and backGroundId
 * at null.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

public class LiveRoomInfo implements Serializable {
    /**
     * A long, unlike the int counters below; no unit is applied or checked here.
     */
    private long admireTime = 0;//点赞时间间隔
    private int watchCount = 0;//围观数量
    /**
     * Kept apart from watchCount and inviteViewCount; nothing in this class links the three
     * counts.
     */
    private int memberCount = 0;
    private int thumbUp = 0;//点赞数量
    private int inviteViewCount = 0;//邀请围观数量
    private String backGroundId;// 背景id
    /**
     * Accessed through getmSecond and setmSecond. Nothing here derives formatTime from it, so both
     * must be set for them to agree.
     */
    private long mSecond = 0;//开播时间
    private String formatTime = "";//格式化的开播时间
    private int singlerIncomeTickets = 0;

    public long getAdmireTime() {
        return admireTime;
    }

    public void setAdmireTime(long admireTime) {
        this.admireTime = admireTime;
    }

    public int getWatchCount() {
        return watchCount;
    }

    public void setWatchCount(int watchCount) {
        this.watchCount = watchCount;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getThumbUp() {
        return thumbUp;
    }

    public void setThumbUp(int thumbUp) {
        this.thumbUp = thumbUp;
    }

    public int getInviteViewCount() {
        return inviteViewCount;
    }

    public void setInviteViewCount(int inviteViewCount) {
        this.inviteViewCount = inviteViewCount;
    }

    public String getBackGroundId() {
        return backGroundId;
    }

    public void setBackGroundId(String backGroundId) {
        this.backGroundId = backGroundId;
    }

    public long getmSecond() {
        return mSecond;
    }

    public void setmSecond(long mSecond) {
        this.mSecond = mSecond;
    }

    public String getFormatTime() {
        return formatTime;
    }

    public void setFormatTime(String formatTime) {
        this.formatTime = formatTime;
    }

    public int getSinglerIncomeTickets() {
        return singlerIncomeTickets;
    }

    public void setSinglerIncomeTickets(int singlerIncomeTickets) {
        this.singlerIncomeTickets = singlerIncomeTickets;
    }
}
