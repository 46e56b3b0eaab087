/*
 * Serializable holder for a total ticket count, as text, and its contributing users.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.List;

public class ResTicketContributor implements Serializable {
    public String total_ticket;
    public List<TicketContributor> user_list;
}
