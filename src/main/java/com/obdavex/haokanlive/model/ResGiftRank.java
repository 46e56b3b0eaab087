/*
 * Serializable holder for a total ticket count and ranked users; no parsing here.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.List;

public class ResGiftRank implements Serializable {
    public int total_ticket;
    public List<UserRank> user_list;
}
