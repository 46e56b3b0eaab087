/*
 * Splits the emoji assets into pages of twenty and reports taps as one running index. loadData
 * counts the entries of the "emoji" asset folder, builds an EmojiAdapter per page holding that
 * page's 1-based indexes, and hands the pages to the pager adapter and the indicator. onEmojiClick
 * turns the current page and the tapped position back into that same index, so both methods depend
 * on the page size of 20.
 */
package com.obdavex.haokanlive.im.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.ChatEmojiPagerAdapter;
import com.obdavex.haokanlive.adapter.EmojiAdapter;
import com.obdavex.haokanlive.view.banner.SlidingIndicator;
import com.obdavex.haokanlive.view.widget.BaseRelativeLayout;
import com.obdavex.haokanlive.view.widget.HkViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面的表情
 */

public class ChatEmojiSheetView extends BaseRelativeLayout implements ChatEmojiPagerAdapter.OnEmojiClickListener {
    private HkViewPager pager;
    private SlidingIndicator indicator;
    private ChatEmojiPagerAdapter pagerAdapter;
    private List<EmojiAdapter> emojiPages;
    private ArrayList<Integer> emojiIds;
    private OperateListener operateListener;

    public ChatEmojiSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatEmojiSheetView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        pager = (HkViewPager) findViewById(R.id.hk_view_pager);
        indicator = (SlidingIndicator) findViewById(R.id.sliding_indicator);
        pager.addOnPageChangeListener(indicator);
        pagerAdapter = new ChatEmojiPagerAdapter(getContext(), null);
        pager.setAdapter(pagerAdapter);
        pagerAdapter.setOnEmojiClickListener(this);
        emojiIds = new ArrayList<>();
        emojiPages = new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_chat_emoji;
    }

    @Override
    public void loadData() {
        super.loadData();
        emojiIds = new ArrayList<>();
        emojiPages = new ArrayList<>();
        List<Integer> list = new ArrayList<>();

        try {
            // The count used is one less than the number of asset entries; with 45 entries,
            // indexes 1 to 44 are laid out as pages of 20, 20 and 4. An empty folder gives -1, so
            // no page is built.
            int emojesLen = getContext().getAssets().list("emoji").length - 1;
            for (int i = 0; i < emojesLen; i++) {
                int index = i + 1;
                list.add(index);
                // The second test closes the last, shorter page.
                if (list.size() == 20 || i == emojesLen - 1) {
                    //给这些表情布一个 grid
                    EmojiAdapter adapter = new EmojiAdapter(getContext());
                    adapter.replaceData(list, true);
                    emojiPages.add(adapter);
                    list = new ArrayList<>();
                }
            }

            indicator.setCount(emojiPages.size());
            pagerAdapter.setData(emojiPages, true);
        } catch (IOException e) {
            // If listing the assets fails, the pager and the indicator keep whatever they showed
            // before.
            e.printStackTrace();
        }
    }

    @Override
    public void cancelAnimations() {
        super.cancelAnimations();
    }

    @Override
    public void onEmojiClick(int position) {
        if (operateListener != null) {
            // Page 1 and position 3 give 1 * 20 + 3 + 1 = 24, the index loadData placed at that
            // spot.
            int selectedIndex = pager.getCurrentItem() * 20 + position + 1;
            operateListener.onEmojiSelected(selectedIndex);
        }
    }

    @Override
    public void onDeleteClick() {
        if (operateListener != null) {
            operateListener.onDelete();
        }
    }

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    public interface OperateListener {
        void onEmojiSelected(int index);
        void onDelete();
    }
}
