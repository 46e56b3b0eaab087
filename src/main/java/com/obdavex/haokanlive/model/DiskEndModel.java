/*
 * Holds the end-of-game message for the number-wheel game: ids, winner, a comma-separated bonus
 * string and game_best, a JSON array string of top players. getGameBestList parses game_best into
 * GameEndEntity.GameBestUser entries and getBounsList splits bonus, each building a new list from
 * the current field values on every call.
 */
package com.obdavex.haokanlive.model;

import com.obdavex.haokanlive.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 转盘数字 • 结束
 */
public class DiskEndModel {
    //  该条消息的命令字id
    private String cmdID;
    //游戏id
    private String gameID;
    //游戏码
    private String gameCode;
    //中奖用户uid
    private String winner;
    //中奖点数列表，逗号分隔
    private String bonus;
    //本场游戏积分排名最好的玩家列表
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

    public List<GameEndEntity.GameBestUser> getGameBestList() {
        List<GameEndEntity.GameBestUser> list = new ArrayList<>();
        // Null is checked before the try, so no parse is attempted and the caller gets an empty,
        // mutable list.
        if (game_best == null) return list;

        try {

            JSONArray jsonArray = new JSONArray(game_best);
            for (int i = 0; i < jsonArray.length(); i++) {
                GameEndEntity.GameBestUser gameBestUser = new GameEndEntity.GameBestUser();
                gameBestUser.uid = jsonArray.optJSONObject(i).optString("uid");
                gameBestUser.nickName = jsonArray.optJSONObject(i).optString("nickName");
                gameBestUser.avatar = jsonArray.optJSONObject(i).optString("avatar");
                gameBestUser.bonus = jsonArray.optJSONObject(i).optString("bonus");
                list.add(gameBestUser);
            }

        } catch (JSONException e) {
            // A game_best that is not a JSON array string is logged, and the empty list is
            // returned.
            e.printStackTrace();
        }
        return list;
    }

    public ArrayList<String> getBounsList() {
        // Returns null, not an empty list, when StringUtils.isEmpty reports bonus empty.
        if (StringUtils.isEmpty(bonus)) return null;

        ArrayList<String> numList = new ArrayList<String>();
        // No trimming or number parsing: "1,3,8" gives the strings "1", "3", "8", and split drops
        // trailing empty pieces.
        String[] items = bonus.split(",");
        for (int i = 0; i < items.length; i++) {
            numList.add(items[i]);
        }
        return numList;
    }

}
