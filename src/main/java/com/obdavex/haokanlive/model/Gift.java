/*
 * Describes one gift read from JSON: ids, title, icon, prices, score, is_sequence, animation_id,
 * and a GiftResource holding images and a zip. The JSON constructor fills each resource image list
 * from array text, each in its own try block, so one malformed list does not stop the others. A
 * copy constructor duplicates a gift's fields, and the no-argument constructor keeps only the
 * field defaults.
 */
package com.obdavex.haokanlive.model;

import com.obdavex.haokanlive.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gift implements Serializable {

    public static final int GIFT_ANIM_TYPE_NORMAL = 0;
    public static final int GIFT_ANIM_TYPE_PLANE  = 1;
    public static final int GIFT_ANIM_TYPE_SHIP   = 2;
    public static final int GIFT_ANIM_TYPE_CAR    = 3;
    public static final int GIFT_ANIM_TYPE_JSON   = 4;

    public static final int GIFT_TYPE_CONTINUE = 1;
    /**
     * A fixed serialVersionUID keeps earlier serialized gifts readable as long as field changes
     * stay compatible with Java serialization.
     */
    private static final long serialVersionUID = 1;

    public String version;
    public String gift_id;
    public String title;
    public String icon;

    public int price;
    public int win_price;

    public String score;
    public int    exp;
    public int    is_sequence;
    public int    animation_id;
    /**
     * Initialized here, so resource is never null, even when the JSON lacks a "resource" object or
     * the no-argument constructor is used.
     */
    public GiftResource resource = new GiftResource();

    public int ticket;
    /**
     * history_num starts at 0 and increase_num at 1 before any constructor body runs. The JSON
     * constructor reads neither of them, nor exp or ticket.
     */
    public int history_num = 0;
    public int increase_num = 1;

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing Gift and is
     * serialized together with it.
     */
    public class GiftResource implements Serializable {
        public String ship_image;
        public String airCraft_image;
        public String zip;
        public String zip_name;
        public List<String> wave_images  = new ArrayList<>();
        public List<String> car_images   = new ArrayList<>();
        public List<String> cloud_images = new ArrayList<>();
    }

    public Gift(JSONObject jsonObject) {
        if (jsonObject != null) {
            version = jsonObject.optString("version");
            gift_id = jsonObject.optString("gift_id");
            title = jsonObject.optString("title");
            icon = jsonObject.optString("icon");

            price = jsonObject.optInt("price");
            win_price = jsonObject.optInt("win_price");

            score = jsonObject.optString("score");
            is_sequence = jsonObject.optInt("is_sequence");
            animation_id = jsonObject.optInt("animation_id");

            JSONObject resObj = jsonObject.optJSONObject("resource");
            if (resObj != null) {
                GiftResource giftRes = new GiftResource();
                giftRes.ship_image = resObj.optString("ship_image");
                giftRes.airCraft_image = resObj.optString("airCraft_image");
                giftRes.zip = resObj.optString("zip");
                giftRes.zip_name = resObj.optString("zip_name");

                // Each image list is stored as JSON array text inside the resource object and is
                // parsed only when AppUtils.isValid accepts that text. On a JSONException, the
                // entries added so far stay and the error is only printed.
                String strWaveImgs = resObj.optString("wave_images");
                try {
                    if (AppUtils.isValid(strWaveImgs)) {
                        JSONArray jaWave = new JSONArray(strWaveImgs);
                        for (int i = 0; i < jaWave.length(); i++) {
                            giftRes.wave_images.add(jaWave.optString(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String strCarImgs = resObj.optString("car_images");
                try {
                    if (AppUtils.isValid(strCarImgs)) {
                        JSONArray jaCar = new JSONArray(strCarImgs);
                        for (int i = 0; i < jaCar.length(); i++) {
                            giftRes.car_images.add(jaCar.optString(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String strCloudImgs = resObj.optString("cloud_images");
                try {
                    if (AppUtils.isValid(strCloudImgs)) {
                        JSONArray jaCloud = new JSONArray(strCloudImgs);
                        for (int i = 0; i < jaCloud.length(); i++)
                            giftRes.cloud_images.add(jaCloud.optString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The parsed resource replaces the default only when "resource" is a JSON object;
                // otherwise the empty default remains.
                resource = giftRes;
            }
        }
    }

	public Gift(Gift gift) {
		super();
		this.version = gift.version;
		this.gift_id = gift.gift_id;
		this.title = gift.title;
		this.icon = gift.icon;

		this.price = gift.price;
		this.win_price = gift.win_price;

		this.score = gift.score;
		this.is_sequence = gift.is_sequence;
		this.animation_id = gift.animation_id;
		// Only the reference is copied, so the copy and its source share one GiftResource and its
		// lists.
		this.resource = gift.resource;

		this.exp = gift.exp;
		this.history_num = gift.history_num;
		this.increase_num = gift.increase_num;
	}

    public Gift() {
        super();
    }

}
