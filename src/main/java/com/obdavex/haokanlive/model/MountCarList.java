package com.obdavex.haokanlive.model;

import java.util.List;

/**
 * The mount shop's cars, parsed by Gson from the "data" of the car list request.
 */
public class MountCarList {

    private List<CarListBean> carList;

    public List<CarListBean> getCarList() {
        return carList;
    }

    public void setCarList(List<CarListBean> carList) {
        this.carList = carList;
    }

    /**
     * One car. subtype "0" marks the luxury cars, listed first. remainTime is the user's remaining
     * ownership in seconds, "0" when not owned; prices are per day, week and month.
     */
    public static class CarListBean {
        private String carid;
        private String title;
        private String icon;
        private String price_day;
        private String price_week;
        private String price_month;
        private String remainTime;
        private String subtype;

        public String getCarid() {
            return carid;
        }

        public void setCarid(String carid) {
            this.carid = carid;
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

        public String getSubtype() {
            return subtype;
        }

        public void setSubtype(String subtype) {
            this.subtype = subtype;
        }
    }
}
