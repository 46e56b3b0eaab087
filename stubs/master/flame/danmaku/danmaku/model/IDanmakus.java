/*
 * Stand-in for DanmakuFlameMaster's model.IDanmakus (master.flame.danmaku): a collection of
 * danmaku items kept in time order.
 */
package master.flame.danmaku.danmaku.model;

import java.util.List;

public interface IDanmakus {

    boolean addItem(BaseDanmaku item);

    boolean removeItem(BaseDanmaku item);

    int size();

    boolean isEmpty();

    void clear();

    BaseDanmaku first();

    BaseDanmaku last();

    boolean contains(BaseDanmaku item);

    /** A snapshot copy of the items, earliest first. */
    List<BaseDanmaku> toList();
}
