/*
 * Stand-in for DanmakuFlameMaster's model.android.ViewCacheStuffer (master.flame.danmaku): items
 * are drawn by app views, recycler-style: one view holder per item type is created, bound to the
 * item, measured to give the item's size, and drawn at the item's position.
 */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.View;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class ViewCacheStuffer<VH extends ViewCacheStuffer.ViewHolder> extends BaseCacheStuffer {

    /** Holds the view that draws items of one type. */
    public static abstract class ViewHolder {

        protected final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public void measure(int widthMeasureSpec, int heightMeasureSpec) {
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        public int getMeasureWidth() {
            return itemView.getMeasuredWidth();
        }

        public int getMeasureHeight() {
            return itemView.getMeasuredHeight();
        }

        public void layout(int l, int t, int r, int b) {
            itemView.layout(l, t, r, b);
        }

        public void draw(Canvas canvas, AndroidDisplayer.DisplayerConfig displayerConfig) {
            itemView.draw(canvas);
        }
    }

    private final SparseArray<VH> holders = new SparseArray<>();

    /** Makes the holder that draws items of the given type. */
    public abstract VH createViewHolder(int viewType);

    /**
     * Shows the item in the holder's view; paint is the text paint the item is measured with
     * (null when there is none).
     */
    public abstract void bindViewHolder(int viewType, VH viewHolder, BaseDanmaku danmaku,
                                        AndroidDisplayer.DisplayerConfig displayerConfig, TextPaint paint);

    private VH holderFor(int viewType) {
        VH holder = holders.get(viewType);
        if (holder == null) {
            holder = createViewHolder(viewType);
            holders.put(viewType, holder);
        }
        return holder;
    }

    private void measureHolder(VH holder) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.measure(unspecified, unspecified);
        holder.layout(0, 0, holder.getMeasureWidth(), holder.getMeasureHeight());
    }

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        int viewType = danmaku.getType();
        VH holder = holderFor(viewType);
        bindViewHolder(viewType, holder, danmaku, null, paint);
        measureHolder(holder);
        danmaku.paintWidth = holder.getMeasureWidth() + 2 * danmaku.padding;
        danmaku.paintHeight = holder.getMeasureHeight() + 2 * danmaku.padding;
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top,
                            boolean fromWorkerThread, AndroidDisplayer.DisplayerConfig displayerConfig) {
        int viewType = danmaku.getType();
        VH holder = holderFor(viewType);
        bindViewHolder(viewType, holder, danmaku, displayerConfig,
                displayerConfig == null ? null : displayerConfig.getPaint(danmaku));
        measureHolder(holder);
        canvas.save();
        canvas.translate(left + danmaku.padding, top + danmaku.padding);
        holder.draw(canvas, displayerConfig);
        canvas.restore();
    }

    @Override
    public void clearCaches() {
        holders.clear();
    }
}
