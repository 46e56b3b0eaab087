/*
 * Serializable holder for a send ranking that keeps only each entry's avatar, through the nested
 * AvatarUrl type.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.List;

public class ResTopSendRank implements Serializable {
    public List<AvatarUrl> send_ranking;

    public static class AvatarUrl implements Serializable{
        public String avatar;
    }
}
