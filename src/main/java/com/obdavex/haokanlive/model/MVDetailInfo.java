/*
 * Plain field holder for detail values with no constructor logic; play_num is its only numeric
 * field.
 */
package com.obdavex.haokanlive.model;

public class MVDetailInfo {
    public String vid;
    public String uid;
    public String nickname;
    public String avatar;
    public String follow;
    public String cover;
    public String title;
    public String originate;
    public int play_num;
    public String mv_desc;
}
