// Stand-in for the Tencent live video SDK's TXCloudVideoView: the view a player renders into and a
// pusher previews the camera in. Nothing is decoded here, so it is a plain FrameLayout.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Clears the debug log drawn over the video; this view draws none.
     */
    public void clearLog() {
    }
}
