package com.obdavex.haokanlive.model;

/**
 * A room notice about a user, such as entering or leaving the room; msg is the notice text shown
 * after the user's name.
 */
public class RoomSystemMsg {

    /**
     * Public as well as behind the accessors; both reach the same field.
     */
    public User user;
    private String msg;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * The notice text only; the user's name is not part of it.
     */
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
