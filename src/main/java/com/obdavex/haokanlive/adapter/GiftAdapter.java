/*
 * Fills a gift picker in which each row shows a gift's icon, price, title and a marker for whether
 * the gift is a sequence gift. replaceGifts either appends a page or, with isFirst, replaces the
 * whole list, and then refreshes. While binding a row, getView also walks the gift's resource
 * image paths. Each path goes to GiftUtil.loadGiftImage against one off-screen SimpleDraweeView
 * held by the adapter. So those images are requested each time a row is bound, but they are never
 * shown in the row.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.Gift;
import com.obdavex.haokanlive.view.gift.GiftUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物适配器
 */
public class GiftAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Gift> gifts = new ArrayList<>();
    /**
     * Never added to any layout; it serves only as the target view for every resource image load
     * in loadImage, all of which share this one view.
     */
    private final SimpleDraweeView resourceImage;

    public GiftAdapter(Context context) {
        this.context = context;
        resourceImage = new SimpleDraweeView(this.context);
        inflater = LayoutInflater.from(context);
        gifts.clear();
    }

    /**
     * 重新刷新礼物列表
     */
    public void replaceGifts(List newGifts, boolean isFirst) {
        if (isFirst) {
            gifts.clear();
        }
        if (newGifts != null) {
            gifts.addAll(newGifts);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftHolder holder = null;
        // View recycling: a new row looks its child views up once and stores them in a GiftHolder
        // tag, and a reused row reads that holder back.
        if (convertView == null) {
            holder = new GiftHolder();
            convertView = inflater.inflate(R.layout.list_item_room_gift, parent, false);
            holder.giftIcon = (SimpleDraweeView) convertView.findViewById(R.id.sdv_gift_icon);
            holder.valueCountText = (TextView) convertView.findViewById(R.id.tv_value_number);
            holder.valueIcon = (ImageView) convertView.findViewById(R.id.iv_value_icon);
            holder.experienceText = (TextView) convertView.findViewById(R.id.tv_experience);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_type);
            convertView.setTag(holder);
        } else {
            holder = (GiftHolder) convertView.getTag();
        }
        Gift gift = (Gift) getItem(position);

        // Icons go through the small image cache, while resource images in loadImage use the
        // default cache.
        GiftUtil.loadGiftImage(holder.giftIcon, ApiClient.giftImageUrl(gift.icon), ImageRequest.CacheChoice.SMALL, gift.icon, true, context);
        Gift.GiftResource resource = gift.resource;
        if (resource != null) {
            // Runs on every bind, so scrolling back over a row requests its resource images again.
            loadResourceImages(resource);
        }
        // Appending "" turns the price into a string, so setText shows the number as text.
        holder.valueCountText.setText(gift.price + "");
        holder.experienceText.setText(gift.title);
        // Only GIFT_TYPE_CONTINUE gets the continue marker; any other is_sequence value gets the
        // normal one.
        if (gift.is_sequence == Gift.GIFT_TYPE_CONTINUE) {
            holder.typeIcon.setImageResource(R.drawable.bg_gift_item_type_continue);
        } else {
            holder.typeIcon.setImageResource(R.drawable.bg_gift_item_type_normal);
        }
        return convertView;
    }

    /**
     * Null single paths and null lists are skipped. Loads are requested in this order: aircraft,
     * ship, then each car, cloud and wave image in list order.
     */
    private void loadResourceImages(Gift.GiftResource resource) {
        String airCraft = resource.airCraft_image;
        String ship = resource.ship_image;
        List<String> cars = resource.car_images;
        List<String> clouds = resource.cloud_images;
        List<String> waves = resource.wave_images;

        if (airCraft != null) {
            loadImage(airCraft);
        }

        if (ship != null) {
            loadImage(ship);
        }

        if (cars != null) {
            for (int i = 0; i < cars.size(); i++) {
                loadImage(cars.get(i));
            }
        }

        if (clouds != null) {
            for (int i = 0; i < clouds.size(); i++) {
                loadImage(clouds.get(i));
            }
        }

        if (waves != null) {
            for (int i = 0; i < waves.size(); i++) {
                loadImage(waves.get(i));
            }
        }
    }

    private void loadImage(String imagePath){
        GiftUtil.loadGiftImage(resourceImage, ApiClient.giftImageUrl(imagePath), ImageRequest.CacheChoice.DEFAULT, imagePath, true, context);
    }


    class GiftHolder {
        private SimpleDraweeView giftIcon;
        private TextView valueCountText;
        private ImageView valueIcon;
        private TextView experienceText;
        private ImageView typeIcon;
    }
}
