/*
 * Keeps push messages in one SQLite table on the device, one row per message id, behind a single
 * SQLiteOpenHelper for the process. insert writes a batch in one transaction, query rebuilds a
 * Message with its MessageData from every row, and delete removes a row by message id. Every
 * MessageDAO instance gets the same Helper, so they all read and write the same database file.
 */
package com.obdavex.haokanlive.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdavex.haokanlive.model.Message;
import com.obdavex.haokanlive.model.MessageData;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息存储
 *
 * The push messages fetched from the API, kept on the device so the message list shows them
 * without fetching them again. Messages are returned in the order they were first stored; a
 * message id already stored is not stored twice. Meant for background threads.
 */
public class MessageDAO {

    private static final String DATABASE_NAME = "push_message.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE = "push_message";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_MESSAGE_ID = "message_id";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_INNER = "is_inner";
    private static final String COLUMN_TEXT = "text";
    private static final String COLUMN_UID = "uid";
    private static final String COLUMN_LINK_URL = "link_url";
    private static final String COLUMN_VID = "vid";

    private static class Helper extends SQLiteOpenHelper {

        /**
         * Built from the application context, so holding it for the life of the process keeps no
         * Activity alive.
         */
        private static Helper instance;

        /**
         * Synchronized so two threads reaching it first at the same time cannot create two helpers
         * for the same file.
         */
        static synchronized Helper get(Context context) {
            if (instance == null) {
                instance = new Helper(context.getApplicationContext());
            }
            return instance;
        }

        private Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The UNIQUE message_id lets insert drop repeats, and the AUTOINCREMENT _id records
            // storing order, which query sorts on.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_MESSAGE_ID + " TEXT UNIQUE, "
                    + COLUMN_TYPE + " TEXT, "
                    + COLUMN_TIME + " TEXT, "
                    + COLUMN_INNER + " TEXT, "
                    + COLUMN_TEXT + " TEXT, "
                    + COLUMN_UID + " TEXT, "
                    + COLUMN_LINK_URL + " TEXT, "
                    + COLUMN_VID + " TEXT)");
        }

        /**
         * Empty, so a raised DATABASE_VERSION would open the existing table as it is.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private final Helper helper;

    public MessageDAO(Context context) {
        // One helper for the process, so tasks on several threads share one connection.
        helper = Helper.get(context);
    }

    /**
     * Every stored message, oldest stored first.
     */
    public List<Message> query() {
        List<Message> messages = new ArrayList<>();
        // Null columns select all of them; ordering by _id gives storing order, not message time.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null,
                COLUMN_ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                Message message = new Message();
                message.message_id = string(cursor, COLUMN_MESSAGE_ID);
                message.type = string(cursor, COLUMN_TYPE);
                message.time = string(cursor, COLUMN_TIME);
                message.inner = string(cursor, COLUMN_INNER);
                // Each row gets a new MessageData, so data is never null here even for a message
                // stored without it; its NULL columns read back as null.
                message.data = new MessageData();
                message.data.text = string(cursor, COLUMN_TEXT);
                message.data.uid = string(cursor, COLUMN_UID);
                message.data.link_url = string(cursor, COLUMN_LINK_URL);
                message.data.vid = string(cursor, COLUMN_VID);
                messages.add(message);
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    /**
     * Stores the messages, in list order, skipping any whose id is already stored.
     */
    public void insert(List<Message> messages) {
        // Nothing to store, so the database is not opened for writing.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction for the batch: the rows commit together, and if an insert throws,
        // endTransaction without setTransactionSuccessful rolls them all back.
        db.beginTransaction();
        try {
            for (Message message : messages) {
                if (message == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(COLUMN_MESSAGE_ID, message.message_id);
                values.put(COLUMN_TYPE, message.type);
                values.put(COLUMN_TIME, message.time);
                values.put(COLUMN_INNER, message.inner);
                // Without data the four data columns stay NULL in the row.
                if (message.data != null) {
                    values.put(COLUMN_TEXT, message.data.text);
                    values.put(COLUMN_UID, message.data.uid);
                    values.put(COLUMN_LINK_URL, message.data.link_url);
                    values.put(COLUMN_VID, message.data.vid);
                }
                // CONFLICT_IGNORE skips a row whose message_id is already stored, keeping the
                // older row and its place; within one list the first of two equal ids wins. SQLite
                // lets NULLs repeat in a UNIQUE column, so messages without an id are each stored.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the stored message with the message's id.
     */
    public void delete(Message message) {
        if (message == null || message.message_id == null) {
            return;
        }
        // Matches on message_id, not _id, so the row stored for that id is removed wherever it
        // sits in the order.
        helper.getWritableDatabase().delete(TABLE, COLUMN_MESSAGE_ID + " = ?", new String[]{message.message_id});
    }

    private static String string(Cursor cursor, String column) {
        // Looks the column up by name and throws IllegalArgumentException if the table lacks it; a
        // NULL value comes back as null.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
