// Stand-in for the Tencent IM SDK's TIMMessageDraft: the unsent elements kept on a conversation.
package com.tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TIMMessageDraft {
    private final List<TIMElem> elems = new ArrayList<>();

    public void addElem(TIMElem elem) {
        if (elem != null) {
            elems.add(elem);
        }
    }

    public List<TIMElem> getElems() {
        return Collections.unmodifiableList(elems);
    }
}
