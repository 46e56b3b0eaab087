/*
 * Stand-in for the WaveSideBar library (com.gjiazhe.wavesidebar): a vertical index bar of letters
 * ("A".."Z", "#" by default). Touching or sliding along it reports the letter under the finger
 * to its OnSelectIndexItemListener; while touched, the letters near the finger bulge out sideways
 * (as far as the bar's width allows) and the selected one is highlighted.
 */
package com.gjiazhe.wavesidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * Draws the letters at the right edge. Letters within three rows of the finger bulge leftward
 * along a cosine curve, and a letter is reported whenever the touched row changes. Only the text
 * colour can be changed; text size (12sp), bulge (48dp) and side are fixed. The constructor reads
 * no XML attributes, unlike the library, whose sidebar attributes set these values.
 */
public class WaveSideBar extends View {

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    private static final String[] DEFAULT_INDEX_ITEMS = {"A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> indexItems = Arrays.asList(DEFAULT_INDEX_ITEMS);
    private OnSelectIndexItemListener onSelectIndexItemListener;
    private int currentIndex = -1;
    private float touchY;
    private boolean touching;
    private int textColor = Color.GRAY;
    private int selectedColor = Color.BLACK;
    private float textSize;
    private float maxOffset;

    public WaveSideBar(Context context) {
        this(context, null);
    }

    public WaveSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        maxOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexItems(String... items) {
        indexItems = Arrays.asList(items);
        currentIndex = -1;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.onSelectIndexItemListener = listener;
    }

    private float itemHeight() {
        int count = indexItems.size();
        if (count == 0) {
            return 0;
        }
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(available / count, textSize * 1.5f);
    }

    /** Top of the first letter: the letters are centred vertically. */
    private float itemsTop() {
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (available - itemHeight() * indexItems.size()) / 2f;
    }

    private int indexAt(float y) {
        float height = itemHeight();
        if (height <= 0) {
            return -1;
        }
        int index = (int) ((y - itemsTop()) / height);
        return Math.max(0, Math.min(indexItems.size() - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexItems.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                touching = true;
                select(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                select(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                currentIndex = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void select(float y) {
        touchY = y;
        int index = indexAt(y);
        if (index != currentIndex && index >= 0) {
            currentIndex = index;
            if (onSelectIndexItemListener != null) {
                onSelectIndexItemListener.onSelectIndexItem(indexItems.get(index));
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = itemHeight();
        float top = itemsTop();
        float baseX = getWidth() - getPaddingRight() - textSize;
        for (int i = 0; i < indexItems.size(); i++) {
            float centerY = top + height * i + height / 2f;
            float offset = 0;
            if (touching) {
                // Letters within three rows of the finger move out along a cosine wave.
                float distance = Math.abs(centerY - touchY) / (height * 3);
                // The wave never pushes letters out of the bar.
                float reach = Math.min(maxOffset, Math.max(0, baseX - getPaddingLeft() - textSize));
                if (distance < 1) {
                    offset = (float) (reach * (1 + Math.cos(Math.PI * distance)) / 2);
                }
            }
            boolean selected = i == currentIndex;
            paint.setColor(selected ? selectedColor : textColor);
            paint.setFakeBoldText(selected);
            paint.setTextSize(selected ? textSize * 1.6f : textSize);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(indexItems.get(i), baseX - offset, centerY - (fm.ascent + fm.descent) / 2f, paint);
        }
    }
}
