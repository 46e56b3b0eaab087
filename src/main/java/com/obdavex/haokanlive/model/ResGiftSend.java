/*
 * Serializable holder for a list of sent gifts, with no parsing of its own.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.List;

public class ResGiftSend implements Serializable {
    public List<GiftSend> gift_list;
}
