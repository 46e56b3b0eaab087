/*
 * Supplies chat list rows from a list of ChatMessage items. A row is inflated from the
 * constructor's layout resource only when no recycled view is offered, and its child views are
 * looked up once into a ViewHolder stored as the view's tag. Each item then fills that holder
 * itself through showMessage.
 */
package com.obdavex.haokanlive.im.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.im.model.ChatMessage;

import java.util.List;

public class MessageAdapter extends ArrayAdapter<ChatMessage> {

    private final String TAG = "ChatAdapter";
    private String text = "";
    private String draft = "";
    private View view;
    private ViewHolder holder;
    private int layoutRes;

    public MessageAdapter(Context context, int textViewResourceId, List<ChatMessage> objects) {
        super(context, textViewResourceId, objects);
        // Kept so that getView inflates the same layout the base adapter was given.
        layoutRes = textViewResourceId;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row already carries its ViewHolder as its tag, so the view lookups below run
        // only for a newly inflated row.
        if (convertView != null){
            view = convertView;
            holder = (ViewHolder) view.getTag();
        } else {
            // Inflated with no parent, so the root's layout parameters are not resolved against
            // the list.
            view = LayoutInflater.from(getContext()).inflate(layoutRes, null);
            holder = new ViewHolder();

            holder.leftMessage = (RelativeLayout) view.findViewById(R.id.leftMessage);
            holder.rightMessage = (RelativeLayout) view.findViewById(R.id.rightMessage);
            holder.leftPanel = (RelativeLayout) view.findViewById(R.id.leftPanel);
            holder.rightPanel = (RelativeLayout) view.findViewById(R.id.rightPanel);
            holder.sending = (ProgressBar) view.findViewById(R.id.sending);
            holder.sendError = (ImageView) view.findViewById(R.id.sendError);
            holder.sender = (TextView) view.findViewById(R.id.sender);
            holder.rightDesc = (TextView) view.findViewById(R.id.rightDesc);
            holder.systemMessage = (TextView) view.findViewById(R.id.systemMessage);
            holder.leftAvatar = (SimpleDraweeView) view.findViewById(R.id.leftAvatar);
            holder.rightAvatar = (SimpleDraweeView) view.findViewById(R.id.rightAvatar);

            view.setTag(holder);
        }

        // For a position at or past the item count, nothing is bound and the row is returned with
        // whatever it showed before.
        if (position < getCount()){
            getItem(position).showMessage(holder, getContext());
        }
        return view;
    }

    /**
     * Holds every sub-view a message row may use: both sides, send status, sender name, system
     * text and avatars. Which ones appear is left to the message.
     */
    public class ViewHolder{

        public RelativeLayout leftMessage;
        public RelativeLayout rightMessage;
        public RelativeLayout leftPanel;
        public RelativeLayout rightPanel;
        public ProgressBar sending;
        public ImageView sendError;
        public TextView sender;
        public TextView rightDesc;
        public TextView systemMessage;
        public SimpleDraweeView leftAvatar;
        public SimpleDraweeView rightAvatar;

    }

}
