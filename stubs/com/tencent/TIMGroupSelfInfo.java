// Stand-in for the Tencent IM SDK's TIMGroupSelfInfo: the logged-in user's standing in a group,
// answered by TIMGroupManager.getSelfInfo.
package com.tencent;

public class TIMGroupSelfInfo {
    private final TIMGroupMemberRoleType role;

    TIMGroupSelfInfo(TIMGroupMemberRoleType role) {
        this.role = role;
    }

    public TIMGroupMemberRoleType getRole() {
        return role;
    }
}
