package com.obdavex.haokanlive.model;

import java.io.Serializable;

/**
 * Record of one share, reported back to the server once the share succeeds (the /user/share
 * request): who shared (from_uid), whose room or content it was (to_uid), the shared video, room
 * or sheet id (vid) and the channel ("weibo", "qq", "qzone", "wx", "wx_timeline").
 */
public class ValidShareMessage implements Serializable {

    public String from_uid;
    public String to_uid;
    public String vid;
    /**
     * One of the listed channel strings, sent to the server unchanged.
     */
    public String channel;

    /**
     * Values are stored as given; nulls are accepted and reported as they are.
     */
    public ValidShareMessage(String from_uid, String to_uid, String vid, String channel) {
        this.from_uid = from_uid;
        this.to_uid = to_uid;
        this.vid = vid;
        this.channel = channel;
    }

    public String getFrom_uid() {
        return from_uid;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public String getVid() {
        return vid;
    }

    public String getChannel() {
        return channel;
    }
}
