/*
 * Builds the hot-room feed: room cards with cover, anchor details, viewer count and type badges,
 * optionally led by an auto-scrolling banner. When a BannerAdapter with at least one page is set,
 * position 0 becomes the banner and every video moves down by one, so getItemViewType,
 * getItemCount and getVideo all apply the same offset. Each card stores its HotVideo, stamped with
 * the card's position, as a tag on both the card and the avatar. onClick tells those two views
 * apart by class to call the matching listener method. Link taps inside a room title are forwarded
 * to the same listener.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.banner.AutoScrollViewPager;
import com.obdavex.haokanlive.view.banner.SlidingIndicator;
import com.obdavex.haokanlive.view.superlink.LinkClickableSpan;
import com.obdavex.haokanlive.view.superlink.SuperLinkTextView;

import java.util.ArrayList;
import java.util.List;

public class HotVideoAdapter2 extends RecyclerView.Adapter
        implements View.OnClickListener, LinkClickableSpan.OnLinkClickListener {

    private Context context;
    private LayoutInflater inflater;
    private List<HotVideo> videos = new ArrayList<>();
    private OnHotVideoClickListener listener;
    /**
     * Values returned by getItemViewType and checked in onCreateViewHolder; the banner type only
     * ever occurs at position 0.
     */
    private int VIEW_TYPE_NORMAL = 0;
    private int VIEW_TYPE_BANNER = 1;
    /**
     * A null adapter or one with no pages means there is no banner row.
     */
    private BannerAdapter bannerAdapter;

    public HotVideoAdapter2(Context context, List<HotVideo> games) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        videos.clear();

        if (games != null) {
            videos.addAll(games);
        }
    }

    /**
     * isClear true replaces the videos and false appends; a null list adds nothing but still
     * redraws every row.
     */
    public void setData(List<HotVideo> items, boolean isClear) {
        if (isClear) {
            this.videos.clear();
        }

        if (items != null) {
            this.videos.addAll(items);
        }

        notifyDataSetChanged();
    }

    /**
     * The whole list is redrawn because a banner with pages adds a row at the top and moves every
     * video down one position.
     */
    public void setBannerAdapter(BannerAdapter adapter) {
        bannerAdapter = adapter;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Only card views get the adapter as their click handler; the banner row is driven by its
        // own pager.
        if (viewType == VIEW_TYPE_BANNER) {
            View view = inflater.inflate(R.layout.layout_banner, parent, false);
            holder = new BannerViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.listitem_live_home_hot, parent, false);
            holder = new HotVideoViewHolder(view);
            view.setOnClickListener(this);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HotVideoViewHolder) {
            // getVideo removes the banner offset, so this is the video for this card and not for
            // the raw position.
            HotVideo video = getVideo(position);

            HotVideoViewHolder hotVideoViewHolder = (HotVideoViewHolder) holder;

            // Category is compared as a string; only "11" shows the game mark.
            if (video.category.equals("11")) {
                hotVideoViewHolder.gameIdentify.setVisibility(View.VISIBLE);
            } else {
                hotVideoViewHolder.gameIdentify.setVisibility(View.GONE);
            }

            // Type 0 or 3 shows the playing icon: a default image, replaced by a game image when
            // game_id is "1" to "6". Example: type "3" with game_id "2" ends on the horse racing
            // image. Other types make the icon INVISIBLE, so it still takes up its space.
            if (video.type.equals(String.valueOf(0))
                    || video.type.equals(String.valueOf(3))) {
                hotVideoViewHolder.playingIcon.setImageResource(R.drawable.ic_normal_living);
                if (video.game_id.equals("1")) {
                    hotVideoViewHolder.playingIcon.setImageResource(R.drawable.ic_bull_fight_identifer);
                }
                if (video.game_id.equals("2")) {
                    hotVideoViewHolder.playingIcon.setImageResource(R.drawable.ic_horse_racing_identifer);
                }
                if (video.game_id.equals("3")) {
                    hotVideoViewHolder.playingIcon.setImageResource(R.drawable.ic_dice_identifer);
                }
                if (video.game_id.equals("4")) {
                    hotVideoViewHolder.playingIcon.setImageResource(R.drawable.ic_disk_identifer);
                }
                if (video.game_id.equals("5")) {
                    hotVideoViewHolder.playingIcon.setImageResource(R.drawable.ic_flower_identifer);
                }
                if (video.game_id.equals("6")) {
                    hotVideoViewHolder.playingIcon.setImageResource(R.drawable.ic_shark_identifer);
                }
                hotVideoViewHolder.playingIcon.setVisibility(View.VISIBLE);
            } else {
                hotVideoViewHolder.playingIcon.setVisibility(View.INVISIBLE);
            }
            // Only type 3 shows the all-day mark.
            if (video.type.equals(String.valueOf(3))) {
                hotVideoViewHolder.allDayGameIcon.setVisibility(View.VISIBLE);
            } else {
                hotVideoViewHolder.allDayGameIcon.setVisibility(View.GONE);
            }
            hotVideoViewHolder.roomPreview.setImageURI(ApiClient.coverUrl(video.cover_url));
            hotVideoViewHolder.anchorName.setText(video.nickname);
            if (video.type.equals(String.valueOf(3))) {
                hotVideoViewHolder.anchorName.setTextColor(context.getResources().getColor(R.color.textColor_red));

            }
            hotVideoViewHolder.location.setText(video.city);
            hotVideoViewHolder.onlineCount.setText(video.current_viewer);
            hotVideoViewHolder.anchorAvatar.setImageURI(ApiClient.avatarUrl(video.avatar));
            // The label and the count tip both come from the type string; an unknown or
            // non-numeric type gives an empty string.
            hotVideoViewHolder.roomStatus.setText(getRoomTypeLabel(video.type));

            hotVideoViewHolder.countType.setText(getOnlineCountTip(video.type));
            // Only an exactly empty title hides the view; the text from AppUtils.filterTitle is
            // set either way.
            if ("".equals(video.title)) {
                hotVideoViewHolder.roomName.setVisibility(View.GONE);
            } else {
                hotVideoViewHolder.roomName.setVisibility(View.VISIBLE);
            }

            // The filtered title goes into a SuperLinkTextView, whose link taps reach onLinkClick.
            String formatTitle = AppUtils.filterTitle(video.title);

            hotVideoViewHolder.roomName.setText(formatTitle);
            hotVideoViewHolder.roomName.setSuperLinkClickListener(this);
            // The stored position counts the banner row, so with a banner the first video reports
            // 1.
            video.position = position;
            hotVideoViewHolder.itemView.setTag(video);
            // The avatar gets the same tag so onClick can tell an avatar tap from a card tap by
            // the view's class.
            hotVideoViewHolder.anchorAvatar.setTag(video);
            hotVideoViewHolder.anchorAvatar.setOnClickListener(this);
        } else if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            // Same condition getItemViewType uses; with no pages the banner row is left unbound.
            if (bannerAdapter != null && bannerAdapter.getCount() != 0) {
                bannerViewHolder.pager.setAdapter(bannerAdapter);
                // Both the pager interval and the value passed to startAutoScroll are 3000 ms.
                bannerViewHolder.pager.setInterval(3000L);
                bannerViewHolder.indicator.setCount(bannerAdapter.getCount());
                // The indicator follows page changes; each bind also moves the pager back to its
                // first page.
                bannerViewHolder.pager.addOnPageChangeListener(bannerViewHolder.indicator);
                bannerViewHolder.pager.setCurrentItem(0);
                bannerViewHolder.pager.startAutoScroll(3000);

            }
        }
    }


    /**
     * Types 0 and 1 take their labels from string resources, while 2 and 3 use fixed text. A
     * non-numeric type, or null, ends in the NumberFormatException branch and returns an empty
     * label.
     */
    public String getRoomTypeLabel(String type) {
        String label = "";

        try {
            int typeInt = Integer.parseInt(type);

            if (typeInt == 1) {
                label = context.getString(R.string.room_type_video);
            }
            if (typeInt == 0) {
                label = context.getString(R.string.room_type_live);
            }
            if (typeInt == 2) {
                label = "录播";
            }
            if (typeInt == 3) {
                label = "游戏间";
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return label;
    }


    /**
     * Types 0, 1 and 3 get a tip and every other type an empty string; for example "3" gives 在玩
     * and "2" gives "".
     */
    public String getOnlineCountTip(String type) {
        String label = "";

        try {
            int typeInt = Integer.parseInt(type);

            if (typeInt == 1) {
                label = context.getString(R.string.text_live_online_count_tip_1);
            }
            if (typeInt == 0) {
                label = context.getString(R.string.text_live_online_count_tip);
            }
            if (typeInt == 3) {
                label = "在玩";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return label;
    }


    @Override
    public int getItemViewType(int position) {
        // Example: a banner with 4 pages and 10 videos makes position 0 the banner and positions 1
        // to 10 cards; with no banner, position 0 is a card.
        return position == 0 && bannerAdapter != null && bannerAdapter.getCount() != 0 ? VIEW_TYPE_BANNER : VIEW_TYPE_NORMAL;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // The banner adds one row, so 10 videos give 11 rows, or 10 without a banner.
        return bannerAdapter != null && bannerAdapter.getCount() != 0 ? videos.size() + 1 : videos.size();
    }

    public HotVideo getVideo(int position) {
        // Example: with a banner, position 3 reads videos[2], and without one it reads videos[3];
        // position 0 with a banner is bound as the banner and never gets here.
        return position > 0 && bannerAdapter != null && bannerAdapter.getCount() != 0 ? videos.get(position - 1) : videos.get(position);
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();

        // A tap on a LinearLayout, the card root, goes to onHotVideoClick and a tap on a
        // SimpleDraweeView, the avatar, goes to onHotVideoPreviewClick. Other tagged views are
        // ignored, and nothing happens while no listener is set.
        if (obj instanceof HotVideo && v instanceof LinearLayout) {
            if (listener != null) {
                HotVideo hotVideo = (HotVideo) obj;
                listener.onHotVideoClick(v, hotVideo.position, hotVideo);
            }
        } else if (obj instanceof HotVideo && v instanceof SimpleDraweeView) {
            if (listener != null) {
                HotVideo hotVideo = (HotVideo) obj;
                listener.onHotVideoPreviewClick(v, hotVideo.position, hotVideo);

            }
        }
    }

    /**
     * Receives link taps from room titles and passes the link text on only when a listener is set.
     */
    @Override
    public void onLinkClick(View view, String text) {
        if (listener != null) {
            listener.onSuperLinkClick(view, text);
        }
    }

    /**
     * Caches every view of a room card, looked up once per inflated card.
     */
    class HotVideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView gameIdentify;
        public SimpleDraweeView anchorAvatar;
        public TextView anchorName;
        public TextView location;
        public TextView onlineCount;
        public TextView countType;
        public SimpleDraweeView roomPreview;
        public TextView roomStatus;
        public SuperLinkTextView roomName;
        public ImageView playingIcon;
        public ImageView allDayGameIcon;


        public HotVideoViewHolder(View itemView) {
            super(itemView);

            gameIdentify = (ImageView) itemView.findViewById(R.id.iv_game_identify);
            anchorAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_anchor_avatar);
            anchorName = (TextView) itemView.findViewById(R.id.tv_anchor_name);
            location = (TextView) itemView.findViewById(R.id.tv_location);
            onlineCount = (TextView) itemView.findViewById(R.id.tv_online_count);
            countType = (TextView) itemView.findViewById(R.id.tv_count_type);
            roomPreview = (SimpleDraweeView) itemView.findViewById(R.id.sdv_room_preview);
            roomStatus = (TextView) itemView.findViewById(R.id.tv_room_status);
            roomName = (SuperLinkTextView) itemView.findViewById(R.id.sltv_room_name);
            playingIcon = (ImageView) itemView.findViewById(R.id.iv_playing);
            allDayGameIcon = (ImageView) itemView.findViewById(R.id.iv_official_all_day_game);
        }
    }

    /**
     * Holds the banner row's pager and indicator, which are bound only while a BannerAdapter with
     * pages is set.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        public AutoScrollViewPager pager;
        public SlidingIndicator indicator;

        public BannerViewHolder(View itemView) {
            super(itemView);
            pager = (AutoScrollViewPager) itemView.findViewById(R.id.auto_scroll_view_pager);
            indicator = (SlidingIndicator) itemView.findViewById(R.id.sliding_indicator);
        }
    }

    /**
     * Implemented by the screen to handle card taps, avatar taps and link taps inside room titles.
     */
    public interface OnHotVideoClickListener {

        public void onHotVideoClick(View view, int position, HotVideo hotVideo);

        public void onSuperLinkClick(View view, String link);

        public void onHotVideoPreviewClick(View view, int position, HotVideo hotVideo);
    }

    public void setOnHotVideoClickListener(OnHotVideoClickListener listener) {
        this.listener = listener;
    }
}
