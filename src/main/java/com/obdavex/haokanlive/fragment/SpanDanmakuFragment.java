/*
 * Overlays live chat messages as scrolling rounded bubbles, using the master.flame.danmaku
 * library. onViewCreated converts the sizes to pixels, configures a DanmakuContext with the custom
 * BubbleDrawer, and prepares the view with a parser that yields an empty list; playback starts
 * when the view reports that it is prepared. After that, the only entries come from
 * addSpanDanmaku, which builds a two-colour spanned line for each ChatEntity. Pause, resume and
 * release follow the fragment lifecycle.
 */
package com.obdavex.haokanlive.fragment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.ChatEntity;
import com.obdavex.haokanlive.utils.DensityUtils;
import com.obdavex.haokanlive.utils.SpanUtils;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class SpanDanmakuFragment extends HkFragment {


    /**
     * Null until onViewCreated finds it, and set back to null in onDestroy.
     */
    private IDanmakuView danmakuView;
    /**
     * Created in onViewCreated; addSpanDanmaku reads its danmaku factory, so that method must not
     * be called before the view has been created.
     */
    private DanmakuContext danmakuContext;
    private master.flame.danmaku.danmaku.parser.BaseDanmakuParser danmakuParser;
    /**
     * Given in dp/sp and turned into px once by convertDimensions; dimensionsConverted keeps a
     * recreated view from scaling them again.
     */
    private float textSize = 14f;
    private int textMargin = 10;
    private int bubblePadding = 4;
    private int bubbleGap = 8;
    private int lineSpacing = 6;
    private boolean dimensionsConverted;

    /**
     * Before the first call, the size fields hold dp or sp values; afterwards they hold pixels.
     */
    private void convertDimensions() {
        if (dimensionsConverted) {
            return;
        }
        dimensionsConverted = true;
        textMargin = DensityUtils.dpToPx(textMargin);
        bubblePadding = DensityUtils.dpToPx(bubblePadding);
        bubbleGap = DensityUtils.dpToPx(bubbleGap);
        textSize = DensityUtils.spToPx(textSize);
        lineSpacing = DensityUtils.dpToPx(lineSpacing);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_danmaku, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the context is configured, because setDanmakuMargin below reads
        // lineSpacing.
        convertDimensions();

        // Key 1 in both maps is the same type that addSpanDanmaku passes to createDanmaku, so
        // those entries are limited to 2 lines and overlap prevention is turned on for them.
        Map<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(1, 2);

        Map<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(1, true);

        danmakuView = (IDanmakuView) view.findViewById(R.id.sv_danmaku);
        danmakuContext = DanmakuContext.create();
        danmakuContext.setDanmakuStyle(2, new float[]{3})
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.5f)
                .setScaleTextSize(1.2f)
                .setCacheStuffer(new BubbleDrawer(), null)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair)
                .setDuplicateMergingEnabled(false)
                .setDanmakuMargin(lineSpacing);

        if (danmakuView != null) {
            // The parser returns a new, empty Danmakus, so no content is preloaded and the view
            // shows only what addSpanDanmaku adds.
            danmakuParser = new master.flame.danmaku.danmaku.parser.BaseDanmakuParser() {
                @Override
                protected IDanmakus parse() {
                    return createDanmakus();
                }

                protected Danmakus createDanmakus() {
                    return new Danmakus();
                }
            };

            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(master.flame.danmaku.danmaku.model.DanmakuTimer timer) {
                }

                @Override
                public void drawingFinished() {
                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void prepared() {
                    // Playback begins only once the library reports that preparation has finished.
                    danmakuView.start();
                }
            });

            danmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
                @Override
                public boolean onDanmakuClick(IDanmakus danmakus) {

                    Log.d("DFM", "onDanmakuClick: danmakus size:" + danmakus.size());
                    // A click is consumed (true) only when the hit list has a last entry;
                    // otherwise false lets the click pass on.
                    BaseDanmaku latest = danmakus.last();
                    if (null != latest) {
                        Log.d("DFM", "onDanmakuClick: text of latest danmaku:" + latest.text);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDanmakuLongClick(IDanmakus danmakus) {
                    return false;
                }

                @Override
                public boolean onViewClick(IDanmakuView danmakuView) {
                    return false;
                }
            });
            // The prepared callback registered above calls start once this preparation completes.
            danmakuView.prepare(danmakuParser, danmakuContext);
            danmakuView.showFPS(false);
            danmakuView.enableDanmakuDrawingCache(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause is skipped until the view is prepared, since there is nothing to pause before
        // then.
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume is called only when the view is prepared and actually paused.
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (danmakuView != null) {
            // Cleared after release so that addSpanDanmaku returns early once the fragment is
            // destroyed.
            danmakuView.release();
            danmakuView = null;
        }
    }

    public void addSpanDanmaku(ChatEntity message, boolean isSelf) {
        // The danmaku is created before danmakuView is checked for null; the type 1 passed here
        // matches the keys of the line-limit and overlap maps.
        BaseDanmaku mDanmaku = danmakuContext.mDanmakuFactory.createDanmaku(1);
        if (mDanmaku == null || danmakuView == null) {
            return;
        }
        // The sender part is yellow and the message white. For example, name N and content "hello"
        // become "N:" in yellow followed by "hello" in white.
        mDanmaku.text = new SpanUtils()
                .append(message.getSenderName() + ":")
                .setForegroundColor(Color.YELLOW)
                .append(message.getContent())
                .setForegroundColor(Color.WHITE)
                .create();
        // BubbleDrawer.measure overwrites this padding with 10 before the size is computed.
        mDanmaku.padding = textMargin;
        mDanmaku.priority = 0;
        mDanmaku.isLive = isSelf;
        // Scheduled 2000 ms ahead of the view's current time, so the bubble appears about two
        // seconds after it is added.
        mDanmaku.setTime(danmakuView.getCurrentTime() + 2000);
        mDanmaku.textSize = textSize;
        mDanmaku.textColor = 0xffff0000;
        mDanmaku.textShadowColor = 0xffffffff;
        danmakuView.addDanmaku(mDanmaku);
    }


    /**
     * Keeps SpannedCacheStuffer's spanned-text measuring and replaces the background with a
     * rounded bubble; one Paint is reused for every bubble.
     */
    private class BubbleDrawer extends SpannedCacheStuffer {

        final Paint bubblePaint = new Paint();

        @Override
        public void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {

        }

        @Override
        public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
            // padding is forced to the raw value 10 before the superclass measures, replacing the
            // textMargin set in addSpanDanmaku.
            danmaku.padding = 10;
            super.measure(danmaku, paint, fromWorkerThread);
        }

        @Override
        public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
            // 绘制半透明圆角气泡背景
            bubblePaint.setColor(Color.parseColor("#CC000000"));
            // Style, anti-aliasing and dithering are set again on each draw because the paint is
            // shared.
            bubblePaint.setStyle(Paint.Style.FILL);
            bubblePaint.setAntiAlias(true);
            bubblePaint.setDither(true);
            // The bubble is inset by bubblePadding at the top and bottom, and by bubblePadding
            // minus 10 at the sides. For example, with left and top 0, paintWidth 200, paintHeight
            // 60 and bubblePadding 12, the rect is (2, 12, 198, 48).
            RectF bubbleRect = new RectF(left + bubblePadding - 10,
                    top +bubblePadding,
                    left + danmaku.paintWidth - bubblePadding+10,
                    top + danmaku.paintHeight - bubblePadding);
            // The corner radius is half the bubble's height; with the numbers above, (60 - 24) / 2
            // = 18 on a 36-pixel-tall rect, so both ends are semicircles.
            canvas.drawRoundRect(bubbleRect, (danmaku.paintHeight - bubblePadding * 2) / 2.0F, (danmaku.paintHeight - bubblePadding * 2) / 2.0F, bubblePaint);
        }
    }
}
