/*
 * Serializable holder pairing a gift and a count with a user.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

public class RoomGift implements Serializable {
    public Gift gift;
    public int count;
    public User user;
}
