/*
 * Holder for a message list; not Serializable and with no parsing of its own.
 */
package com.obdavex.haokanlive.model;

import java.util.ArrayList;

public class ResMessage {
    public ArrayList<Message> message_list;

    }
