/*
 * Lists an MV's comments in a RecyclerView, optionally preceded by a header row with the MV's
 * details. Calling setDetailInfo with a non-null value adds the header at position 0 and shifts
 * every comment down by one; getItemCount, getItemViewType and getCommenceAt all account for that
 * shift. The first comment row also carries the section heading, with the count and average stars
 * passed to loadCommence. The last comment row shows a footer. Header and footer clicks are
 * forwarded to an optional CommenceListener.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.MVCommencement;
import com.obdavex.haokanlive.model.MVDetailInfo;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.StarRateBar;

import java.util.ArrayList;
import java.util.List;

public class MvCommenceAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<MVCommencement> commenceList = new ArrayList<>();
    private MVDetailInfo detailInfo;
    private int averageStar;
    private String commentCount;
    private CommenceListener listener;

    public MvCommenceAdapter(Context context, List<MVCommencement> commenceList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.commenceList.clear();
        // A null initial list gives an adapter with no comment rows.
        if (commenceList != null) {
            this.commenceList.addAll(commenceList);
        }
    }

    /**
     * Unlike the constructor, this does not check for null, so commenceList must be non-null. The
     * average and count always replace the previous values, even when a page is appended.
     */
    public void loadCommence(List<MVCommencement> commenceList, boolean isRefresh, int averageStar, String commentCount) {
        if (isRefresh) {
            this.commenceList.clear();
            this.commenceList.addAll(commenceList);
        } else {
            this.commenceList.addAll(commenceList);
        }
        this.averageStar = averageStar;
        this.commentCount = commentCount;
        notifyDataSetChanged();
    }

    public void addCommence(MVCommencement commence) {
        // New comments go to the front, so the newest one sits right under the header. It takes
        // the section heading on the next bind.
        commenceList.add(0, commence);
        notifyDataSetChanged();
    }

    /**
     * Passing null removes the header row again and moves every comment back up one position.
     */
    public void setDetailInfo(MVDetailInfo detailInfo) {
        this.detailInfo = detailInfo;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types other than 1 and 2 leave holder null. getItemViewType only ever returns those
        // two.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.layout_mv_commence, parent, false);
            holder = new CommenceViewHolder(itemView);
        } else if (viewType == 2) {
            View itemView = inflater.inflate(R.layout.layout_mv_commence_head, parent, false);
            holder = new MvHeadViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MvHeadViewHolder) {
            MvHeadViewHolder headHolder = (MvHeadViewHolder) holder;
            if (detailInfo == null) {
                return;
            }
            headHolder.title.setText(detailInfo.title);
            headHolder.playTimes.setText(detailInfo.play_num + "次");

            headHolder.avatar.setImageURI(detailInfo.avatar);
            headHolder.bandName.setText(detailInfo.nickname);
            // The click only hands over the uid and does not change the label here. The label
            // changes only when new detail info is bound.
            headHolder.concern.setText(getFollowText(detailInfo.follow));
            headHolder.concern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // detailInfo is the field read at click time, so a later setDetailInfo
                        // changes which uid is sent.
                        listener.onConcernClick(detailInfo.uid);
                    }
                }
            });

            headHolder.introduce.setText(detailInfo.mv_desc);
            headHolder.introMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onProfileClick(detailInfo.uid);
                    }
                }
            });

            headHolder.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShareClick();
                    }
                }
            });

            headHolder.addCollectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCollectClick(detailInfo);
                    }
                }
            });
        }
        if (holder instanceof CommenceViewHolder) {
            // With detail info set, getCommenceAt subtracts one for the header, so adapter
            // position 1 maps to commenceList[0].
            MVCommencement commence = getCommenceAt(position);
            CommenceViewHolder commenceHolder = (CommenceViewHolder) holder;
            // indexOf returns the index of the first equal element, so a comment equal to an
            // earlier one gets that earlier index.
            int index = commenceList.indexOf(commence);
            // Only the first comment shows the heading with commentCount and the average stars.
            // The else branch hides the heading again on recycled rows.
            if (index == 0) {
                commenceHolder.commentHeadLayout.setVisibility(View.VISIBLE);
                commenceHolder.commenceNumber.setText("社区评论(" + commentCount + ")");
                commenceHolder.averageStarBar.setFull(averageStar);
            } else {
                commenceHolder.commentHeadLayout.setVisibility(View.GONE);
            }
            // The last comment shows the footer. With a single comment, the heading and the footer
            // appear on the same row.
            if (index == commenceList.size() - 1) {
                commenceHolder.footLayout.setVisibility(View.VISIBLE);
                commenceHolder.footLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onFootClick();
                        }
                    }
                });
            } else {
                commenceHolder.footLayout.setVisibility(View.GONE);
            }

            commenceHolder.avatar.setImageURI(commence.avatar);
            commenceHolder.bandName.setText(commence.nickname);
            commenceHolder.timeText.setText(AppUtils.formatTime(commence.time));
            commenceHolder.commenceStarBar.setFull(commence.star);
            commenceHolder.commenceText.setText(commence.comment);
        }
    }

    /**
     * Maps a follow value of "0" to 已关注 (followed), and anything else, null included, to 关注
     * (follow).
     */
    private String getFollowText(String follow) {
        return "0".equals(follow) ? "已关注" : "关注";
    }

    @Override
    public int getItemCount() {
        // With detail info the count includes the header, so 5 comments give 6 rows.
        if (detailInfo == null) {
            return commenceList.size();
        } else {
            return commenceList.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is the header, which exists only at position 0 and only with detail info. Every
        // other row is type 1, a comment.
        if (detailInfo != null && position == 0) {
            return 2;
        }
        return 1;
    }

    /**
     * Converts an adapter position to a list index. Callers must pass a comment position, because
     * with detail info set, position 0 would give index -1.
     */
    private MVCommencement getCommenceAt(int index) {
        if (detailInfo != null) {
            return commenceList.get(index - 1);
        }
        return commenceList.get(index);
    }

    /**
     * onCollectClick gets the whole detail info, while the other header callbacks get only the uid
     * or nothing. onFootClick comes from the footer on the last comment row.
     */
    public interface CommenceListener {
        void onConcernClick(String uid);
        void onCollectClick(MVDetailInfo detailInfo);
        void onShareClick();
        void onProfileClick(String uid);
        void onFootClick();
    }

    public void setListener(CommenceListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the header row's views once per inflated row. Only some of them are written in
     * onBindViewHolder.
     */
    class MvHeadViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView playTimes;
        public ImageView addCollectIcon;
        public CheckBox likeCheckBox;
        public ImageView shareIcon;

        public SimpleDraweeView avatar;
        public ImageView vIcon;
        public TextView bandName;
        public TextView origin;
        public TextView concern;
        public TextView introduce;
        public RelativeLayout introMoreLayout;

        public MvHeadViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_mv_title);
            playTimes = (TextView) itemView.findViewById(R.id.tv_mv_play_times);
            addCollectIcon = (ImageView) itemView.findViewById(R.id.iv_add_collect);
            likeCheckBox = (CheckBox) itemView.findViewById(R.id.cb_like_mv);
            shareIcon = (ImageView) itemView.findViewById(R.id.iv_share_other);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
            vIcon = (ImageView) itemView.findViewById(R.id.iv_v);
            bandName = (TextView) itemView.findViewById(R.id.tv_band_name);
            origin = (TextView) itemView.findViewById(R.id.tv_origin);
            concern = (TextView) itemView.findViewById(R.id.tv_concern);
            introduce = (TextView) itemView.findViewById(R.id.tv_introduce);
            introMoreLayout = (RelativeLayout) itemView.findViewById(R.id.rl_introduce_more);
        }
    }

    /**
     * A comment row carries its own heading and footer layouts. onBindViewHolder shows or hides
     * them according to the comment's index in the list.
     */
    class CommenceViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout commentHeadLayout;
        public RelativeLayout footLayout;
        public TextView commenceNumber;
        public TextView scoreText;
        public StarRateBar averageStarBar;
        public StarRateBar commenceStarBar;
        public SimpleDraweeView avatar;
        public TextView bandName;
        public TextView timeText;
        public TextView commenceText;

        public CommenceViewHolder(View itemView) {
            super(itemView);
            commentHeadLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment_head);
            footLayout = (RelativeLayout) itemView.findViewById(R.id.rl_commence_foot);
            commenceNumber = (TextView) itemView.findViewById(R.id.tv_commence_number);
            scoreText = (TextView) itemView.findViewById(R.id.tv_score);
            averageStarBar = (StarRateBar) itemView.findViewById(R.id.srb_average);
            commenceStarBar = (StarRateBar) itemView.findViewById(R.id.srb_commence);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
            bandName = (TextView) itemView.findViewById(R.id.tv_band_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            commenceText = (TextView) itemView.findViewById(R.id.tv_commence);
        }
    }
}
