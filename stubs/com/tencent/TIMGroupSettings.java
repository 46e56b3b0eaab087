// Stand-in for the Tencent IM SDK's TIMGroupSettings: the group cache options handed to
// TIMManager.initGroupSettings. The in-memory stand-in keeps every group in memory, so it has no
// options to set.
package com.tencent;

public class TIMGroupSettings {
    public TIMGroupSettings() {
    }
}
