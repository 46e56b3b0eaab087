/*
 * Serializable record for a local media item: id, path, size, duration with its text form, a
 * selection flag and music tags such as album, singer and artist.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

public class MediaEntity implements Serializable{
    private static final long serialVersionUID = 1L;
    public int id;
    public char state = 0;
    public boolean selected = false;
    public String display_name;
    public int duration;
    public String durationStr;//分钟：秒钟
    public String path;
    public long size;
    //专辑名称
    public String albums;
    //歌手名称
    public String singer;
    //标题
    public String title;
    //歌手
    public String artist;
    
}
