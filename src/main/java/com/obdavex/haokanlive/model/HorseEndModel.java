/*
 * Holds an end-of-game message as raw string fields filled through setters, along with a separate
 * position string. The game_best users and the bonus items are derived on demand, and each call
 * parses the current field values again.
 */
package com.obdavex.haokanlive.model;

import com.obdavex.haokanlive.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HorseEndModel {

    private String cmdID;
    private String gameCode;
    private String gameID;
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

    /**
     * position is stored and returned exactly as set; no method here reads it.
     */
    private String position;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }


    public String getGame_best() {
        return game_best;
    }

    public void setGame_best(String game_best) {
        this.game_best = game_best;
    }

    /**
     * Parses game_best as a JSON array into GameBestUser objects, reading the nickname from the
     * lowercase "nickname" key. Each call builds a new list.
     */
    public List<GameEndEntity.GameBestUser> getGameBestList() {
        List<GameEndEntity.GameBestUser> list = new ArrayList<>();
        try {
            // A null game_best returns the empty list; a malformed one ends up in the catch and
            // returns the empty or partial list.
            if (game_best == null) {
                return list;
            }
            JSONArray jsonArray = new JSONArray(game_best);
            for (int i = 0; i < jsonArray.length(); i++) {
                GameEndEntity.GameBestUser user = new GameEndEntity.GameBestUser();
                // optJSONObject(i) is called once per field, and any key missing from an element
                // is stored as an empty string.
                user.setUid(jsonArray.optJSONObject(i).optString("uid"));
                user.setNickName(jsonArray.optJSONObject(i).optString("nickname"));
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
     * Returns null rather than an empty list when StringUtils.isEmpty reports bonus empty.
     * Otherwise it splits on commas, so "5,10" gives ["5", "10"]; empty middle items are kept and
     * trailing ones are dropped.
     */
    public ArrayList<String> getBounsList() {
        if (StringUtils.isEmpty(bonus)) {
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
