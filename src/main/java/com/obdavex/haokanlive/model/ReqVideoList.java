/*
 * Parses one page of a video list: next_page falls back to 1 when missing or non-numeric, and
 * video_list holds one HotVideo per array element, empty without the array. A null jObj leaves
 * next_page 0 and video_list null.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReqVideoList implements Serializable {
    public int next_page;
    public List<HotVideo> video_list;

    public ReqVideoList(JSONObject jObj)
    {
        if (jObj!=null)
        {
            next_page=jObj.optInt("next_page",1);
            JSONArray jArray = jObj.optJSONArray("video_list");
            video_list=new ArrayList<>();
            if (jArray!=null)
            {
                for (int i = 0; i < jArray.length(); i++) {
                    HotVideo hotVideo=new HotVideo(jArray.optJSONObject(i));
                    video_list.add(hotVideo);
                }
            }

        }
    }
}
