// Stand-in for the Tencent IM SDK's TIMFriendResult: the outcome for one identifier of a
// friendship call (black-list add or remove).
package com.tencent;

public class TIMFriendResult {
    /** The call took effect for this identifier. */
    public static final int STATUS_SUCC = 0;
    /** Nothing changed: the identifier was already in, or not in, the list. */
    public static final int STATUS_UNCHANGED = 1;

    private final String identifier;
    private final int status;

    TIMFriendResult(String identifier, int status) {
        this.identifier = identifier;
        this.status = status;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getStatus() {
        return status;
    }
}
