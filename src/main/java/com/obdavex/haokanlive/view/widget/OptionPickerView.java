package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog with one to three wheel columns to pick options from. With
 * {@link #setItems(ArrayList)} there is one column; with
 * {@link #setPickerData(ArrayList, ArrayList, ArrayList, boolean)} there are up to three, and when
 * linked the second column lists the children of the first column's choice and the third the
 * children of the second's (province / city / district). "确定" reports the chosen indexes to the
 * {@link OnOptionSelectListener} and closes the dialog; "取消" only closes it. Items are shown by
 * their toString().
 */
public class OptionPickerView<T> extends PickerDialog {

    private final NumberPicker[] wheels = new NumberPicker[3];

    private ArrayList<T> options1Items;
    private ArrayList<ArrayList<T>> options2Items;
    private ArrayList<ArrayList<ArrayList<T>>> options3Items;
    private boolean linkage;
    private final boolean[] cyclic = new boolean[3];
    private OnOptionSelectListener selectListener;

    public OptionPickerView(Context context) {
        super(context);
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheel.setVisibility(View.GONE);
            wheels[i] = wheel;
            wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        wheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linkage) {
                    refreshSecond(0);
                    refreshThird(0);
                }
            }
        });
        wheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linkage) {
                    refreshThird(0);
                }
            }
        });
    }

    @Override
    protected void onConfirm() {
        if (selectListener != null) {
            selectListener.onOptionSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue());
        }
    }

    /**
     * One column of options.
     */
    public void setItems(ArrayList<T> items) {
        setPickerData(items, null, null, false);
    }

    /**
     * Up to three columns; a null list leaves its column out. When linkage is false the second
     * and third columns always show the children of the first entries.
     */
    public void setPickerData(ArrayList<T> options1, ArrayList<ArrayList<T>> options2,
                              ArrayList<ArrayList<ArrayList<T>>> options3, boolean linkage) {
        this.options1Items = options1;
        this.options2Items = options2;
        this.options3Items = options3;
        this.linkage = linkage;
        fillWheel(0, options1, 0);
        refreshSecond(0);
        refreshThird(0);
    }

    private void refreshSecond(int selected) {
        fillWheel(1, childList(options2Items, linkage ? wheels[0].getValue() : 0), selected);
    }

    private void refreshThird(int selected) {
        List<T> third = null;
        if (options3Items != null) {
            List<ArrayList<T>> group = childList(options3Items, linkage ? wheels[0].getValue() : 0);
            third = childList(group, linkage ? wheels[1].getValue() : 0);
        }
        fillWheel(2, third, selected);
    }

    private static <E> E childList(List<E> lists, int index) {
        if (lists == null || lists.isEmpty()) {
            return null;
        }
        return lists.get(Math.max(0, Math.min(index, lists.size() - 1)));
    }

    /**
     * Puts items on a wheel; a null list hides the wheel, an empty one shows a single blank row.
     */
    private void fillWheel(int column, List<T> items, int selected) {
        NumberPicker wheel = wheels[column];
        if (items == null) {
            wheel.setVisibility(View.GONE);
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(0);
            return;
        }
        String[] labels;
        if (items.isEmpty()) {
            labels = new String[]{" "};
        } else {
            labels = new String[items.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = String.valueOf(items.get(i));
            }
        }
        // The displayed values must never be shorter than the range, so clear them first.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(Math.max(0, Math.min(selected, labels.length - 1)));
        wheel.setWrapSelectorWheel(cyclic[column]);
        wheel.setVisibility(View.VISIBLE);
    }

    public void setCyclic(boolean cyclic) {
        setCyclic(cyclic, cyclic, cyclic);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        cyclic[0] = cyclic1;
        cyclic[1] = cyclic2;
        cyclic[2] = cyclic3;
        for (int i = 0; i < wheels.length; i++) {
            wheels[i].setWrapSelectorWheel(cyclic[i]);
        }
    }

    public void setSelectedIndex(int index) {
        setSelectedIndexes(index, 0, 0);
    }

    public void setSelectedIndexes(int index1, int index2, int index3) {
        wheels[0].setValue(Math.max(0, Math.min(index1, wheels[0].getMaxValue())));
        refreshSecond(index2);
        refreshThird(index3);
    }

    public void setOnOptionSelectListener(OnOptionSelectListener listener) {
        this.selectListener = listener;
    }

    public interface OnOptionSelectListener {
        /**
         * Indexes chosen in the first, second and third column; 0 for columns not shown.
         */
        void onOptionSelect(int options1, int options2, int options3);
    }
}
