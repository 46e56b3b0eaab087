// Stand-in for the Tencent IM SDK's TIMElemType: the kinds of message element this stand-in carries.
package com.tencent;

public enum TIMElemType {
    Invalid,
    Text,
    Custom
}
