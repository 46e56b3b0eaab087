/*
 * Holds a nested list of floats; the setter keeps the caller's list itself, not a copy.
 */
package com.obdavex.haokanlive.model;

import java.util.List;

public class GameMultipleModel {


    private List<List<Float>> multiple;

    public List<List<Float>> getMultiple() {
        return multiple;
    }

    public void setMultiple(List<List<Float>> multiple) {
        this.multiple = multiple;
    }
}
