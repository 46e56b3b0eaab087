/*
 * Public string fields for an ad's cover URL, link URL and inner value.
 */
package com.obdavex.haokanlive.model;

/**
 * 广告
 */
public class AdInfo {
    public String cover_url;
    public String link_url;
    public String inner;
}
