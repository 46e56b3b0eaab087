/*
 * A bottom-anchored popup for choosing a beauty filter, where two check boxes pick the filter type
 * and three seek bars set levels. Every box or bar change builds the same four-int array, filter
 * type followed by the beauty, white and ruddy levels, and passes it to the Listener set through
 * setListener. The constructor inflates the content before measuring it, because show places the
 * popup using the measured content height.
 */
package com.obdavex.haokanlive.view.room;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.obdavex.haokanlive.R;

public class KeyboardPopup extends PopupWindow implements SeekBar.OnSeekBarChangeListener {
    private LinearLayout contentView;
    private Context context;
    private CheckBox smoothBox;
    private CheckBox natureBox;
    private SeekBar beautySeek;
    private SeekBar whiteSeek;
    private SeekBar ruddySeek;

    /**
     * These are measured once in the constructor, and show subtracts contentHeight from
     * screenHeight to find the popup's y.
     */
    private int screenHeight;
    private int contentWidth;
    private int contentHeight;

    private final String listener = "RoomBeautyFilter";
    private Listener callback;


    public KeyboardPopup(Context context) {
        this.context = context;
        initViews();
        // This must run after initViews, because it measures the view that initViews installed as
        // content.
        measureContent();
    }

    public static KeyboardPopup create(Context context) {
        return new KeyboardPopup(context);
    }

    private void measureContent() {
        // Measuring with an unspecified spec gives the content's natural size even though the
        // popup has not been laid out yet.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        contentWidth = getContentView().getMeasuredWidth();
        contentHeight = getContentView().getMeasuredHeight();
        screenHeight = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    private void initViews() {
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_room_beauty_filter, null);
        setContentView(contentView);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(context.getResources().getDrawable(R.color.background_popu_window));
        setOutsideTouchable(true);
        setFocusable(true);

        smoothBox = (CheckBox) contentView.findViewById(R.id.cb_filter_smooth);
        natureBox = (CheckBox) contentView.findViewById(R.id.cb_filter_nature);
        beautySeek = (SeekBar) contentView.findViewById(R.id.sb_filter_beauty_1);
        whiteSeek = (SeekBar) contentView.findViewById(R.id.sb_filter_white_2);
        ruddySeek = (SeekBar) contentView.findViewById(R.id.sb_filter_ruddy_3);

        // These are set before the seek bar listeners are attached, so they report nothing.
        // Through toLevel, 90, 90 and 10 become levels 9, 9 and 1.
        beautySeek.setProgress(90);
        whiteSeek.setProgress(90);
        ruddySeek.setProgress(10);

        // Checking one box unchecks the other. Unchecking the other box fires that box's own
        // listener with b false, which recolors and notifies first. This listener then recolors
        // again, so one tap can reach the Listener twice. Text colors follow which box raised the
        // event.
        smoothBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    smoothBox.setChecked(true);
                    natureBox.setChecked(false);
                }
                updateCheckState(smoothBox);
            }
        });
        natureBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    smoothBox.setChecked(false);
                    natureBox.setChecked(true);
                }
                updateCheckState(natureBox);
            }
        });
        beautySeek.setOnSeekBarChangeListener(this);
        whiteSeek.setOnSeekBarChangeListener(this);
        ruddySeek.setOnSeekBarChangeListener(this);
    }

    /**
     * The box that raised the change gets black text and the other gets white. The current type
     * and levels are then reported, if a Listener is set.
     */
    private void updateCheckState(CheckBox checkBox){
        if(checkBox == smoothBox){
            natureBox.setTextColor(Color.parseColor("#ffffffff"));
            smoothBox.setTextColor(Color.parseColor("#ff000000"));
        }else {
            natureBox.setTextColor(Color.parseColor("#ff000000"));
            smoothBox.setTextColor(Color.parseColor("#ffffffff"));
        }
        int[] values = getFilterValues();
        if(callback!=null) {
            callback.onFilterChanged(new int[]{getFilterType(), values[0], values[1], values[2]});
        }
    }

    /**
     * Returns 1 when natureBox is checked and 0 otherwise, which includes the case where neither
     * box is checked.
     */
    private int getFilterType() {
        int type = 0;
        if (natureBox.isChecked()) {
            type = 1;
        } else if (smoothBox.isChecked()) {
            type = 0;
        }
        return type;
    }

    private int[] getFilterValues() {
        return new int[]{toLevel(beautySeek.getProgress()), toLevel(whiteSeek.getProgress()), toLevel(ruddySeek.getProgress())};
    }

    /**
     * Drops the last digit of the progress to give a level from 0 to 9. For example, 57 gives 5
     * and 9 gives 0, while 100 or more is held at 9.
     */
    private int toLevel(int num) {
        int level;
        if (num >= 100) {
            level = 9;
        } else {
            level = num / 10;
        }
        return level;
    }

    public KeyboardPopup show(View view) {
        if (view != null) {
            // Gravity 0 measures x and y from the top-left, so this y puts the popup's bottom on
            // the screen's bottom edge. For example, with a 1920 screen and 400 content, the top
            // lands at 1520. A null anchor shows nothing but still returns this for chaining.
            showAtLocation(view, 0, 0, screenHeight - contentHeight);
        }
        return this;
    }

    /**
     * Reports on every change, whether it comes from the user or from code. All three bars are
     * read back each time, so it does not matter which bar moved.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        int[] values = getFilterValues();
        if (callback != null) {
            callback.onFilterChanged(new int[]{getFilterType(), values[0], values[1], values[2]});
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setListener(Listener listener){
        this.callback = listener;
    }
    /**
     * The int returned by onFilterChanged is not read here.
     */
    public interface Listener {
        int onFilterChanged(int[] params);
    }
}
