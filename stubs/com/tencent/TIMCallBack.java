// Stand-in for the Tencent IM SDK's TIMCallBack: the result of an IM call that returns no value.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
