package com.obdavex.haokanlive.model;

import java.util.List;

/**
 * End message of the gold-flower game (game 5). Besides the common end fields, cards lists the
 * nine cards, three per group in group order, and points the three groups' hand types.
 */
public class GoldFlowerEndModel extends GameEndModel {

    /**
     * Nine entries are expected: entries 0 to 2 are the first group, 3 to 5 the second, 6 to 8 the
     * third.
     */
    private String cards;
    private String points;

    public String getCards() {
        return cards;
    }

    public void setCards(String cards) {
        this.cards = cards;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    /**
     * cards split on commas; empty when there are none.
     */
    public List<String> getCardsList() {
        // Uses GameStartModel's splitter, so trailing empty entries are dropped.
        return GameStartModel.splitComma(cards);
    }

    /**
     * points split on commas; empty when there are none.
     */
    public List<String> getPointsList() {
        // Entry i is the hand type of group i.
        return GameStartModel.splitComma(points);
    }
}
