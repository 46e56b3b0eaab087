package com.obdavex.haokanlive.model;

/**
 * Server prize settings kept as raw strings with no number parsing.
 */
public class Prize {
    public String has_prize;//是否有奖品
    public String url;//链接
    public String inner;//是否是内链
    public String duration;//奖品弹出间隔时间
    public String prize_image_url;//奖品静态图
    public String interval;//奖品弹出时候，图片停留在中间的时长

}
