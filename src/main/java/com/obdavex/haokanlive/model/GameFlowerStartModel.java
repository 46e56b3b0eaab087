package com.obdavex.haokanlive.model;

import java.util.List;

/**
 * Start message of the gold-flower game (game 5). cards holds the first card of each of the three
 * groups, comma-separated; processTime is "a-b" where b is the countdown second at which those
 * cards are turned.
 */
public class GameFlowerStartModel extends GameStartModel {

    /**
     * Three groups give three entries when all are present, one per group in order.
     */
    private String cards;
    /**
     * Kept as the raw "a-b" text; nothing in this class parses it.
     */
    private String processTime;

    public String getCards() {
        return cards;
    }

    public void setCards(String cards) {
        this.cards = cards;
    }

    public String getProcessTime() {
        return processTime;
    }

    public void setProcessTime(String processTime) {
        this.processTime = processTime;
    }

    /**
     * cards split on commas; empty when there are none.
     */
    public List<String> getCardsList() {
        return splitComma(cards);
    }
}
