// Stand-in for the QQ open SDK's com.tencent.open.utils.Global: holds the application context that
// the SDK was started with (the ShareSDK stand-in's QQ and QZone platforms set it when made) and
// opens preferences through it. Before that, getSharedPreferences answers null.
package com.tencent.open.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class Global {
    private static Context context;

    private Global() {
    }

    public static synchronized void setContext(Context ctx) {
        context = ctx == null ? null : (ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
    }

    public static synchronized Context getContext() {
        return context;
    }

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        Context ctx = getContext();
        return ctx == null ? null : ctx.getSharedPreferences(name, mode);
    }
}
