/*
 * Serializable holder for three settings values, all kept as text.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

public class SettingInfo implements Serializable {
    public String security;
    public String haokan_id;
    public String message_switch;
}
