/*
 * Plain serializable holder for a sender's position, uid, avatar, nickname and ticket, with ticket
 * kept as a string.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

public class GiftSend implements Serializable {

    public int    position;
    public String uid;
    public String avatar;
    public String nickname;
    public String ticket;

}
