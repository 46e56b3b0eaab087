/*
 * Builds a recommendation feed in a RecyclerView: an optional auto-scrolling banner, an optional
 * row of up to three recommended artists, a section title row, then one row per MV. The banner and
 * artists rows exist only when they have content. getItemViewType, getItemCount, headerRowCount
 * and getMvAt all work out positions from the same two tests, so all four must change together
 * when a row type is added. loadMvs, setBannerAdapter and setArtists each update their data and
 * call notifyDataSetChanged. Clicks on artists, follow buttons, the more button and MV rows are
 * forwarded to an optional RecommendListener.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.RecommendArtist;
import com.obdavex.haokanlive.model.RecommendMV;
import com.obdavex.haokanlive.view.banner.AutoScrollViewPager;
import com.obdavex.haokanlive.view.banner.SlidingIndicator;

import java.util.ArrayList;
import java.util.List;

public class MvListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private List<RecommendMV> mvList = new ArrayList<>();
    private BannerAdapter bannerAdapter;
    /**
     * May be null. Null and empty both mean there is no artists row.
     */
    private List<RecommendArtist> artists;
    private Context context;
    private RecommendListener listener;
    private LayoutInflater inflater;

    public MvListAdapter(Context context, List<RecommendMV> mvList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mvList.clear();
        // A null initial list gives a feed with no MV rows, but the title row still shows.
        if (mvList != null) {
            this.mvList.addAll(mvList);
        }
    }

    /**
     * With isRefresh true and a null list, this just empties the MV rows.
     */
    public void loadMvs(List<RecommendMV> mvList, boolean isRefresh) {
        if (isRefresh) {
            this.mvList.clear();
        }
        if (mvList != null) {
            this.mvList.addAll(mvList);
        }
        notifyDataSetChanged();
    }

    /**
     * A banner adapter with zero pages is treated as absent: getItemViewType, getItemCount and
     * getMvAt all look at its page count.
     */
    public void setBannerAdapter(BannerAdapter bannerAdapter) {
        this.bannerAdapter = bannerAdapter;
        notifyDataSetChanged();
    }

    public void setArtists(List<RecommendArtist> artists) {
        this.artists = artists;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any type other than 1, 2 and 3 gets an MV row, which covers the type 0 returned by
        // getItemViewType.
        if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.layout_banner, parent, false);
            holder = new BannerViewHolder(itemView);
        } else if (viewType == 2) {
            View itemView = inflater.inflate(R.layout.layout_mv_recommend, parent, false);
            holder = new ArtistsViewHolder(itemView);
        } else if (viewType == 3) {
            View itemView = inflater.inflate(R.layout.layout_mv_title, parent, false);
            holder = new MvTitleViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.layout_mv, parent, false);
            holder = new MvViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the first three artists are shown, each in a fixed slot. Slots 2 and 3 are hidden
        // again when the list has no artist for them.
        if (holder instanceof ArtistsViewHolder) {
            final ArtistsViewHolder artistsHolder = (ArtistsViewHolder) holder;
            // Slot 1 is made visible here but never hidden, because an artists row exists only
            // when the list has at least one artist.
            if (artists != null) {
                if (artists.size() > 0) {
                    final RecommendArtist artist = artists.get(0);
                    artistsHolder.layout1.setVisibility(View.VISIBLE);
                    artistsHolder.avatar1.setImageURI(artist.avatar);
                    artistsHolder.name1.setText(artist.nickname);
                    artistsHolder.intro1.setText(artist.desc);
                    artistsHolder.concern1.setText(getFollowText(artist.follow));
                    artistsHolder.layout1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAvatarClick(artist);
                            }
                        }
                    });
                    artistsHolder.concern1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onConcernClick(artist);
                                // After the listener is told, the label is flipped locally, so the
                                // row shows the new state without a rebind. A later rebind resets
                                // it from artist.follow. Without a listener the label stays as it
                                // is.
                                String followText = artistsHolder.concern1.getText().toString().equals("关注") ? "已关注" : "关注";
                                artistsHolder.concern1.setText(followText);
                            }
                        }
                    });
                }
                if (artists.size() > 1) {
                    final RecommendArtist artist = artists.get(1);
                    artistsHolder.layout2.setVisibility(View.VISIBLE);
                    artistsHolder.avatar2.setImageURI(artist.avatar);
                    artistsHolder.name2.setText(artist.nickname);
                    artistsHolder.intro2.setText(artist.desc);
                    artistsHolder.concern2.setText(getFollowText(artist.follow));
                    artistsHolder.layout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAvatarClick(artist);
                            }
                        }
                    });
                    artistsHolder.concern2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onConcernClick(artist);
                                String followText = artistsHolder.concern2.getText().toString().equals("关注") ? "已关注" : "关注";
                                artistsHolder.concern2.setText(followText);
                            }
                        }
                    });
                } else {
                    artistsHolder.layout2.setVisibility(View.GONE);
                }
                if (artists.size() > 2) {
                    final RecommendArtist artist = artists.get(2);
                    artistsHolder.layout3.setVisibility(View.VISIBLE);
                    artistsHolder.avatar3.setImageURI(artist.avatar);
                    artistsHolder.name3.setText(artist.nickname);
                    artistsHolder.intro3.setText(artist.desc);
                    artistsHolder.concern3.setText(getFollowText(artist.follow));
                    artistsHolder.layout3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAvatarClick(artist);
                            }
                        }
                    });
                    artistsHolder.concern3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onConcernClick(artist);
                                String followText = artistsHolder.concern3.getText().toString().equals("关注") ? "已关注" : "关注";
                                artistsHolder.concern3.setText(followText);
                            }
                        }
                    });
                } else {
                    artistsHolder.layout3.setVisibility(View.GONE);
                }
            }
            // The more button is wired even when artists is null.
            artistsHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMoreClick();
                    }
                }
            });
        }
        if (holder instanceof MvViewHolder) {
            final MvViewHolder mvHolder = (MvViewHolder) holder;
            // position is captured for the listener, so onMvClick receives the adapter position,
            // not the index in mvList.
            final RecommendMV mv = getMvAt(position);
            mvHolder.cover.setImageURI(mv.cover);
            mvHolder.nameText.setText(mv.nickname);
            mvHolder.titleText.setText(mv.title);

            mvHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMvClick(mvHolder.itemView, position, mv);
                    }
                }
            });
        }
        if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerHolder = (BannerViewHolder) holder;
            // This setup runs on every bind of the banner row. The pager adapter is set again, the
            // interval and auto-scroll both use 3000, and the pager returns to page 0.
            if (bannerAdapter != null && bannerAdapter.getCount() != 0) {
                bannerHolder.pager.setAdapter(bannerAdapter);
                bannerHolder.pager.setInterval(3000);
                bannerHolder.indicator.setCount(bannerAdapter.getCount());
                // The indicator follows the pager by being registered as its page change listener.
                bannerHolder.pager.addOnPageChangeListener(bannerHolder.indicator);
                bannerHolder.pager.setCurrentItem(0);
                bannerHolder.pager.startAutoScroll(3000);
            }
        }
    }

    // View types: 0 = MV item, 1 = banner, 2 = recommended artists, 3 = MV section title
    @Override
    public int getItemViewType(int position) {
        // Example: with a banner that has pages and two artists, position 0 is type 1, 1 is type
        // 2, 2 is type 3 and 3 onward are type 0. With no banner and no artists, position 0 is
        // type 3 and every later position is type 0.
        if (position == 0 && bannerAdapter != null && bannerAdapter.getCount() != 0) {
            return 1;
        }
        if (position == 0 && (bannerAdapter == null || bannerAdapter.getCount() == 0) && artists != null && artists.size() > 0) {
            return 2;
        }
        if (position == 1 && bannerAdapter != null && bannerAdapter.getCount() != 0 && artists != null && artists.size() > 0) {
            return 2;
        }
        // When exactly one header row exists, the title sits at position 1.
        if ((bannerAdapter != null && bannerAdapter.getCount() != 0) || (artists != null && artists.size() != 0)) {
            if ((bannerAdapter == null || bannerAdapter.getCount() == 0 || artists == null || artists.size() == 0) && position == 1) {
                return 3;
            }
        } else {
            if (position == 0) {
                return 3;
            }
        }
        // With both header rows present, the title sits at position 2.
        if (bannerAdapter != null && bannerAdapter.getCount() != 0 && artists != null && artists.size() != 0 && position == 2) {
            return 3;
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Returns the default id, so rows have no stable ids.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // The +1 is the title row, which is always counted.
        return mvList.size() + 1 + headerRowCount();
    }

    /**
     * The banner and artists rows above the title, each counted only when it has something to
     * show, as getItemViewType tests them.
     */
    private int headerRowCount() {
        int count = 0;
        if (bannerAdapter != null && bannerAdapter.getCount() != 0) {
            count++;
        }
        if (artists != null && artists.size() != 0) {
            count++;
        }
        return count;
    }

    // Maps an adapter position to an MV, skipping the header rows shown above the list
    private RecommendMV getMvAt(int index) {
        // Example: banner plus artists means 3 rows above the MVs, title included, so position 3
        // maps to mvList[0].
        return mvList.get(index - 1 - headerRowCount());
    }

    /**
     * Adapter-level click handler that reports an MV click with no view, index 0 and no MV.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onMvClick(null, 0, null);
        }
    }

    /**
     * Returns 关注 (follow) for "0" and 已关注 (followed) for any other value, null included.
     */
    public String getFollowText(String follow) {
        return "0".equals(follow) ? "关注" : "已关注";
    }

    /**
     * onMvClick gets the clicked row view, its adapter position and the MV. The concern callback
     * fires before the adapter flips the label.
     */
    public interface RecommendListener {
        void onAvatarClick(RecommendArtist artist);

        void onConcernClick(RecommendArtist artist);

        void onMvClick(View view, int index, RecommendMV mv);

        void onMoreClick();
    }

    public void setListener(RecommendListener listener) {
        this.listener = listener;
    }

    class MvViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView cover;
        public TextView nameText;
        public TextView titleText;

        public MvViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.sdv_mv_cover);
            nameText = (TextView) itemView.findViewById(R.id.tv_mv_name);
            titleText = (TextView) itemView.findViewById(R.id.tv_mv_title);
        }
    }

    /**
     * The title row has no bound data. Its content comes entirely from the inflated layout.
     */
    class MvTitleViewHolder extends RecyclerView.ViewHolder {
        public MvTitleViewHolder(View convertView) {
            super(convertView);
        }
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        public AutoScrollViewPager pager;
        public SlidingIndicator indicator;

        public BannerViewHolder(View convertView) {
            super(convertView);
            pager = (AutoScrollViewPager) convertView.findViewById(R.id.auto_scroll_view_pager);
            indicator = (SlidingIndicator) convertView.findViewById(R.id.sliding_indicator);
        }
    }

    /**
     * Holds three fixed artist slots plus the more button. The slot numbers 1 to 3 match artists
     * indexes 0 to 2.
     */
    class ArtistsViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout1;
        public SimpleDraweeView avatar1;
        public TextView name1;
        public TextView intro1;
        public TextView concern1;
        public RelativeLayout layout2;
        public SimpleDraweeView avatar2;
        public TextView name2;
        public TextView intro2;
        public TextView concern2;
        public RelativeLayout layout3;
        public SimpleDraweeView avatar3;
        public TextView name3;
        public TextView intro3;
        public TextView concern3;
        public RelativeLayout moreLayout;

        public ArtistsViewHolder(View convertView) {
            super(convertView);
            layout1 = (RelativeLayout) convertView.findViewById(R.id.rl_recommend_1);
            avatar1 = (SimpleDraweeView) convertView.findViewById(R.id.sdv_avatar_1);
            name1 = (TextView) convertView.findViewById(R.id.tv_name_1);
            intro1 = (TextView) convertView.findViewById(R.id.tv_introduce_1);
            concern1 = (TextView) convertView.findViewById(R.id.tv_concern_1);
            layout2 = (RelativeLayout) convertView.findViewById(R.id.rl_recommend_2);
            avatar2 = (SimpleDraweeView) convertView.findViewById(R.id.sdv_avatar_2);
            name2 = (TextView) convertView.findViewById(R.id.tv_name_2);
            intro2 = (TextView) convertView.findViewById(R.id.tv_introduce_2);
            concern2 = (TextView) convertView.findViewById(R.id.tv_concern_2);
            layout3 = (RelativeLayout) convertView.findViewById(R.id.rl_recommend_3);
            avatar3 = (SimpleDraweeView) convertView.findViewById(R.id.sdv_avatar_3);
            name3 = (TextView) convertView.findViewById(R.id.tv_name_3);
            intro3 = (TextView) convertView.findViewById(R.id.tv_introduce_3);
            concern3 = (TextView) convertView.findViewById(R.id.tv_concern_3);
            moreLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recommend_more);
        }
    }
}
