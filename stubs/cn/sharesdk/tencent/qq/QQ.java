// Stand-in for ShareSDK's QQ: the QQ platform (behaviour in cn.sharesdk.framework.Platform).
package cn.sharesdk.tencent.qq;

import android.content.Context;

import com.tencent.open.utils.Global;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ(Context context) {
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
