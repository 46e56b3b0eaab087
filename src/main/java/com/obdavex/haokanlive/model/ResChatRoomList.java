/*
 * Keeps a chat room's member count and user list, parsed from JSON and then kept current as users
 * join or leave. insertData adds a user only when no listed user has the same uid and then
 * re-sorts by expenditure_diamond from highest to lowest; removeData drops users by uid without
 * re-sorting. The comparator is a static nested Serializable class because it is held in a
 * non-transient field, so serializing this object needs it to be serializable.
 */
package com.obdavex.haokanlive.model;

import com.obdavex.haokanlive.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResChatRoomList implements Serializable {
    private final String TAG = ResChatRoomList.class.getSimpleName();

    public String member_num;
    public List<UserRank> user_list=new ArrayList<UserRank>();
    private SortByLevel mSortByLevel = new SortByLevel();

    private static class SortByLevel implements Comparator<UserRank>, Serializable {

        @Override
        public int compare(UserRank lhs, UserRank rhs) {
            // Reverses natural order: the larger expenditure_diamond sorts first, so 500 and 200
            // end up as 500, 200. Equal values return 0 and, as Collections.sort is stable, keep
            // their prior order.
            if (lhs.expenditure_diamond < rhs.expenditure_diamond) {
                return 1;
            } else if (lhs.expenditure_diamond > rhs.expenditure_diamond) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public ResChatRoomList(JSONObject jObj) {
        member_num=jObj.optString("member_num");

        // "user_list" may be absent; the list is then left empty.
        JSONArray array = jObj.optJSONArray("user_list");
        user_list = new ArrayList<>();

        for (int i = 0; array != null && i < array.length(); i++) {
            UserRank chatRoom = new UserRank(array.optJSONObject(i));
            user_list.add(chatRoom);
        }
    }

    public void insertData(UserRank userRank) {
        for (int i=0;i<user_list.size();i++){
            // The incoming uid must be non-null, since equals is called on it.
            if (userRank.uid.equals(user_list.get(i).uid)) {
                return;
            }
        }
        user_list.add(userRank);
        sortByLevel();
    }

    public void removeData(String uid) {
        for (int i=0;i<user_list.size();i++) {
            UserRank rank=user_list.get(i);
            if (uid.equals(rank.uid)) {
                user_list.remove(i);
            }
        }
    }

    public synchronized void sortByLevel() {
        for (int i = 0; i < user_list.size(); i++) {
            Logger.log(TAG, user_list.get(i).nickname + ":::" + user_list.get(i).expenditure_diamond);
        }

        Collections.sort(user_list,mSortByLevel);

        for (int i = 0; i < user_list.size(); i++) {
            Logger.log(TAG, user_list.get(i).nickname + ":::" + user_list.get(i).expenditure_diamond);
        }
    }
}
