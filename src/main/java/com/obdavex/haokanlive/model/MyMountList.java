package com.obdavex.haokanlive.model;

import java.util.List;

/**
 * The cars the user owns, parsed by Gson from the "data" of the my-cars request.
 */
public class MyMountList {

    private List<MyCarListBean> myCarList;

    public List<MyCarListBean> getMyCarList() {
        return myCarList;
    }

    public void setMyCarList(List<MyCarListBean> myCarList) {
        this.myCarList = myCarList;
    }

    /**
     * One owned car. user_car_id identifies the ownership record; isShow "1" marks the car shown
     * on entering a room; remainTime is the remaining time in seconds.
     */
    public static class MyCarListBean {
        private String carid;
        private String user_car_id;
        private String title;
        private String icon;
        private String price_day;
        private String price_week;
        private String price_month;
        private String remainTime;
        private String isShow;

        public String getCarid() {
            return carid;
        }

        public void setCarid(String carid) {
            this.carid = carid;
        }

        public String getUser_car_id() {
            return user_car_id;
        }

        public void setUser_car_id(String user_car_id) {
            this.user_car_id = user_car_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getPrice_day() {
            return price_day;
        }

        public void setPrice_day(String price_day) {
            this.price_day = price_day;
        }

        public String getPrice_week() {
            return price_week;
        }

        public void setPrice_week(String price_week) {
            this.price_week = price_week;
        }

        public String getPrice_month() {
            return price_month;
        }

        public void setPrice_month(String price_month) {
            this.price_month = price_month;
        }

        public String getRemainTime() {
            return remainTime;
        }

        public void setRemainTime(String remainTime) {
            this.remainTime = remainTime;
        }

        public String getIsShow() {
            return isShow;
        }

        public void setIsShow(String isShow) {
            this.isShow = isShow;
        }
    }
}
