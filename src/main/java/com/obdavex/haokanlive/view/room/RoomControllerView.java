/*
 * Bottom control bar for a live room that supplies its layout id, binds seven icon buttons and
 * sends each click to a single ControllerListener. Every click first flips the clicked icon's
 * selected state, and the filter icon then overrides that flip with its own filterSelected flag.
 * setLayoutState picks which icons show for the collapsed or expanded more-actions state and for
 * game versus normal rooms. initViews calls it once, so the bar starts collapsed as a normal room.
 * Until setListener is called, clicks only change selected states.
 */
package com.obdavex.haokanlive.view.room;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.view.widget.BaseRelativeLayout;

/**
 * 直播控制面板
 */

public class RoomControllerView extends BaseRelativeLayout implements View.OnClickListener {
    private ImageView chatIcon;
    private ImageView shareIcon;
    private ImageView filterIcon;
    private ImageView giftIcon;
    private ImageView operateIcon;
    private ImageView exitIcon;
    private ImageView musicIcon;

    private ControllerListener listener;

    // 是否展开
    private boolean operateOpen = false;


    private boolean showFlag = true;
    /**
     * Tracks the filter's on state apart from the generic toggle in onClick; it starts true to
     * match the filter icon being selected in initViews.
     */
    private boolean filterSelected = true;

    public RoomControllerView(Context context) {
        super(context);
    }

    public RoomControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        chatIcon = (ImageView) findViewById(R.id.iv_chat);
        shareIcon = (ImageView) findViewById(R.id.iv_share);
        filterIcon = (ImageView) findViewById(R.id.iv_filter);
        giftIcon = (ImageView) findViewById(R.id.iv_gift);
        operateIcon = (ImageView) findViewById(R.id.iv_operate);
        exitIcon = (ImageView) findViewById(R.id.iv_exit);
        musicIcon = (ImageView) findViewById(R.id.iv_music);

        // The filter starts selected, in step with filterSelected; the music icon's selected state
        // is left as the layout gives it.
        chatIcon.setSelected(false);
        shareIcon.setSelected(false);
        filterIcon.setSelected(true);
        giftIcon.setSelected(false);
        operateIcon.setSelected(false);
        exitIcon.setSelected(false);

        chatIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        operateIcon.setOnClickListener(this);
        exitIcon.setOnClickListener(this);
        musicIcon.setOnClickListener(this);
        giftIcon.setOnClickListener(this);
        filterIcon.setOnClickListener(this);

        // Slide-in and slide-out from the bottom are handed to the base class for showing and
        // hiding the bar.
        setShowAnimation(R.anim.room_slide_in_bottom);
        setHideAnimation(R.anim.room_slide_out_bottom);

        // 初始收起更多操作
        setLayoutState(false, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_room_controller;
    }

    @Override
    public void onClick(View v) {
        // Selection flips for every icon before dispatch, so a listener reads the new state
        // through v.isSelected(); this flip happens even when no listener is set.
        v.setSelected(!v.isSelected());
        if (listener != null) {
            if (v == chatIcon) {
                listener.onChatClick(v);
            }
            if (v == shareIcon) {
                listener.onShareClick(v);
            }
            if (v == operateIcon) {
                listener.onOperateClick(v);
            }
            if (v == exitIcon) {
                listener.onExitClick(v);
            }
            if (v == musicIcon) {
                listener.onMusicClick(v);
            }
            if (v == giftIcon) {
                listener.onGiftClick(v);
            }
            // For the filter, the flag alone decides and overwrites the flip above. From the
            // start, the first click sets flag and icon to false without onFilterToggle; the
            // second sets both to true and calls onFilterToggle. onFilterClick fires on every
            // filter click, after that.
            if (v == filterIcon && listener != null) {
                if (filterSelected) {
                    filterSelected = false;
                    v.setSelected(false);
                } else {
                    filterSelected = true;
                    v.setSelected(true);
                    listener.onFilterToggle();
                }

                listener.onFilterClick(v);
            }
        }

    }

    /**
     * 控制按钮布局
     *
     * @param operateOpen 是否展开
     * @param liveGame    直播间类型
     */
    public void setLayoutState(boolean operateOpen, boolean liveGame) {
        Log.e("RoomControllerView", "" + liveGame);
        this.operateOpen = operateOpen;

        // The expanded state is the same for both room types: gift hidden, operate, music and
        // filter shown. The collapsed state differs: a game room hides all four, and a normal room
        // keeps only gift. Chat, share and exit visibility are never changed here, only the exit
        // icon's image.
        if (liveGame == true) {
            exitIcon.setImageResource(R.drawable.ic_room_controller_gift);
            // 点击更多操作
            if (operateOpen) {
                giftIcon.setVisibility(GONE);
                operateIcon.setVisibility(VISIBLE);
                musicIcon.setVisibility(View.VISIBLE);
                filterIcon.setVisibility(View.VISIBLE);
            }
            // 收起更多操作
            else {
                giftIcon.setVisibility(GONE);
                operateIcon.setVisibility(GONE);
                musicIcon.setVisibility(View.GONE);
                filterIcon.setVisibility(View.GONE);
            }
        } else {
            exitIcon.setImageResource(R.drawable.bg_room_controller_exit);
            // 点击更多操作
            if (operateOpen) {
                giftIcon.setVisibility(GONE);
                operateIcon.setVisibility(VISIBLE);
                musicIcon.setVisibility(View.VISIBLE);
                filterIcon.setVisibility(View.VISIBLE);
            }
            // 收起更多操作
            else {
                giftIcon.setVisibility(VISIBLE);
                operateIcon.setVisibility(GONE);
                musicIcon.setVisibility(View.GONE);
                filterIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only one listener is held; a later call replaces it, and null stops all dispatch.
     */
    public void setListener(ControllerListener listener) {
        this.listener = listener;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    @Override
    public void cancelAnimations() {
        super.cancelAnimations();
    }

    @Override
    public void onReset() {

    }

    /**
     * For a non-game room this sets ic_live_game rather than the bg_room_controller_exit image
     * used by setLayoutState, so whichever of the two runs last decides the exit image.
     */
    public void setGameView(boolean liveGame) {
        if (liveGame) {
            exitIcon.setImageResource(R.drawable.ic_room_controller_gift);
        } else {
            exitIcon.setImageResource(R.drawable.ic_live_game);
        }
    }

    /**
     * Nothing in this class makes the exit icon visible again; setLayoutState changes only its
     * image.
     */
    public void hideExitIcon() {
        exitIcon.setVisibility(GONE);
    }

    /**
     * 控制直播间底部按钮选中状态
     *
     * @param operateOpen 是否选中
     */
    public void setOperateOpen(boolean operateOpen) {
        // This changes only the operate icon's selected look; visibility and the operateOpen field
        // stay as setLayoutState left them.
        operateIcon.setSelected(operateOpen);
    }

    /**
     * 直播间控制视图监听器
     */
    public interface ControllerListener {
        /**
         * Each click callback receives the clicked icon, whose selected state has already been
         * updated.
         */
        void onChatClick(View v);

        void onShareClick(View v);

        void onOperateClick(View v);

        void onExitClick(View v);

        void onMusicClick(View v);

        void onGiftClick(View v);

        void onFilterClick(View v);

        /**
         * Called only when a filter click turns the filter back on, just before onFilterClick.
         */
        void onFilterToggle();
    }
}
