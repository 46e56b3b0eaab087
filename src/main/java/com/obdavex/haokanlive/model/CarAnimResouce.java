/*
 * Serializable vehicle animation resource: ids, icon, subtype and image lists.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 座驾资源
 */
public class CarAnimResouce implements Serializable {
    public String animation_id;
    public String carid;
    public String icon;
    /**
     * The two path lists start empty, while cloud_images starts null until assigned.
     */
    public List<String> car_res_path = new ArrayList<>();
    public List<String> car_images = new ArrayList<>();
    public List<String> cloud_images;//云组成播放的图片列表
    public String airCraft_image;//登机
    public String subtype;//动画类型
}
