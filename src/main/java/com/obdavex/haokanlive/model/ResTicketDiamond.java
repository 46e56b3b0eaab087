/*
 * Serializable holder for a rate, as text, and a list of ticket and diamond items.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.List;

public class ResTicketDiamond implements Serializable {
    public String rate;
    public List<TicketDiamond> item_list;
}
