package com.obdavex.haokanlive.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * One object handles both success and error callbacks of a Volley request. Implementers name the
 * success callback onResponse or onSuccess, and the error callback onErrorResponse, onError or
 * onFailure; the defaults join those names to Volley's.
 */
public interface ApiCallback<T> extends Response.ErrorListener, Response.Listener<T> {

    default void onSuccess(T response) {
    }

    default void onError(VolleyError error) {
    }

    default void onFailure(VolleyError error) {
    }

    @Override
    default void onResponse(T response) {
        onSuccess(response);
    }

    @Override
    default void onErrorResponse(VolleyError error) {
        onError(error);
        onFailure(error);
    }
}
