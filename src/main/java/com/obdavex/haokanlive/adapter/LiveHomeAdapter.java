/*
 * Drives a RecyclerView home list whose first two rows are fixed: position 0 is a category row
 * with four tappable layouts, and position 1 is a horizontally scrolling row of mentors. One row
 * per hot video follows them. getItemCount adds 2 to the video count and getItemViewType maps
 * positions to the three types, so binding subtracts 2 to reach a video index. The adapter sets
 * itself as click listener on every bound view and routes taps by tag, view class and identity:
 * video rows and avatars go to the OnHomeItemListener, while category layouts and mentor cards
 * start activities directly. updateVideos replaces or appends videos and setMentors sets mentors,
 * and each redraws the whole list.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.MusicCategoryActivity;
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.MentorInfo;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.superlink.LinkClickableSpan;
import com.obdavex.haokanlive.view.superlink.SuperLinkTextView;

import java.util.ArrayList;
import java.util.List;

public class LiveHomeAdapter extends RecyclerView.Adapter implements View.OnClickListener,
        LinkClickableSpan.OnLinkClickListener {
    /**
     * Values compared against getItemViewType results; they are plain static fields, so
     * reassigning one changes how every adapter instance builds rows.
     */
    public static int TYPE_CATEGORY = 0;
    public static int TYPE_TEACHER = 1;
    public static int TYPE_HOT_VIDEO = 2;
    private Context context;
    private LayoutInflater inflater;
    private OnHomeItemListener listener;
    /**
     * The adapter's own list; callers' lists are copied in with addAll, so changes to a passed
     * list show only after updateVideos.
     */
    private List<HotVideo> videos = new ArrayList<>();
    private CategoryHolder categoryHolder;
    /**
     * Held by reference and null until setMentors; while null, the mentor row binds nothing and
     * onClick skips the mentor lookup.
     */
    private List<MentorInfo> mentors;

    /**
     * Copies the given list into videos; a null list leaves it empty, which still gives the two
     * fixed rows.
     */
    public LiveHomeAdapter(Context context, List videos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.videos.clear();
        if (videos != null) this.videos.addAll(videos);
    }

    /**
     * With clear false the new videos are appended, e.g. 10 existing plus 5 gives 15 videos and 17
     * rows; with clear true and a null list only the two fixed rows remain.
     */
    public void updateVideos(List videos, boolean clear) {
        if (clear) this.videos.clear();
        if (videos != null) this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown viewType leaves holder null; getItemViewType only yields the three known
        // types.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_CATEGORY) {
            View view = inflater.inflate(R.layout.layout_music_category, parent, false);
            holder = new CategoryHolder(view);
        } else if (viewType == TYPE_TEACHER) {
            View view = inflater.inflate(R.layout.layout_music_teacher, parent, false);
            holder = new TeacherHolder(view);
        } else if (viewType == TYPE_HOT_VIDEO) {
            View view = inflater.inflate(R.layout.listitem_live_home_hot, parent, false);
            holder = new HotVideoHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HotVideoHolder) {
            // Video rows start at position 2, so position 2 binds videos.get(0) and the last
            // position, videos.size()+1, binds the last video.
            HotVideo hotVideo = videos.get(position - 2);
            HotVideoHolder hotVideoHolder = (HotVideoHolder) holder;
            hotVideoHolder.previewView.setImageURI(ApiClient.coverUrl(hotVideo.cover_url));
            hotVideoHolder.nameView.setText(hotVideo.nickname);
            hotVideoHolder.locationView.setText(hotVideo.city);
            hotVideoHolder.onlineCountView.setText(hotVideo.current_viewer);
            hotVideoHolder.avatarView.setImageURI(ApiClient.avatarUrl(hotVideo.avatar));
            // statusView gets the room type label and typeView the viewer-count caption, both
            // derived from the same type string.
            hotVideoHolder.statusView.setText(getTypeText(hotVideo.type));
            hotVideoHolder.typeView.setText(getOnlineCountTip(hotVideo.type));
            // Only an exact empty title hides the row; any other title shows it again, so a
            // recycled holder displays titles for later titled videos.
            if ("".equals(hotVideo.title)){
                hotVideoHolder.roomNameView.setVisibility(View.GONE);
            } else {
                hotVideoHolder.roomNameView.setVisibility(View.VISIBLE);
            }
            String content = AppUtils.filterTitle(hotVideo.title);
            hotVideoHolder.roomNameView.setText(content);
            hotVideoHolder.roomNameView.setSuperLinkClickListener(this);
            // This is the adapter position including the two fixed rows, not the index in videos;
            // it is rewritten on every bind so onClick reports the latest position.
            hotVideo.position = position;
            // The row and the avatar carry the same video as tag; onClick tells them apart by view
            // class.
            hotVideoHolder.itemView.setTag(hotVideo);
            hotVideoHolder.itemView.setOnClickListener(this);
            hotVideoHolder.avatarView.setTag(hotVideo);
            hotVideoHolder.avatarView.setOnClickListener(this);
        } else {
            if (holder instanceof CategoryHolder) {
                // The last bound category holder is kept so onClick can compare clicked views
                // against its four layouts; onClick skips those checks until it is set.
                categoryHolder = (CategoryHolder) holder;
                categoryHolder.educationLayout.setOnClickListener(this);
                categoryHolder.squareLayout.setOnClickListener(this);
                categoryHolder.shotLayout.setOnClickListener(this);
                categoryHolder.artistLayout.setOnClickListener(this);
            }
            if (holder instanceof TeacherHolder) {
                if (mentors == null) return;
                TeacherHolder teacherHolder = (TeacherHolder) holder;
                // Clearing first keeps repeated binds from stacking duplicate mentor cards.
                teacherHolder.teacherContainer.removeAllViews();
                for (int i = 0; i < mentors.size(); i++) {
                    MentorInfo info = mentors.get(i);
                    View childView = View.inflate(context, R.layout.layout_gold_teacher, null);
                    SimpleDraweeView avatarView = (SimpleDraweeView) childView.findViewById(R.id.sdv_teacher);
                    TextView nameView = (TextView) childView.findViewById(R.id.tv_name);
                    avatarView.setImageURI(ApiClient.avatarUrl(info.avatar));
                    nameView.setText(info.nickname);
                    // the view id carries the mentor index for onClick
                    childView.setId(i);
                    childView.setOnClickListener(this);
                    teacherHolder.teacherContainer.addView(childView);
                }
            }
        }
    }

    /**
     * Parses the numeric type string: 1 and 0 map to string resources, 2 to a fixed label, and any
     * other number gives an empty string. For example "1" gives the room_type_video text, while
     * "abc" or null throw NumberFormatException, which is printed before empty is returned.
     */
    public String getTypeText(String type) {
        try {
            int state = Integer.parseInt(type);
            String typeText = "";
            if (state == 1) typeText = context.getString(R.string.room_type_video);
            if (state == 0) typeText = context.getString(R.string.room_type_live);
            if (state == 2) typeText = "录播";
            return typeText;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses the same way as getTypeText, but only types 0 and 1 have a caption; type 2 and every
     * other value give an empty string.
     */
    public String getOnlineCountTip(String type) {
        try {
            int state = Integer.parseInt(type);
            String typeText = "";
            if (state == 1) typeText = context.getString(R.string.text_live_online_count_tip_1);
            if (state == 0) typeText = context.getString(R.string.text_live_online_count_tip);
            return typeText;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the category and mentor rows, so an empty video list still shows 2
        // rows.
        return videos.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_CATEGORY;
        if (position == 1) return TYPE_TEACHER;
        return TYPE_HOT_VIDEO;
    }

    /**
     * Keeps the caller's list as is and redraws all rows so the mentor row rebuilds its cards.
     */
    public void setMentors(List<MentorInfo> mentors) {
        this.mentors = mentors;
        notifyDataSetChanged();
    }

    public void setListener(OnHomeItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The checks below are not exclusive, so each clicked view is tested against every case in
        // turn.
        Object object = v.getTag();
        int id = v.getId();
        // A HotVideo tag on a LinearLayout counts as a row tap and on a SimpleDraweeView as an
        // avatar tap; without a listener both are dropped.
        if (object instanceof HotVideo && v instanceof LinearLayout) {
            if (listener != null) {
                HotVideo hotVideo = (HotVideo) object;
                listener.onHotVideoClick(v, hotVideo.position, hotVideo);
            }
        } else if (object instanceof HotVideo && v instanceof SimpleDraweeView) {
            if (listener != null) {
                HotVideo hotVideo = (HotVideo) object;
                listener.onAvatarClick(v, hotVideo.position, hotVideo);
            }
        }
        // Category layouts are matched by identity against the last bound category holder, and
        // each one opens the category screen with its own fixed name.
        if (categoryHolder != null && v == categoryHolder.educationLayout) {
            openMusicCategory("乐教");
        }
        if (categoryHolder != null && v == categoryHolder.squareLayout) {
            openMusicCategory("广场");
        }
        if (categoryHolder != null && v == categoryHolder.shotLayout) {
            openMusicCategory("随拍");
        }
        if (categoryHolder != null && v == categoryHolder.artistLayout) {
            openMusicCategory("艺人");
        }

        // Matches by view id alone: a clicked view whose id equals an index in 0..mentors.size()-1
        // opens that mentor's details, e.g. the card given id 2 opens mentors.get(2).
        if (mentors != null) {
            for (int i = 0; i < mentors.size(); i++) {
                if (i == id) {
                    MentorInfo info = mentors.get(i);
                    UserSimpleInfo userSimpleInfo = new UserSimpleInfo();
                    // The detail screen receives a UserSimpleInfo holding only auth "1" and the
                    // mentor's uid.
                    userSimpleInfo.auth = "1";
                    userSimpleInfo.uid = info.uid;
                    Intent intent = new Intent(context, UserDetailsActivity.class);
                    intent.putExtra("User_Detail", userSimpleInfo);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * 打开音乐分类页面
     */
    private void openMusicCategory(String name) {
        Intent intent = new Intent(context, MusicCategoryActivity.class);
        // The name travels in the music_category extra.
        intent.putExtra("music_category", name);
        context.startActivity(intent);
    }

    @Override
    public void onLinkClick(View view, String text) {
        if (listener != null) {
            listener.onSuperLinkClick(view, text);
        }
    }

    /**
     * Callbacks for taps the adapter does not handle itself; the positions passed are adapter
     * positions, offset by the two fixed rows.
     */
    public interface OnHomeItemListener {
        void onHotVideoClick(View view, int position, HotVideo hotVideo);

        void onSuperLinkClick(View view, String text);

        void onAvatarClick(View view, int position, HotVideo hotVideo);
    }

    /**
     * Looks up the views of one hot-video row by id once per holder.
     */
    private class HotVideoHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarView;
        public TextView nameView;
        public TextView locationView;
        public TextView onlineCountView;
        public TextView typeView;
        public SimpleDraweeView previewView;
        public TextView statusView;
        public SuperLinkTextView roomNameView;

        public HotVideoHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_anchor_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_anchor_name);
            locationView = (TextView) itemView.findViewById(R.id.tv_location);
            onlineCountView = (TextView) itemView.findViewById(R.id.tv_online_count);
            typeView = (TextView) itemView.findViewById(R.id.tv_count_type);
            previewView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_room_preview);
            statusView = (TextView) itemView.findViewById(R.id.tv_room_status);
            roomNameView = (SuperLinkTextView) itemView.findViewById(R.id.sltv_room_name);
        }
    }

    /**
     * Wraps the mentor row; teacherContainer is refilled with one inflated card per mentor on each
     * bind.
     */
    private class TeacherHolder extends RecyclerView.ViewHolder {
        private HorizontalScrollView scrollView;
        private LinearLayout teacherContainer;

        public TeacherHolder(View itemView) {
            super(itemView);
            scrollView = (HorizontalScrollView) itemView.findViewById(R.id.hsv_gold_teacher);
            teacherContainer = (LinearLayout) itemView.findViewById(R.id.ll_gold_teacher);
        }
    }

    /**
     * Holds the four category layouts that onClick compares clicked views against.
     */
    private class CategoryHolder extends RecyclerView.ViewHolder {
        LinearLayout educationLayout;
        LinearLayout squareLayout;
        LinearLayout shotLayout;
        LinearLayout artistLayout;

        public CategoryHolder(View itemView) {
            super(itemView);
            educationLayout = (LinearLayout) itemView.findViewById(R.id.ll_music_education);
            squareLayout = (LinearLayout) itemView.findViewById(R.id.ll_music_square);
            shotLayout = (LinearLayout) itemView.findViewById(R.id.ll_music_shot);
            artistLayout = (LinearLayout) itemView.findViewById(R.id.ll_music_artist);
        }
    }
}
