/*
 * Holds the start of a game round read from JSON: the ids, the begin, end and server times as
 * longs, and the comma-separated cards and vote values split into lists. Both lists exist before
 * the null check, so neither is ever null, and a missing time reads as 0.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GameStartEntity implements Serializable {

    public String     gameID;
    public String     gameCode;
    public long       beginTime;
    public long       endTime;
    public long       serverTime;
    public List<String> cards;
    public List<String> voteValue;

    public GameStartEntity(JSONObject jsonObject) {
        cards = new ArrayList<>();
        voteValue = new ArrayList<>();
        if (jsonObject != null) {

            gameID = jsonObject.optString("gameID");
            gameCode = jsonObject.optString("gameCode");
            beginTime = jsonObject.optLong("beginTime");
            serverTime = jsonObject.optLong("serverTime");
            endTime = jsonObject.optLong("endTime");

            String strCards = jsonObject.optString("cards");
            // Each card has '-' turned into '_'. An empty or missing value yields a single empty
            // element, because split returns one item for an empty string.
            String[] split = strCards.split(",");
            for (int i = 0; i < split.length; i++) {
                String card = split[i].replace("-", "_");
                cards.add(card);
            }

            String strPoints = jsonObject.optString("voteValue");
            String[] points = strPoints.split(",");
            for (int i = 0; i < points.length; i++) {
                String point = points[i];
                voteValue.add(point);
            }
        }

    }

}
