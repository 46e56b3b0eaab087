/*
 * Stand-in for DanmakuFlameMaster's model.android.AndroidDisplayer (master.flame.danmaku): the
 * size and screen density of the view danmaku are drawn on, and (DisplayerConfig) the paints set
 * up from a DanmakuContext that items are measured and drawn with.
 */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDisplayer;

public class AndroidDisplayer implements IDisplayer {

    private int width;
    private int height;
    private float density = 1;
    private int densityDpi = 160;
    private float scaledDensity = 1;
    private final DisplayerConfig config = new DisplayerConfig(this);

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setDensities(float density, int densityDpi, float scaledDensity) {
        this.density = density;
        this.densityDpi = densityDpi;
        this.scaledDensity = scaledDensity;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public float getDensity() {
        return density;
    }

    @Override
    public int getDensityDpi() {
        return densityDpi;
    }

    @Override
    public float getScaledDensity() {
        return scaledDensity;
    }

    public DisplayerConfig getConfig() {
        return config;
    }

    /** The paints items are measured and drawn with, following a DanmakuContext's settings. */
    public static class DisplayerConfig {

        private final AndroidDisplayer displayer;
        private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint outlinePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private int style = IDisplayer.DANMAKU_STYLE_NONE;
        private float[] styleValues = new float[0];
        private boolean bold;
        private float scaleTextSize = 1f;

        DisplayerConfig(AndroidDisplayer displayer) {
            this.displayer = displayer;
        }

        /** Takes over the outline style, boldness and text scale of the context. */
        public void update(DanmakuContext context) {
            style = context.getDanmakuStyle();
            styleValues = context.getDanmakuStyleValues();
            bold = context.isDanmakuBold();
            scaleTextSize = context.getScaleTextSize();
        }

        /** The item's text size in px after scaling; items without one get a density-based size. */
        public float getTextSize(BaseDanmaku danmaku) {
            float size = danmaku.textSize > 0 ? danmaku.textSize : 25f * (displayer.getDensity() - 0.6f);
            return size * scaleTextSize;
        }

        private float styleValue(int index, float fallback) {
            return styleValues != null && styleValues.length > index ? styleValues[index] : fallback;
        }

        /** The text paint set up for the item (size, colour, boldness and shadow style). */
        public TextPaint getPaint(BaseDanmaku danmaku) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(getTextSize(danmaku));
            paint.setColor(danmaku.textColor);
            paint.setFakeBoldText(bold);
            if (style == IDisplayer.DANMAKU_STYLE_SHADOW && danmaku.textShadowColor != 0) {
                paint.setShadowLayer(styleValue(0, 3f), 0, 0, danmaku.textShadowColor);
            } else {
                paint.clearShadowLayer();
            }
            return paint;
        }

        /** Whether an outline (stroke or projection) is drawn under the item's text. */
        public boolean hasOutline(BaseDanmaku danmaku) {
            return danmaku.textShadowColor != 0 && (style == IDisplayer.DANMAKU_STYLE_STROKEN
                    || style == IDisplayer.DANMAKU_STYLE_PROJECTION);
        }

        /** Horizontal offset of the outline: the projection's dx, 0 for a stroke. */
        public float getOutlineOffsetX() {
            return style == IDisplayer.DANMAKU_STYLE_PROJECTION ? styleValue(0, 1f) : 0;
        }

        /** Vertical offset of the outline: the projection's dy, 0 for a stroke. */
        public float getOutlineOffsetY() {
            return style == IDisplayer.DANMAKU_STYLE_PROJECTION ? styleValue(1, 1f) : 0;
        }

        /** The paint for the item's outline, in its textShadowColor. */
        public TextPaint getOutlinePaint(BaseDanmaku danmaku) {
            outlinePaint.setTextSize(getTextSize(danmaku));
            outlinePaint.setFakeBoldText(bold);
            outlinePaint.setColor(danmaku.textShadowColor);
            if (style == IDisplayer.DANMAKU_STYLE_STROKEN) {
                outlinePaint.setStyle(Paint.Style.STROKE);
                outlinePaint.setStrokeWidth(styleValue(0, 3f));
            } else {
                outlinePaint.setStyle(Paint.Style.FILL);
                outlinePaint.setStrokeWidth(0);
            }
            return outlinePaint;
        }

        /** Extra room the outline needs on each side. */
        public float getOutlineExtent() {
            if (style == IDisplayer.DANMAKU_STYLE_STROKEN) {
                return styleValue(0, 3f) / 2f;
            }
            if (style == IDisplayer.DANMAKU_STYLE_PROJECTION) {
                return Math.max(Math.abs(styleValue(0, 1f)), Math.abs(styleValue(1, 1f)));
            }
            return 0;
        }
    }
}
