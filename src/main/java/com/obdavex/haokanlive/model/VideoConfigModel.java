/*
 * Holds a wheel trigger value and a nested list of float multiples, both null until set, through
 * plain getters and setters.
 */
package com.obdavex.haokanlive.model;

import java.util.List;

public class VideoConfigModel {

    private Integer wheel_trigger;
    private List<List<Float>> multiple;

    public Integer getWheel_trigger() {
        return wheel_trigger;
    }

    public void setWheel_trigger(Integer wheel_trigger) {
        this.wheel_trigger = wheel_trigger;
    }

    public List<List<Float>> getMultiple() {
        return multiple;
    }

    public void setMultiple(List<List<Float>> multiple) {
        this.multiple = multiple;
    }
}
