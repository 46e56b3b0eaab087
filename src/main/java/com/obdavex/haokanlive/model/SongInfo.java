/*
 * Parses a song sheet from the response's "data" object: sheet id, name and cover as text, and one
 * ResSongInfo per "video_list" element. With a non-null jObj, resSongInfos is always a list, empty
 * when the array is missing or has no elements; id is not set here. A null jObj leaves every field
 * at its default.
 */
package com.obdavex.haokanlive.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongInfo {

    public String sheet_id;
    public String sheet_name;
    public int id;
    public String sheet_cover;
    public List<ResSongInfo> resSongInfos;

    public SongInfo(JSONObject jObj) {
        if (jObj != null) {
            // With a non-null jObj, its "data" object must exist, since it is dereferenced
            // directly.
            JSONObject jData = jObj.optJSONObject("data");
            this.sheet_id = jData.optString("sheet_id");
            this.sheet_name = jData.optString("sheet_name");
            this.sheet_cover = jData.optString("sheet_cover");

            JSONArray jArray = jData.optJSONArray("video_list");

            this.resSongInfos = new ArrayList<ResSongInfo>();

            if (jArray == null || jArray.length() == 0)
                return;

            int len = jArray.length();

            for (int index = 0; index < len; index++) {
                JSONObject jMapList = jArray.optJSONObject(index);
                ResSongInfo mResQuestion = new ResSongInfo(jMapList);
                resSongInfos.add(mResQuestion);
            }
        }

    }
}
