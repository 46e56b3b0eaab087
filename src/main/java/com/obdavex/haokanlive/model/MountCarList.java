package com.obdavex.haokanlive.model;

import java.util.List;

/**
 * The mount shop's cars, parsed by Gson from the "data" of the car list request.
 */
public class MountCarList {

    private List<CarListBean> carList;

    /**
     * Can return null: Gson leaves carList unset when the key is absent, and nothing here replaces
     * it.
     */
    public List<CarListBean> getCarList() {
        return carList;
    }

    /**
     * One car. subtype "0" marks the luxury cars, listed first. remainTime is the user's remaining
     * ownership in seconds, "0" when not owned; prices are per day, week and month.
     */
    public static class CarListBean {
        /**
         * No setters: only Gson fills these fields. MyMountList.MyCarListBean inherits them all.
         */
        private String carid;
        private String title;
        private String icon;
        private String price_day;
        private String price_week;
        private String price_month;
        /**
         * Seconds as text; "0" means the user does not own the car.
         */
        private String remainTime;
        /**
         * "0" marks the luxury cars, which are listed first.
         */
        private String subtype;

        public String getCarid() {
            return carid;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getPrice_day() {
            return price_day;
        }

        public String getPrice_week() {
            return price_week;
        }

        public String getPrice_month() {
            return price_month;
        }

        public String getRemainTime() {
            return remainTime;
        }

        public String getSubtype() {
            return subtype;
        }
    }
}
