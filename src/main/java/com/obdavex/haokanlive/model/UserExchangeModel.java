package com.obdavex.haokanlive.model;

import java.io.Serializable;

/**
 * A user's goods-exchange notice, queued by ExchangeGoodsView for its slide-in banner. The view
 * only queues these and reads no field yet, so the class carries no data.
 */
public class UserExchangeModel implements Serializable {
}
