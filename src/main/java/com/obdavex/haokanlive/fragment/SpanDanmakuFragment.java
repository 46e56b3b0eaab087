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

import master.flame.danmaku.a.c;
import master.flame.danmaku.a.f;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.e;
import master.flame.danmaku.danmaku.model.android.j;
import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.l;

public class SpanDanmakuFragment extends HkFragment {


    private f danmakuView;
    private DanmakuContext danmakuContext;
    private master.flame.danmaku.danmaku.a.a danmakuParser;
    /**
     * Given in dp/sp and turned into px once by convertDimensions; calling that again would scale
     * the values twice.
     */
    private float textSize = 14f;
    private int textMargin = 10;
    private int bubblePadding = 4;
    private int bubbleGap = 8;
    private int lineSpacing = 6;

    private void convertDimensions() {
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

        // Must run before the context is built, because lineSpacing is passed to it in px.
        convertDimensions();

        Map<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        // Keys are danmaku type 1, the same type created in addSpanDanmaku.
        maxLinesPair.put(1, 2);

        Map<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(1, true);

        danmakuView = (f) view.findViewById(R.id.sv_danmaku);
        danmakuContext = DanmakuContext.a();
        danmakuContext.a(2, new float[]{3})
                .b(false)
                .b(1.5f)
                .a(1.2f)
                .a(new BubbleDrawer(), null)
                .a(maxLinesPair)
                .b(overlappingEnablePair)
                .b(false)
                .a(lineSpacing);

        if (danmakuView != null) {
            danmakuParser = new master.flame.danmaku.danmaku.a.a() {
                @Override
                protected l b() {
                    return createDanmakus();
                }

                protected e createDanmakus() {
                    return new e();
                }
            };

            danmakuView.setCallback(new c.a() {
                @Override
                public void a(master.flame.danmaku.danmaku.model.f timer) {
                }

                @Override
                public void a() {
                }

                @Override
                public void a(d danmaku) {
                }

                @Override
                public void b() {
                    // Called once the view is ready; starts playback.
                    danmakuView.c();
                }
            });

            danmakuView.setOnDanmakuClickListener(new f.a() {
                @Override
                public boolean a(l danmakus) {

                    Log.d("DFM", "onDanmakuClick: danmakus size:" + danmakus.a());
                    d latest = danmakus.d();
                    if (null != latest) {
                        Log.d("DFM", "onDanmakuClick: text of latest danmaku:" + latest.b);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean b(l danmakus) {
                    return false;
                }

                @Override
                public boolean a(f danmakuView) {
                    return false;
                }
            });
            danmakuView.a(danmakuParser, danmakuContext);
            danmakuView.b(false);
            danmakuView.a(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (danmakuView != null && danmakuView.a()) {
            danmakuView.d();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (danmakuView != null && danmakuView.a() && danmakuView.b()) {
            danmakuView.e();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (danmakuView != null) {
            danmakuView.f();
            danmakuView = null;
        }
    }

    public void addSpanDanmaku(ChatEntity message, boolean isSelf) {
        // Creates a type-1 item; returns early when there is no item or the view has already been
        // destroyed.
        d mDanmaku = danmakuContext.t.a(1);
        if (mDanmaku == null || danmakuView == null) {
            return;
        }
        mDanmaku.b = new SpanUtils()
                .append(message.getSenderName() + ":")
                .setForegroundColor(Color.YELLOW)
                .append(message.getContent())
                .setForegroundColor(Color.WHITE)
                .create();
        mDanmaku.m = textMargin;
        mDanmaku.n = 0;
        mDanmaku.x = isSelf;
        // Shown 2000 ms after the view's current time.
        mDanmaku.d(danmakuView.getCurrentTime() + 2000);
        mDanmaku.k = textSize;
        mDanmaku.f = 0xffff0000;
        mDanmaku.i = 0xffffffff;
        danmakuView.a(mDanmaku);
    }


    private class BubbleDrawer extends j {

        final Paint bubblePaint = new Paint();

        @Override
        public void a(d danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {

        }

        @Override
        public void a(d danmaku, TextPaint paint, boolean fromWorkerThread) {
            // Overrides the margin set in addSpanDanmaku with a fixed 10 before measuring.
            danmaku.m = 10;
            super.a(danmaku, paint, fromWorkerThread);
        }

        @Override
        public void a(d danmaku, Canvas canvas, float left, float top) {
            // 绘制半透明圆角气泡背景
            bubblePaint.setColor(Color.parseColor("#CC000000"));
            bubblePaint.setStyle(Paint.Style.FILL);
            bubblePaint.setAntiAlias(true);
            bubblePaint.setDither(true);
            // Inset by bubblePadding and widened by 10 px on each side; the corner radius is half
            // the inner height, which gives pill-shaped ends.
            RectF bubbleRect = new RectF(left + bubblePadding - 10,
                    top +bubblePadding,
                    left + danmaku.o - bubblePadding+10,
                    top + danmaku.p - bubblePadding);
            canvas.drawRoundRect(bubbleRect, (danmaku.p - bubblePadding * 2) / 2.0F, (danmaku.p - bubblePadding * 2) / 2.0F, bubblePaint);
        }
    }
}
