package com.obdavex.haokanlive.model;

import com.obdavex.haokanlive.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Game-start message, parsed by Gson from the room message or filled from a GameStartEntity when
 * the running game is fetched. Times are kept as strings of seconds; voteValue is the
 * comma-separated bet totals per area.
 */
public class GameStartModel {

    /**
     * Gson fills these fields by name from the message keys, so renaming a field loses that value.
     */
    private String cmdID;
    private String gameID;
    private String gameCode;
    private String beginTime;
    private String endTime;
    private String serverTime;
    private String voteValue;

    /**
     * Not part of the message: set when the model describes a game already running on entry, so
     * the game view is rebuilt.
     */
    private transient boolean resume;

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

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getVoteValue() {
        return voteValue;
    }

    public void setVoteValue(String voteValue) {
        this.voteValue = voteValue;
    }

    /**
     * voteValue split on commas, e.g. "100,0,20" gives ["100","0","20"]; an empty value gives an
     * empty list.
     */
    public List<String> getVoteValueList() {
        return splitComma(voteValue);
    }

    public boolean isResume() {
        return resume;
    }

    public void setResume(boolean resume) {
        this.resume = resume;
    }

    /**
     * Shared with GoldFlowerEndModel. Each call builds a new list, so callers may change it
     * without touching voteValue.
     */
    static List<String> splitComma(String value) {
        List<String> list = new ArrayList<>();
        if (StringUtils.isEmpty(value)) {
            return list;
        }
        // Trailing empty entries are dropped and inner ones kept: "100,0," gives ["100","0"] and
        // "100,,20" gives ["100","","20"].
        String[] split = value.split(",");
        for (int i = 0; i < split.length; i++) {
            list.add(split[i]);
        }
        return list;
    }
}
