/*
 * Stand-in for DanmakuFlameMaster's model.android.SpannedCacheStuffer (master.flame.danmaku): like
 * SimpleTextCacheStuffer, but an item whose text is Spanned (e.g. coloured parts) is laid out and
 * drawn with its spans.
 */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SpannedCacheStuffer extends SimpleTextCacheStuffer {

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        if (danmaku.text instanceof Spanned) {
            int width = (int) Math.ceil(StaticLayout.getDesiredWidth(danmaku.text, paint));
            StaticLayout layout = new StaticLayout(danmaku.text, paint, Math.max(width, 1),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            danmaku.obj = layout;
            danmaku.paintWidth = layout.getWidth() + 2 * danmaku.padding;
            danmaku.paintHeight = layout.getHeight() + 2 * danmaku.padding;
        } else {
            danmaku.obj = null;
            super.measure(danmaku, paint, fromWorkerThread);
        }
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top,
                            boolean fromWorkerThread, AndroidDisplayer.DisplayerConfig displayerConfig) {
        if (!(danmaku.obj instanceof StaticLayout)) {
            super.drawDanmaku(danmaku, canvas, left, top, fromWorkerThread, displayerConfig);
            return;
        }
        drawBackground(danmaku, canvas, left, top);
        // Sets up the paint the layout was built with (it is the displayer's shared paint).
        TextPaint paint = displayerConfig.getPaint(danmaku);
        if (displayerConfig.hasOutline(danmaku)) {
            // Spans colour the glyphs, so the outline is drawn as a tight shadow around them.
            paint.setShadowLayer(Math.max(1f, displayerConfig.getOutlineExtent()),
                    displayerConfig.getOutlineOffsetX(), displayerConfig.getOutlineOffsetY(),
                    danmaku.textShadowColor);
        }
        StaticLayout layout = (StaticLayout) danmaku.obj;
        canvas.save();
        canvas.translate(left + danmaku.padding, top + danmaku.padding);
        layout.draw(canvas);
        canvas.restore();
        paint.clearShadowLayer();
    }
}
