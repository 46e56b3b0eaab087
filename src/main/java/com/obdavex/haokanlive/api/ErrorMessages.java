/*
 * Turns a numeric status code from the server into a user-facing Chinese message, and for two
 * codes also tells the rest of the app through a broadcast. Codes that are not listed fall back to
 * the same text as code 1. Code 5001 sends a "force_update" broadcast, and -1001 logs a warning
 * and sends "bd_sxb_exit". Both happen only when a Context is given, so passing null returns the
 * message with no side effect.
 */
package com.obdavex.haokanlive.api;

import android.content.Context;
import android.content.Intent;

import com.obdavex.haokanlive.log.Logger;

public class ErrorMessages {

    public static String getErrorMessage(int code, Context context) {
        String errMsg = "未知错误";
        // The order of the cases has no effect; each code maps to exactly one message, and any
        // other code keeps the default set above.
        switch (code) {
            case 0:
                errMsg = "成功";
                break;
            case 1:
                errMsg = "未知错误";
                break;
            case 2:
                errMsg = "请求参数不足";
                break;
            case 3:
                errMsg = "请求无效";
                break;
            case 4:
                errMsg = "验证码错误";
                break;
            case 5:
                errMsg = "用户未找到";
                break;
            case 10:
                errMsg = "余额不足";
                break;
            case 11:
                errMsg = "创建订单失败";
                break;
            case 12:
                errMsg = "获取拉黑状态失败";
                break;
            case 6:
                errMsg = "手机号已经存在";
                break;
            case 7:
                errMsg = "用户名或密码错误";
                break;
            case 8:
                errMsg = "验证码发送失败";
                break;
            case 9:
                errMsg = "TOKEN验证失败";
                break;
            case 1005:
                errMsg = "用户不存在";
                break;
            case 6003:
                errMsg = "用户已有游戏房间";
                break;
            case 1011:
                errMsg = "用户名密码错误";
                break;
            case 3002:
                errMsg = "主播守护满额了";
                break;
            case 3003:
                errMsg = "已经购买过该主播守护";
                break;
            case 5001:
                errMsg = "需要更新版本！";
                // Each call with this code broadcasts again, so a caller that maps the same error
                // several times sends several broadcasts.
                if (context != null) {
                    Intent intent = new Intent("force_update");
                    context.sendBroadcast(intent);
                }
                break;
            case -1001:
                errMsg = "请重新登录！";
                if (context != null) {
                    Logger.warn("StateCode", "1001 重新登录");
                    Intent intent = new Intent("bd_sxb_exit");
                    context.sendBroadcast(intent);
                }
                break;
        }
        return errMsg;
    }
}
