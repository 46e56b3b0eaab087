/*
 * Selectable game entry holding id, name, cover and a selection flag changed through setSelected.
 */
package com.obdavex.haokanlive.model;

import org.json.JSONObject;

public class GameChooseModel {
    public String gameId;
    public String name;
    public String coverUrl;
    private boolean isSelected;

    /**
     * Builds an entry from an id alone; name and coverUrl stay null.
     */
    public GameChooseModel(String gameId, boolean isSelected) {
        this.gameId = gameId;
        this.isSelected = isSelected;
    }

    public GameChooseModel(JSONObject json) {
        // The JSONObject must be non-null; there is no null check, so null throws
        // NullPointerException.
        this.gameId = json.optString("game_id");
        this.name = json.optString("name");
        this.coverUrl = json.optString("cover_url");
        this.isSelected = false;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
