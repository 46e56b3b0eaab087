/*
 * Serializable message whose kind is held in type and whose payload is a MessageData.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

public class Message implements Serializable {
    public String message_id;
    public String type;//普通，礼物，关注，奖品，其中0为普通，1为送礼物，2为关注，3为送奖品
    public String time;
    public String inner;
    public MessageData data;
    public int position;//判断当前悬浮窗在哪里 0:None 1:上 2:下

}
