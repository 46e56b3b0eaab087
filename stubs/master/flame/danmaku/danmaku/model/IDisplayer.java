/*
 * Stand-in for DanmakuFlameMaster's model.IDisplayer (master.flame.danmaku): what the danmaku
 * engine knows about the surface it draws on, and the text outline styles.
 */
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {

    /** No outline. */
    int DANMAKU_STYLE_NONE = 0;
    /** A shadow of the given radius in textShadowColor. */
    int DANMAKU_STYLE_SHADOW = 1;
    /** A stroke of the given width in textShadowColor around each glyph. */
    int DANMAKU_STYLE_STROKEN = 2;
    /** A copy offset by (dx, dy) in textShadowColor. */
    int DANMAKU_STYLE_PROJECTION = 3;

    int getWidth();

    int getHeight();

    float getDensity();

    int getDensityDpi();

    float getScaledDensity();
}
