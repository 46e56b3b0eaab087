// Stand-in for the Tencent IM SDK's TIMGroupCacheInfo: the cached description of a group the user
// belongs to, carried by group notifications.
package com.tencent;

public class TIMGroupCacheInfo {
    private final String groupId;
    private final String groupName;

    public TIMGroupCacheInfo(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
