/*
 * Serializable holder for a list of received gifts, with no parsing of its own.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.List;

public class ResGiftReceived implements Serializable {
    public List<GiftReceived> gift_list;
}
