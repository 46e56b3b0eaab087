/*
 * Holds an end-of-game message as raw string fields filled through setters. Two lists are derived
 * from it on demand: getGameBestList parses the game_best JSON text into GameBestUser objects, and
 * getBounsList splits the comma-separated bonus. Nothing is cached, so each call parses the
 * current field values again.
 */
package com.obdavex.haokanlive.model;

import com.obdavex.haokanlive.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GameEndModel {

    private String cmdID;
    private String gameID;
    private String gameCode;
    private String winner;
    private String bonus;

    private String game_best;

    public String getCmdID() {
        return cmdID;
    }

    public void setCmdID(String cmdID) {
        this.cmdID = cmdID;
    }

    public String getGameID() {
        return gameID;
    }

    public void setGameID(String gameID) {
        this.gameID = gameID;
    }

    public String getGameCode() {
        return gameCode;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public String getWinner() {
        return winner;
    }

    public void setWinner(String winner) {
        this.winner = winner;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getGame_best() {
        return game_best;
    }

    public void setGame_best(String game_best) {
        this.game_best = game_best;
    }

    /**
     * Returns an empty list when game_best is null. On a JSONException from malformed text it
     * prints the error and returns the users built so far. The nickname is read from the
     * "nickName" key, and any key missing from an element is stored as an empty string.
     */
    public List<GameEndEntity.GameBestUser> getGameBestList() {
        List<GameEndEntity.GameBestUser> list = new ArrayList<>();
        if (game_best == null) {
            return list;
        }
        try {
            JSONArray jsonArray = new JSONArray(game_best);
            for (int i = 0; i < jsonArray.length(); i++) {
                GameEndEntity.GameBestUser user = new GameEndEntity.GameBestUser();
                user.setUid(jsonArray.optJSONObject(i).optString("uid"));
                user.setNickName(jsonArray.optJSONObject(i).optString("nickName"));
                user.setAvatar(jsonArray.optJSONObject(i).optString("avatar"));
                user.setBonus(jsonArray.optJSONObject(i).optString("bonus"));
                list.add(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns null, not an empty list, when StringUtils.isEmpty reports bonus empty, so callers
     * must check for null. Otherwise "100,,50" yields ["100", "", "50"], while split drops any
     * trailing empty items.
     */
    public ArrayList<String> getBounsList (){
        if(StringUtils.isEmpty(bonus)){
            return null;
        }

        ArrayList<String> list = new ArrayList<>();

        String[] split = bonus.split(",");
        for (int i = 0; i < split.length; i++) {
            list.add(split[i]);
        }

        return list;
    }

}
