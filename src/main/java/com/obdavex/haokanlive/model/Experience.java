/*
 * Serializable level record: level, the span to the next level, and obtain, all strings.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

/**
 * 经验
 */
public class Experience implements Serializable {
    public String level;
    public String span;//等级升级区间
    public String obtain;
}
