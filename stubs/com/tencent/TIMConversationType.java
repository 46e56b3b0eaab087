// Stand-in for the Tencent IM SDK's TIMConversationType. The order is kept stable because callers
// pass the ordinal through intents.
package com.tencent;

public enum TIMConversationType {
    Invalid,
    C2C,
    Group,
    System
}
