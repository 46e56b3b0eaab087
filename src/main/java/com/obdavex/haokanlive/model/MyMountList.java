package com.obdavex.haokanlive.model;

import java.util.List;

/**
 * The cars the user owns, parsed by Gson from the "data" of the my-cars request.
 */
public class MyMountList {

    /**
     * Null when "myCarList" is absent.
     */
    private List<MyCarListBean> myCarList;

    public List<MyCarListBean> getMyCarList() {
        return myCarList;
    }

    /**
     * One owned car: a shop car with its ownership. user_car_id identifies the ownership record;
     * isShow "1" marks the car shown on entering a room; remainTime is the remaining time in
     * seconds.
     */
    public static class MyCarListBean extends MountCarList.CarListBean {
        /**
         * Gson also fills the inherited shop-car fields from the same object.
         */
        private String user_car_id;
        /**
         * Only "1" means shown; any other value means the car is not shown.
         */
        private String isShow;

        public String getUser_car_id() {
            return user_car_id;
        }

        public String getIsShow() {
            return isShow;
        }
    }
}
