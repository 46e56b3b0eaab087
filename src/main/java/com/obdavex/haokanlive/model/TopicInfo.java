/*
 * Serializable holder for a topic and its living_count, both kept as text.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

public class TopicInfo implements Serializable {

    public String topic;
    public String living_count;
}
