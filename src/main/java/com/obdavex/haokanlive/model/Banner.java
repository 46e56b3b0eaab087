/*
 * Serializable banner entry with cover URL, type and nested DataBean details.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

public class Banner implements Serializable {
    public String cover_url;
    public String inner;
    public String type;
    public DataBean data;
    public int position;//在列表中的索引位置

    /**
     * Non-static inner class, so each DataBean keeps a reference to its Banner, which is
     * Serializable too.
     */
    public class DataBean implements Serializable {
        public String vid;
        public String video_url;
        public String topic;
        public String link_url;
    }
}
