package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.DiskRewardModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The prize wheel of the disk game: eight 45° sectors in alternating colours, each with its
 * prize icon and amount. {@link #loadIcons(List)} takes the wheel's prizes, downloads their icons
 * and, once every icon has arrived or failed, calls
 * {@link OnLoadFinishListener#onLoadFinished()} so the caller can start spinning (the caller turns
 * the whole view with setRotation).
 * <p>
 * Prize i is drawn centred at (157.5 - 45 * i)° clockwise from 12 o'clock, counter-clockwise in
 * list order. Turning the view clockwise by (202.5 + 45 * i) mod 360 degrees therefore brings
 * prize i under a pointer at the top, which is the angle table DiskDialogFragment uses.
 */
public class TurnTableView extends View {

    public static final int SECTOR_COUNT = 8;
    private static final float SECTOR_SWEEP = 360f / SECTOR_COUNT;
    private static final float FIRST_CENTER_ANGLE = 157.5f;

    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF arcRect = new RectF();
    private final RectF iconRect = new RectF();

    private final List<DiskRewardModel.BigWheelBean> prizes = new ArrayList<>();
    /**
     * Indexed by sector. Only the first prizes.size() entries can be non-null.
     */
    private final Bitmap[] icons = new Bitmap[SECTOR_COUNT];
    private OnLoadFinishListener callback;
    // Bumped by every loadIcons call so results of an older load are ignored.
    private int loadGeneration;
    private int pendingIcons;

    public TurnTableView(Context context) {
        this(context, null);
    }

    public TurnTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.parseColor("#FFD54F"));
        textPaint.setColor(Color.parseColor("#8B2500"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setCallback(OnLoadFinishListener callback) {
        this.callback = callback;
    }

    /**
     * Shows the first eight prizes and fetches their icons; the listener is told when all fetches
     * have ended (at once when there is nothing to fetch).
     */
    public void loadIcons(List<DiskRewardModel.BigWheelBean> items) {
        // The generation is incremented first, so results from any earlier load are dropped.
        final int generation = ++loadGeneration;
        prizes.clear();
        for (int i = 0; i < SECTOR_COUNT; i++) {
            icons[i] = null;
        }
        if (items != null) {
            // Prizes beyond the eighth are ignored. With fewer prizes, the remaining sectors stay
            // coloured but empty.
            for (int i = 0; i < items.size() && i < SECTOR_COUNT; i++) {
                prizes.add(items.get(i));
            }
        }
        invalidate();

        List<Integer> toFetch = new ArrayList<>();
        for (int i = 0; i < prizes.size(); i++) {
            if (!TextUtils.isEmpty(prizes.get(i).getIcon())) {
                toFetch.add(i);
            }
        }
        // With nothing to fetch, or Fresco not initialised, no icon is loaded and only amounts are
        // drawn. The finish is posted so the listener is always called after loadIcons returns, as
        // in the fetching case, and only if no newer load started.
        if (toFetch.isEmpty() || !Fresco.hasBeenInitialized()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (generation == loadGeneration) {
                        notifyLoadFinished();
                    }
                }
            });
            return;
        }

        // The count is set before any subscribe. The immediate executor may deliver a cached
        // result inside subscribe, and this order keeps the count from reaching zero early.
        pendingIcons = toFetch.size();
        for (final int index : toFetch) {
            String url = ApiClient.giftImageUrl(prizes.get(index).getIcon());
            ImageRequest request = ImageRequest.fromUri(Uri.parse(url));
            DataSource<CloseableReference<CloseableImage>> source =
                    Fresco.getImagePipeline().fetchDecodedImage(request, getContext());
            source.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    // A stale result returns without touching pendingIcons, which now belongs to
                    // the newer load.
                    if (generation != loadGeneration) {
                        return;
                    }
                    // The pipeline recycles its bitmap after this call, so keep a copy.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        icons[index] = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                        invalidate();
                    }
                    // A null or recycled bitmap still counts as settled, so one bad icon cannot
                    // block the finish callback.
                    onIconSettled();
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    onIconSettled();
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }
    }

    private void onIconSettled() {
        pendingIcons--;
        // The count reaches zero exactly once per load, so the listener is notified once.
        if (pendingIcons == 0) {
            notifyLoadFinished();
        }
    }

    private void notifyLoadFinished() {
        if (callback != null) {
            callback.onLoadFinished();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The wheel is a circle that fits the smaller of the padded width and height.
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The rim takes 4% of the radius, and the sectors fill the circle inside it.
        float rim = radius * 0.04f;
        float inner = radius - rim;
        arcRect.set(cx - inner, cy - inner, cx + inner, cy + inner);

        for (int i = 0; i < SECTOR_COUNT; i++) {
            float center = FIRST_CENTER_ANGLE - SECTOR_SWEEP * i;
            // drawArc counts from 3 o'clock, the centre angle from 12 o'clock.
            float start = center - SECTOR_SWEEP / 2f - 90f;
            // With eight sectors, an even count, the colours alternate all the way round,
            // including between sectors 7 and 0.
            sectorPaint.setColor(i % 2 == 0 ? Color.parseColor("#FFF3D6") : Color.parseColor("#FFC857"));
            canvas.drawArc(arcRect, start, SECTOR_SWEEP, true, sectorPaint);
        }
        rimPaint.setStrokeWidth(rim);
        // The stroke is centred on the path, so inset by half its width the whole rim stays within
        // radius.
        canvas.drawCircle(cx, cy, radius - rim / 2f, rimPaint);

        textPaint.setTextSize(radius * 0.11f);
        float iconSize = radius * 0.26f;
        for (int i = 0; i < prizes.size(); i++) {
            float center = FIRST_CENTER_ANGLE - SECTOR_SWEEP * i;
            canvas.save();
            // Rotate so the sector's centre line points straight up, then draw along it.
            canvas.rotate(center, cx, cy);
            // The amount sits at 78% of the inner radius out from the centre, with the icon just
            // below it, towards the hub.
            float textBaseline = cy - inner * 0.78f;
            canvas.drawText(String.valueOf(prizes.get(i).getPrice()), cx, textBaseline, textPaint);
            Bitmap icon = icons[i];
            if (icon != null) {
                float iconTop = textBaseline + radius * 0.05f;
                iconRect.set(cx - iconSize / 2f, iconTop, cx + iconSize / 2f, iconTop + iconSize);
                canvas.drawBitmap(icon, null, iconRect, bitmapPaint);
            }
            canvas.restore();
        }
    }

    public interface OnLoadFinishListener {
        /**
         * All prize icons have been fetched (or failed); the wheel is ready to spin.
         */
        void onLoadFinished();
    }
}
