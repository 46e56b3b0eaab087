package com.obdavex.haokanlive.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 转盘抽奖结果，由 Gson 从 "data" 解析。id is the drawn prize; big_wheel lists the wheel's
 * sectors in display order, and the sector whose id equals id is the one won.
 */
public class DiskRewardModel {

    /**
     * Gson fills these fields by name, so each name must match its JSON key; renaming a field
     * breaks parsing. A missing int key leaves 0.
     */
    private int id;
    private String msg;
    private List<BigWheelBean> big_wheel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Never null, so callers can loop over it even when the key was missing.
     */
    public List<BigWheelBean> getBig_wheel() {
        // The new list is stored on the model, so what a caller adds to it stays on the model.
        if (big_wheel == null) {
            big_wheel = new ArrayList<>();
        }
        return big_wheel;
    }

    /**
     * One sector of the wheel. type 2 is a bonus whose amount is price; gift_id names the gift for
     * gift prizes.
     */
    public static class BigWheelBean {
        private int id;
        private int price;
        private int type;
        /**
         * It has no setter; Gson sets it directly by field name.
         */
        private int gift_id;
        private String icon;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getGift_id() {
            return gift_id;
        }

        /**
         * Image shown on the sector.
         */
        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
