/*
 * Feeds an adapter view with emoji images loaded as PNG files from the app's assets under emoji/,
 * named by each integer id, plus one trailing cell showing emoji/delete.png. Row views are
 * recycled through a holder kept in the view's tag. The list starts empty and is filled through
 * replaceData.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends BaseAdapter {

    private List<Integer> emojis = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public EmojiAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // The list is already empty here; emojis arrive only through replaceData.
        this.emojis.clear();
    }

    public void replaceData(List<Integer> emojis, boolean isReplace) {
        if (isReplace) {
            this.emojis.clear();
        }
        if (emojis != null) {
            this.emojis.addAll(emojis);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the emoji count for the trailing delete cell: 20 ids give 21 cells, and an
        // empty list still gives 1.
        return emojis.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for positions below the emoji count; the delete cell has no item behind it.
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiViewHolder emojiViewHolder = null;
        // A new view is inflated and its image view cached in a holder; a recycled view reuses the
        // holder from its tag.
        if (convertView == null) {
            emojiViewHolder = new EmojiViewHolder();
            convertView = inflater.inflate(R.layout.list_item_chat_emoji, parent, false);
            emojiViewHolder.emojiView = (SimpleDraweeView) convertView.findViewById(R.id.sdv_emoji);
            convertView.setTag(emojiViewHolder);
        } else {
            emojiViewHolder = (EmojiViewHolder) convertView.getTag();
        }

        InputStream stream = null;
        try {
            // Example: id 12 opens emoji/12.png; the position equal to the list size opens
            // emoji/delete.png.
            if (position < emojis.size()) {
                stream = context.getAssets().open(String.format("emoji/%d.png", emojis.get(position)));
            } else {
                stream = context.getAssets().open(String.format("emoji/%s.png", "delete"));
            }
            // The asset is decoded again on every getView call; no bitmap is kept between
            // bindings.
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            emojiViewHolder.emojiView.setImageBitmap(bitmap);
        } catch (IOException e) {
            // A missing or unreadable asset is only logged, and the view keeps whatever image it
            // showed before, if any.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream whether decoding succeeded or an exception
            // was thrown.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return convertView;
    }

    class EmojiViewHolder {
        private SimpleDraweeView emojiView;
    }
}
