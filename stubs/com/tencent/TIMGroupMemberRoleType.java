// Stand-in for the Tencent IM SDK's TIMGroupMemberRoleType: a member's role in a group.
package com.tencent;

public enum TIMGroupMemberRoleType {
    /**
     * This stub has no Owner role, unlike the SDK's enum.
     */
    Normal,
    Admin
}
