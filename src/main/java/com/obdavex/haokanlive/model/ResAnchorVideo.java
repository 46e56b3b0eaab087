package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.List;

/**
 * A host's replay videos, parsed by Gson from the "data" of the video list request.
 */
public class ResAnchorVideo implements Serializable {
    /**
     * Gson leaves this null when "video_list" is absent.
     */
    public List<AnchorVideo> video_list;
}
