package com.obdavex.haokanlive.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole response of the guard-types request, parsed by Gson: state ("0" on success) and the
 * purchasable guard durations in data.
 */
public class GuardTypeModel {

    /**
     * Compared as text, so success is the string "0", not a number.
     */
    private String state;
    private List<DataBean> data;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Never null; empty until a response has been parsed.
     */
    public List<DataBean> getData() {
        // The created list is stored, so later calls return the same instance.
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    /**
     * Passing null is allowed: the next getData replaces it with an empty list.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One guard duration: id is sent when buying, title labels the option, price is in diamonds.
     */
    public static class DataBean {
        /**
         * id is the value sent back when buying; title and price are for display only.
         */
        private String id;
        private String title;
        private String price;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
