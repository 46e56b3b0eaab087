/*
 * Serializable pairing of a Gift with the user's send count seq.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

public class ContinueGift implements Serializable {
	private static final long serialVersionUID = 1L;
	public Gift gift;
    public int seq;//用户送礼次数
}
