// Stand-in for ShareSDK's QZone: the QQ zone platform (behaviour in cn.sharesdk.framework.Platform).
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import com.tencent.open.utils.Global;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone(Context context) {
        super(context);
        // Making the platform starts the QQ open SDK, which keeps the application context.
        if (context != null) {
            Global.setContext(context);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }
}
