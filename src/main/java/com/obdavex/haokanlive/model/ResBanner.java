/*
 * Serializable holder for the revolve_list of banners, with no parsing of its own.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.List;

public class ResBanner implements Serializable {
    public List<Banner> revolve_list;
}
