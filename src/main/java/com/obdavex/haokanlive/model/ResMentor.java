/*
 * Builds the MentorInfo list from a JSON object, one entry per element of its "lists" array, in
 * array order; a null object or a missing array leaves the list empty.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mentor list, read from the "lists" array; lists is never null.
 */
public class ResMentor implements Serializable {
    public List<MentorInfo> lists = new ArrayList<>();

    public ResMentor(JSONObject jObj) {
        if (jObj != null) {
            JSONArray array = jObj.optJSONArray("lists");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject gives null for an element that is not an object, and
                    // MentorInfo receives that null.
                    lists.add(new MentorInfo(array.optJSONObject(i)));
                }
            }
        }
    }
}
