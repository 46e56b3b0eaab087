package com.obdavex.haokanlive.view.actionsheet;

/**
 * One row of an {@link ActionSheetView}: a label and the action it stands for.
 */
public class ActionSheetItem {

    /**
     * The room-management actions and the report reasons. The report reasons' names are sent to
     * the server as the report type, so they must not be renamed.
     */
    public enum ItemType {
        TypeSetManager,
        TypeCancelManager,
        TypeForbiddenSpeaking,
        TypeCacelForbiddenSpeaking,
        TypeReport,
        TypeShotOffRoom,
        Other,
        Sexy,
        Politics,
        Violence
    }

    private final int id;
    private final String title;
    private final ItemType itemType;

    /**
     * The sheet shows the title as the row text and hands the whole item back on a tap, so id and
     * itemType reach the listener unchanged.
     */
    public ActionSheetItem(int id, String title, ItemType itemType) {
        this.id = id;
        this.title = title;
        this.itemType = itemType;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ItemType getItemType() {
        return itemType;
    }
}
