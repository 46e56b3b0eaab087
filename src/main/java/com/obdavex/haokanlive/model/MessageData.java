/*
 * Payload fields for a Message; which ones apply depends on the message type.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

public class MessageData implements Serializable {
    //0:普通
    public String text;
    //1:礼物
    public String uid;
    //2:关注
    //3:奖品
    public String link_url;
    public String vid;
}
