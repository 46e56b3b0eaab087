/*
 * Builds a year, a month and a day NumberPicker, each followed by a label, in the inherited wheel
 * row, and keeps the day wheel's range matched to the chosen year and month. Changes to the year
 * or month wheel, setYearRange and setSelectedDate all pass through updateDayRange, which
 * recomputes the month length, clamps the day and applies the wrap setting again. On confirm the
 * three wheel values are turned back into a Date.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Bottom dialog with year / month (/ day) wheels to pick a date. The day wheel always matches the
 * chosen month (28 to 31 days). "确定" reports the date (at 00:00 local time) to the
 * {@link OnTimeSelectListener} and closes the dialog; "取消" only closes it.
 */
public class TimePickerView extends PickerDialog {

    /**
     * YEAR_MONTH hides the day wheel and its label, and its reported date always uses day 1.
     */
    public enum Type {
        YEAR_MONTH_DAY,
        YEAR_MONTH
    }

    /**
     * The year wheel covers these years until setYearRange narrows it.
     */
    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private final Type type;
    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private final TextView[] labels = new TextView[3];
    private boolean cyclic = true;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        this.type = type;
        wheelRow.setGravity(Gravity.CENTER_VERTICAL);
        yearWheel = addWheel(context, wheelRow, 0, "年");
        monthWheel = addWheel(context, wheelRow, 1, "月");
        dayWheel = addWheel(context, wheelRow, 2, "日");

        if (type == Type.YEAR_MONTH) {
            dayWheel.setVisibility(View.GONE);
        }
        // Must run after the three addWheel calls, because it reads every slot of the labels
        // array.
        setLabelVisible(false);
        yearWheel.setMinValue(DEFAULT_START_YEAR);
        yearWheel.setMaxValue(DEFAULT_END_YEAR);
        monthWheel.setMinValue(1);
        monthWheel.setMaxValue(12);
        // Runs before the change listeners are attached, so it calls updateDayRange itself rather
        // than relying on them.
        setSelectedDate(new Date());

        NumberPicker.OnValueChangeListener dayUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        // NumberPicker reports only changes made by the user, not by setValue, which is why the
        // setters refresh the day range themselves.
        yearWheel.setOnValueChangedListener(dayUpdater);
        monthWheel.setOnValueChangedListener(dayUpdater);
    }

    @Override
    protected void onConfirm() {
        if (timeSelectListener != null) {
            timeSelectListener.onTimeSelect(getSelectedDate());
        }
    }

    /**
     * Each wheel gets weight 1, so visible wheels share the row width equally, while the label
     * takes only its text width; blocking descendant focus keeps the wheel's text field from
     * taking input focus.
     */
    private NumberPicker addWheel(Context context, LinearLayout row, int index, String label) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextColor(Color.parseColor("#333333"));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.addView(labelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        labels[index] = labelView;
        return wheel;
    }

    /**
     * Limits the year wheel to startYear..endYear (inclusive); the current choice is clamped.
     */
    public void setYearRange(int startYear, int endYear) {
        yearWheel.setMinValue(startYear);
        // An end year below the start year leaves a single year: setYearRange(2000, 1990) allows
        // only 2000.
        yearWheel.setMaxValue(Math.max(startYear, endYear));
        applyCyclic();
        updateDayRange();
    }

    public void setSelectedDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date == null ? new Date() : date);
        int year = calendar.get(Calendar.YEAR);
        // A date outside the wheel's range is clamped: with the default range, the year 2150 shows
        // as 2100.
        yearWheel.setValue(Math.max(yearWheel.getMinValue(), Math.min(year, yearWheel.getMaxValue())));
        monthWheel.setValue(calendar.get(Calendar.MONTH) + 1);
        updateDayRange();
        // Matters when the year was clamped: 29 Feb 2024 with a maximum year of 2023 gives
        // February 2023, which has 28 days, so the day becomes 28.
        dayWheel.setValue(Math.min(calendar.get(Calendar.DAY_OF_MONTH), dayWheel.getMaxValue()));
    }

    /**
     * Whether the wheels wrap around (December back to January and so on).
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        applyCyclic();
    }

    /**
     * Shows or hides the 年 / 月 / 日 labels next to the wheels.
     */
    public void setLabelVisible(boolean visible) {
        for (int i = 0; i < labels.length; i++) {
            // Only the day label, at index 2, depends on the type.
            boolean columnShown = i < 2 || type == Type.YEAR_MONTH_DAY;
            labels[i].setVisibility(visible && columnShown ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.timeSelectListener = listener;
    }

    private void applyCyclic() {
        yearWheel.setWrapSelectorWheel(cyclic);
        monthWheel.setWrapSelectorWheel(cyclic);
        dayWheel.setWrapSelectorWheel(cyclic);
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time and the old day, and the day is set to 1 so the chosen
        // month cannot roll into the next one.
        calendar.clear();
        calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
        // February 2024 gives 29 and February 2023 gives 28; a chosen day of 31 becomes 30 when
        // the month changes to April.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = dayWheel.getValue();
        dayWheel.setMinValue(1);
        dayWheel.setMaxValue(days);
        dayWheel.setValue(Math.max(1, Math.min(day, days)));
        // Changing the range resets wrapping, so apply the setting again.
        applyCyclic();
    }

    private Date getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        // Clearing first gives 00:00:00.000 local time; the month wheel runs 1 to 12 while
        // Calendar months start at 0.
        calendar.clear();
        int day = type == Type.YEAR_MONTH_DAY ? dayWheel.getValue() : 1;
        calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, day);
        return calendar.getTime();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
