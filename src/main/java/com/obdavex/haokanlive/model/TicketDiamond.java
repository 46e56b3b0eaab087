/*
 * Serializable holder for a diamond value and a ticket value, both kept as text.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

public class TicketDiamond implements Serializable {
    public String diamond;
    public String ticket;
}
