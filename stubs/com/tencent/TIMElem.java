// Stand-in for the Tencent IM SDK's TIMElem: one element (text, custom data, ...) of a message.
package com.tencent;

public abstract class TIMElem {
    public abstract TIMElemType getType();
}
