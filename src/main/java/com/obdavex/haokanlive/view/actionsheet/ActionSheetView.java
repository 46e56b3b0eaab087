/*
 * Builds a bottom sheet in code: a grey outer column holds a white panel (a hidden title row, its
 * divider and a container of item rows), followed by a separate cancel row. The setters can be
 * called in any order once the view is built, because the constructor creates every fixed part.
 * Every row sends its taps to the single onClick here, which tells the cancel row apart from item
 * rows and passes the tap on to the listener.
 */
package com.obdavex.haokanlive.view.actionsheet;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import com.obdavex.haokanlive.utils.DensityUtils;

/**
 * A bottom action sheet built in code: an optional title, one row per item and a cancel row.
 * It does not close itself; the listener decides what happens after a tap, usually by dismissing
 * the BottomSheetLayout that shows it.
 */
public class ActionSheetView extends LinearLayout implements View.OnClickListener {

    /**
     * Hidden until a non-empty title is set; titleDivider always takes the same visibility.
     */
    private TextView titleView;
    private View titleDivider;
    /**
     * Holds only item rows and the dividers between them, so a rebuild never touches the title or
     * the cancel row.
     */
    private LinearLayout itemContainer;
    private TextView cancelView;
    /**
     * While this is null, taps on any row do nothing.
     */
    private ActionSheetListener listener;

    public ActionSheetView(Context context) {
        // Passing null attrs sends both constructors through initViews exactly once.
        this(context, null);
    }

    public ActionSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        // This grey shows through the 6dp gap above the cancel row and sets it apart from the
        // white panel.
        setBackgroundColor(Color.parseColor("#EEEEEE"));
        // Taps on the gaps between rows are swallowed so they do not reach the dimmed area behind.
        setClickable(true);

        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(VERTICAL);
        panel.setBackgroundColor(Color.WHITE);

        titleView = new TextView(getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor("#999999"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleView.setVisibility(GONE);
        panel.addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(44)));

        titleDivider = createDivider();
        titleDivider.setVisibility(GONE);
        panel.addView(titleDivider);

        itemContainer = new LinearLayout(getContext());
        itemContainer.setOrientation(VERTICAL);
        panel.addView(itemContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The cancel row sits outside the panel, so setActionSheetItemList never removes it;
        // onClick recognises it by identity, not by tag.
        cancelView = createRow("取消");
        cancelView.setOnClickListener(this);
        LayoutParams cancelParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(50));
        cancelParams.topMargin = DensityUtils.dpToPx(6);
        addView(cancelView, cancelParams);
    }

    public void setActionSheetListener(ActionSheetListener listener) {
        this.listener = listener;
    }

    /**
     * An empty title hides the title row.
     */
    public void setActionSheetTitle(String title) {
        titleView.setText(title);
        // TextUtils.isEmpty treats null as empty, so a null title hides the row as well.
        int visibility = TextUtils.isEmpty(title) ? GONE : VISIBLE;
        titleView.setVisibility(visibility);
        titleDivider.setVisibility(visibility);
    }

    /**
     * Rebuilds the rows from the list at the time of the call. Changing the list afterwards does
     * not change the sheet.
     */
    public void setActionSheetItemList(List<ActionSheetItem> items) {
        // Clearing comes before the null check, so a null list leaves a sheet with no item rows,
        // only the title and cancel.
        itemContainer.removeAllViews();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            ActionSheetItem item = items.get(i);
            // Dividers go only between rows: three items give three rows and two dividers, five
            // children in all.
            if (i > 0) {
                itemContainer.addView(createDivider());
            }
            TextView row = createRow(item.getTitle());
            // The tag carries the item back to onClick, so no index or separate list has to be
            // kept.
            row.setTag(item);
            row.setOnClickListener(this);
            itemContainer.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(50)));
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == cancelView) {
            listener.onCancel();
        } else if (v.getTag() instanceof ActionSheetItem) {
            listener.onItemClick(v, (ActionSheetItem) v.getTag());
        }
    }

    private TextView createRow(String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(Color.parseColor("#333333"));
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setBackgroundColor(Color.WHITE);
        return row;
    }

    private View createDivider() {
        View divider = new View(getContext());
        divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // One raw pixel, not dp, so the line stays at the thinnest width on every screen density.
        divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        return divider;
    }

    public interface ActionSheetListener {
        void onItemClick(View itemView, ActionSheetItem item);

        void onCancel();
    }
}
