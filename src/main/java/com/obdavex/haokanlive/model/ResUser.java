/*
 * Serializable holder for a list of users, with no parsing of its own.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.List;

public class ResUser implements Serializable
{
    public List<User> user_list;
}
