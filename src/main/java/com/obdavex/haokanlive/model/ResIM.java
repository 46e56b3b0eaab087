/*
 * Serializable holder for one message text together with a nickname and an avatar.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

public class ResIM implements Serializable {
    public String message;
    public String nickname;
    public String avatar;
}
