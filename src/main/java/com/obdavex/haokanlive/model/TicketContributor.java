/*
 * Serializable holder for one ticket contributor's profile, with ticket and level kept as text and
 * position as an int.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

public class TicketContributor implements Serializable {
    public String auth;
    public String avatar;
    public String level;
    public String nickname;
    public int position;
    public String sex;
    public String ticket;
    public String uid;
}
