/*
 * Plain serializable holder for a received gift's id, title, icon and amount, all kept as strings.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

public class GiftReceived implements Serializable {

    public String gift_id;
    public String title;
    public String icon;
    public String amount;

}
