/*
 * Serializable holder for a list of topics, with no parsing of its own.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.List;

public class ResTopicInfo implements Serializable {
    public List<TopicInfo> topic_list;
}
