package com.obdavex.haokanlive.model;

/**
 * End message of the shark game (game 6); it carries the common end fields of GameEndModel
 * (winner, bonus, game_best).
 */
public class SharkEndModel extends GameEndModel {
}
