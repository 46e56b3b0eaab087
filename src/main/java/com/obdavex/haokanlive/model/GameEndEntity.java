/*
 * Builds the end-of-round result from a JSON object. Comma-separated card, point and bonus strings
 * become lists, and game_best, a JSON array held as text, becomes a list of GameBestUser. All four
 * lists are created before the null check, so they are never null, even when the object is null or
 * a key is missing.
 */
package com.obdavex.haokanlive.model;

import com.obdavex.haokanlive.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameEndEntity implements Serializable {

    public String    gameID;
    public String    gameCode;
    public String    winner;
    public List<String> bonus;
    public List<String>       cards;
    public List<String>       points;
    public List<GameBestUser> mBestUserList;

    public GameEndEntity(JSONObject jsonObject) {
        cards = new ArrayList<>();
        points = new ArrayList<>();
        bonus = new ArrayList<>();
        mBestUserList = new ArrayList<>();

        if (jsonObject != null) {

            gameID = jsonObject.optString("gameID");
            gameCode = jsonObject.optString("gameCode");

            String strCards = jsonObject.optString("cards");

            // Splitting keeps empty middle items but drops trailing ones, and an empty or missing
            // value yields one empty element. Each card has '-' replaced by '_', so "3-1,4-2"
            // becomes ["3_1", "4_2"].
            String[] split = strCards.split(",");
            for (int i = 0; i < split.length; i++) {
                String card = split[i].replace("-", "_");
                cards.add(card);
            }

            // Points are split the same way but stored unchanged, so a missing key also leaves one
            // empty element here.
            String strPoints = jsonObject.optString("points");
            String[] splitCard = strPoints.split(",");
            for (int i = 0; i < splitCard.length; i++) {
                String cardPoint = splitCard[i];
                points.add(cardPoint);
            }
            winner = jsonObject.optString("winner");
            String strBonus = jsonObject.optString("bonus");
            String[] splitStr = strBonus.split(",");
            // Splitting an empty bonus string adds one empty element; the following check clears
            // the list whenever StringUtils.isEmpty reports the source empty.
            Collections.addAll(bonus, splitStr);
            if (StringUtils.isEmpty(strBonus)) {
                bonus.clear();
            }

            try {
                if (jsonObject.optString("game_best") != null
                        && !jsonObject.optString("game_best").isEmpty()) {
                    String game_bsetStr = jsonObject.optString("game_best");
                    // game_best arrives as JSON text, so it is parsed here. A malformed array, or
                    // an element that is not an object, throws JSONException. The catch only
                    // prints it, and the users added before the failure stay in the list.
                    JSONArray jsonArr = new JSONArray(game_bsetStr);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        GameEndEntity. GameBestUser user = new GameEndEntity. GameBestUser();
                        // Each element is turned back into text and parsed again as a JSONObject;
                        // the nickname comes from the lowercase "nickname" key.
                        JSONObject jsonObj = new JSONObject(jsonArr.get(i).toString());
                        user.setUid(jsonObj.optString("uid"));
                        user.setAvatar(jsonObj.optString("avatar"));
                        user. setBonus(jsonObj.optString("bonus"));
                        user.setNickName(jsonObj.optString("nickname"));

                        mBestUserList.add(user);
                    }
                }



            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns the entity's own list rather than a copy, so a caller that modifies it changes this
     * entity.
     */
    public List<GameBestUser> getBestUserList() {
        return mBestUserList;
    }

    /**
     * Plain holder for one game_best entry; its setters store values without any checks.
     */
    public static class GameBestUser {
        String nickName;
        String avatar;
        String bonus;
        String uid;

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getBonus() {
            return bonus;
        }

        public void setBonus(String bonus) {
            this.bonus = bonus;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
