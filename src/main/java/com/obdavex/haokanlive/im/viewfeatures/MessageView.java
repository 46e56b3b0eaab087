/*
 * Holds the Status enum that tracks a message's send state.
 */
package com.obdavex.haokanlive.im.viewfeatures;

public interface MessageView {

    enum Status {
        NORMAL,//正常
        SENDING,//发送中
        ERROR//错误
    }

}
