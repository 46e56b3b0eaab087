/*
 * Builds a list of mount display maps from one of two server models. The MountCarList constructor
 * makes a shop list with two headed groups and may insert a placeholder map. The MyMountList
 * constructor makes a plain owned list carrying user_car_id and is_show. Every map is keyed by the
 * constants, and item_list stays null when the source list is empty.
 */
package com.obdavex.haokanlive.model;

import java.util.ArrayList;
import java.util.HashMap;

public class MountObject {

    public final static String STATE = "state";
    public final static String MSG = "msg";
    public final static String DATA = "data";
    public final static String ITEM_LIST = "item_list";
    public final static String ITEM_ID = "id";
    public final static String USER_CAR_ID = "user_car_id";
    public final static String ITEM_NAME = "name";
    public final static String ITEM_HASBUY = "mount_has_buy";
    public final static String PIC = "url";
    public final static String DAY_PRICE = "day_price";
    public final static String WEEK_PRICE = "week_price";
    public final static String MONTH_PRICE = "month_price";
    public final static String LEFT_TIME = "left_time";
    public final static String ITEM_CATEGORY = "category";
    public final static String ITEM_CATEGORY_VISIBLE = "category_visible";
    public final static String ITEM_LEFTTIME_VISIBLE = "left_time_visible";
    public final static String ITEM_IS_SHOW = "is_show";

    public String state;
    public String msg;
    public String data;
    public ArrayList<HashMap<String, Object>> item_list;

    /**
     * Expects every subtype "0" car to come before the others. The second heading and any
     * placeholder go at index itemHasStyleCount, so the groups line up only in that order.
     */
    public MountObject(MountCarList mountCarList) {
        if (mountCarList.getCarList()==null || mountCarList.getCarList().size() == 0) {
            return;
        }
        // 统计 subtype 为 "0" 的座驾数量，用于确定第二个分类的起始位置
        int itemHasStyleCount = 0;
        for (int i = 0; i < mountCarList.getCarList().size(); i++) {
            MountCarList.CarListBean bean = mountCarList.getCarList().get(i);
            // getSubtype must be non-null, since equals is called on it.
            if (bean.getSubtype().equals("0")) {
                // Has style
                itemHasStyleCount++;
            }
        }

        item_list = new ArrayList<>();
        for (int i = 0; i < mountCarList.getCarList().size(); i++) {
            MountCarList.CarListBean bean = mountCarList.getCarList().get(i);
            HashMap<String, Object> tempMap = new HashMap<String, Object>();
            tempMap.put(ITEM_ID, bean.getCarid());
            tempMap.put(ITEM_NAME, bean.getTitle());
            tempMap.put(PIC, bean.getIcon());
            tempMap.put(DAY_PRICE, bean.getPrice_day());
            tempMap.put(WEEK_PRICE, bean.getPrice_week());
            tempMap.put(MONTH_PRICE, bean.getPrice_month());
            // remainTime must be numeric text, or parseLong throws NumberFormatException out of
            // the constructor. The stored value is scaled by 1000, so "3600" gives "3600000".
            long leftTime = Long.parseLong(bean.getRemainTime());
            tempMap.put(LEFT_TIME, String.valueOf(leftTime*1000));
            // Every map starts with an empty heading and flag 1. The checks below switch the flag
            // to 0 on the item that opens a group.
            tempMap.put(ITEM_CATEGORY, "");
            tempMap.put(ITEM_CATEGORY_VISIBLE, 1);
            if (i == 0) {
                tempMap.put(ITEM_CATEGORY, "豪华座驾");
                tempMap.put(ITEM_CATEGORY_VISIBLE, 0);
            }
            // When no car has subtype "0", both checks match index 0, and this heading replaces
            // the first one.
            if (i == itemHasStyleCount) {
                tempMap.put(ITEM_CATEGORY, "魔幻座驾");
                tempMap.put(ITEM_CATEGORY_VISIBLE, 0);
            }
            // A nonzero remaining time gives has-buy and left-time flags of 0; zero gives 1 for
            // both.
            if (leftTime != 0) {
                tempMap.put(ITEM_HASBUY, 0);
                tempMap.put(ITEM_LEFTTIME_VISIBLE, 0);
            } else {
                tempMap.put(ITEM_HASBUY, 1);
                tempMap.put(ITEM_LEFTTIME_VISIBLE, 1);
            }
            item_list.add(tempMap);
        }
        // 数量为奇数时插入一个 id 为 "-1" 的占位项
        if (itemHasStyleCount % 2 == 1) {
            // Shifts the maps from index itemHasStyleCount one place right by appending a copy of
            // the last map and copying backward, then puts the placeholder in the freed slot. With
            // maps A B C D E and a count of 3, the append gives A B C D E E, the loop copies D to
            // index 4 to give A B C D D E, and the set gives A B C P D E. If every car has subtype
            // "0", the loop does not run and the placeholder replaces the appended copy at the
            // end.
            item_list.add(item_list.get(item_list.size() - 1));
            for (int i = item_list.size() - 3; i >= itemHasStyleCount; i--) {
                item_list.set(i + 1, item_list.get(i));
            }
            HashMap<String, Object> tempMap = new HashMap<String, Object>();
            // The placeholder carries only the id: no name, prices, heading or flags.
            tempMap.put(ITEM_ID, "-1");
            item_list.set(itemHasStyleCount, tempMap);
        }
    }


    /**
     * A null model or a null or empty car list returns early and leaves item_list null. No
     * headings, flags or placeholder are added here.
     */
    public MountObject(MyMountList myMountList) {
        if (myMountList == null || myMountList.getMyCarList()==null || myMountList.getMyCarList().size() == 0) {
            return;
        }

        item_list = new ArrayList<>();
        for (int i = 0; i < myMountList.getMyCarList().size(); i++) {
            MyMountList.MyCarListBean carListBean = myMountList.getMyCarList().get(i);
            HashMap<String, Object> tempMap = new HashMap<>();
            tempMap.put(ITEM_ID, carListBean.getCarid());
            tempMap.put(ITEM_NAME, carListBean.getTitle());
            tempMap.put(PIC, carListBean.getIcon());
            tempMap.put(DAY_PRICE, carListBean.getPrice_day());
            tempMap.put(WEEK_PRICE, carListBean.getPrice_week());
            tempMap.put(MONTH_PRICE, carListBean.getPrice_month());

            // Parsed and scaled as in the shop list; non-numeric text throws
            // NumberFormatException.
            long leftTime = Long.parseLong(carListBean.getRemainTime());
            tempMap.put(LEFT_TIME, String.valueOf(leftTime*1000));
            tempMap.put(ITEM_IS_SHOW, carListBean.getIsShow());

            tempMap.put(USER_CAR_ID, carListBean.getUser_car_id());
            item_list.add(tempMap);
        }
    }
}
