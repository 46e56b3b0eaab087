/*
 * Serializable holder with one string field, account, for a balance.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

/**
 * 余额
 */
public class Balance implements Serializable {
    public String account;

}
