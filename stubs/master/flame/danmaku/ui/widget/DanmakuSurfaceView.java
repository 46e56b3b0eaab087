/*
 * Stand-in for DanmakuFlameMaster's ui.widget.DanmakuSurfaceView (master.flame.danmaku), the
 * variant that draws on its own surface. Here it draws in the normal view hierarchy, exactly like
 * DanmakuView, which also keeps it testable off-device.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DanmakuSurfaceView extends DanmakuView {

    public DanmakuSurfaceView(Context context) {
        super(context);
    }

    public DanmakuSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
