/*
 * Stand-in for DanmakuFlameMaster's model.android.SimpleTextCacheStuffer (master.flame.danmaku):
 * measures and draws an item's plain text, one line per '\n', inside its padding, with the
 * context's outline under it; subclasses can draw a background or change how lines are drawn.
 */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SimpleTextCacheStuffer extends BaseCacheStuffer {

    protected static String[] lines(BaseDanmaku danmaku) {
        return String.valueOf(danmaku.text == null ? "" : danmaku.text).split("\n", -1);
    }

    protected static float lineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        String[] lines = lines(danmaku);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        danmaku.paintWidth = width + 2 * danmaku.padding;
        danmaku.paintHeight = lines.length * lineHeight(paint) + 2 * danmaku.padding;
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top,
                            boolean fromWorkerThread, AndroidDisplayer.DisplayerConfig displayerConfig) {
        drawBackground(danmaku, canvas, left, top);
        TextPaint paint = displayerConfig.getPaint(danmaku);
        float lineHeight = lineHeight(paint);
        float ascent = paint.getFontMetrics().ascent;
        float x = left + danmaku.padding;
        float lineTop = top + danmaku.padding;
        boolean outline = displayerConfig.hasOutline(danmaku);
        for (String line : lines(danmaku)) {
            float baseline = lineTop - ascent;
            if (outline) {
                drawStroke(danmaku, line, canvas, x + displayerConfig.getOutlineOffsetX(),
                        baseline + displayerConfig.getOutlineOffsetY(), displayerConfig.getOutlinePaint(danmaku));
            }
            drawText(danmaku, line, canvas, x, baseline, displayerConfig.getPaint(danmaku));
            lineTop += lineHeight;
        }
    }

    /** Draws one line's outline; top is the line's baseline. */
    protected void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        canvas.drawText(lineText, left, top, paint);
    }

    /** Draws one line of text; top is the line's baseline. */
    protected void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        canvas.drawText(lineText, left, top, paint);
    }

    /** Draws behind the item's text; the item covers paintWidth x paintHeight from (left, top). */
    protected void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }
}
