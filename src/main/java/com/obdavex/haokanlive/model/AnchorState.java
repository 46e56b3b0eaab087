/*
 * Public string fields for an anchor's current group, room, share URL and vid.
 */
package com.obdavex.haokanlive.model;

/**
 * 主播当前状态
 */
public class AnchorState {
    public String group_id;
    public String room_id;
    public String share_url;
    public String vid;
}
