/*
 * Serializable holder for three string values: diamond, ticket and money.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

public class Profit implements Serializable {

    public String diamond;
    public String ticket;
    public String money;

}
