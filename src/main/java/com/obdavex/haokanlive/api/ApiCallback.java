package com.obdavex.haokanlive.api;

import com.android.volley.Response;

/**
 * One object handles both success and error callbacks of a Volley request.
 */
public interface ApiCallback<T> extends Response.ErrorListener, Response.Listener<T> {
}
