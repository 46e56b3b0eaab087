/*
 * Serializable holder for one page of users plus the next page number.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.List;

public class ResUserSimpleInfo implements Serializable {
    public int next_page;
    public List<UserSimpleInfo> user_list;
}
