// Stand-in for the Tencent IM SDK's TIMMessageStatus: where a message is in its life.
package com.tencent;

public enum TIMMessageStatus {
    Sending,
    SendSucc,
    SendFail,
    HasDeleted
}
