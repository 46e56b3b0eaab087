/*
 * Draws the input as a row of equal cells separated by dividers, one character per cell, and joins
 * a game room once six characters are present. Attributes override the colors, sizes and corner
 * radius, with dimension defaults converted from dp. onDraw recomputes the cell width each frame
 * and then paints the border, dividers and text with one shared Paint. appendText and deleteLast
 * edit the trimmed text and keep it within maxLength. The automatic join needs both setFragment
 * and setDialog to have been called; otherwise reaching six characters only changes the display.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.CustomGameFragment;
import com.obdavex.haokanlive.fragment.PasswordEditFragment;

public class PasswordEditText extends AppCompatEditText {

    /**
     * Cell count used for layout and as the appendText limit; with 6 cells, a 306px wide view and
     * 1px dividers, each cell is (306 - 5) / 6 = 50px.
     */
    private int maxLength = 6;

    private int borderColor = Color.parseColor("#d1d2d6");
    private int borderWidth = 1;
    private int cornerRadius = 0;
    private int dividerColor = borderColor;
    private int dividerWidth = 1;
    private int cursorColor = dividerColor;
    private int padding = 4;
    private int textColor = Color.BLACK;
    private int textSize = 18;
    private int cellWidth;
    private Paint paint;

    private CustomGameFragment gameFragment;
    private PasswordEditFragment passwordDialog;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public void setFragment(CustomGameFragment fragment) {
        this.gameFragment = fragment;
    }

    public void setDialog(PasswordEditFragment dialog) {
        this.passwordDialog = dialog;
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        initAttributes(context, attrs);
        setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // onDraw never calls super, so the standard text and cursor are not drawn and characters
        // appear only through drawText.
        setCursorVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change that leaves exactly six characters, including a setText
                // from appendText; the dialog is dismissed before the join starts, and the trimmed
                // text is passed as the room code.
                if (s.length() == 6) {
                    if (null != gameFragment && null != passwordDialog) {
                        passwordDialog.dismiss();
                        gameFragment.showEnterProgress();
                        gameFragment.joinRoom(s.toString().trim());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PasswordEditText);
        // Styleable entries are read by index; dimension defaults go through dpToPx, but
        // cornerRadius falls back to its raw value of 0.
        dividerWidth = (int) array.getDimension(4, dpToPx(dividerWidth));
        padding = (int) array.getDimension(1, dpToPx(padding));
        borderWidth = (int) array.getDimension(6, dpToPx(borderWidth));
        cornerRadius = (int) array.getDimension(7, cornerRadius);
        textSize = (int) array.getDimension(9, dpToPx(textSize));

        borderColor = array.getColor(5, borderColor);
        dividerColor = array.getColor(3, dividerColor);
        // The cursor color defaults to the divider color just read, not to the field's own initial
        // value.
        cursorColor = array.getColor(2, dividerColor);
        textColor = array.getColor(8, textColor);
        array.recycle();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    private int dpToPx(int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources()
                .getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width left after the dividers is split evenly; integer division drops any remainder,
        // so a few pixels may be left over at the right edge.
        cellWidth = (getWidth() - (maxLength - 1) * dividerWidth) / maxLength;

        drawBorder(canvas);
        drawDividers(canvas);
        drawText(canvas);
    }

    private void drawBorder(Canvas canvas) {
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);

        // The rectangle is inset by the stroke width on every side so the stroked border stays
        // inside the view.
        RectF rectF = new RectF(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() -
                borderWidth);

        if (cornerRadius == 0) {
            canvas.drawRect(rectF, paint);
        } else {
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        }
    }

    private void drawText(Canvas canvas) {
        char[] inputText = getText().toString().toCharArray();
        // 绘图样式，设置为填充
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSize);

        for (int i = 0; i < inputText.length; i++) {
            Rect bounds = new Rect();
            paint.getTextBounds(String.valueOf(inputText[i]), 0, String.valueOf(inputText[i])
                    .length(), bounds);
            int textWidth = bounds.width();
            int textHeight = bounds.height();
            // Each glyph is centred in its cell: x is the cell start i * (cellWidth +
            // dividerWidth) plus the border, plus half a cell, minus half the glyph width. For i =
            // 2, a 50px cell, a 1px divider and border and a 10px glyph, x = 100 + 25 + 1 - 5 + 2
            // = 123. The y value places the glyph's measured bounds around the vertical middle.
            canvas.drawText(String.valueOf(inputText[i]), i * cellWidth + cellWidth / 2 +
                    borderWidth - textWidth / 2 + dividerWidth * i, getHeight() / 2 + textHeight /
                    2, paint);
        }
    }

    private void drawDividers(Canvas canvas) {
        paint.setStrokeWidth(dividerWidth);
        paint.setColor(dividerColor);

        for (int i = 0; i < maxLength - 1; i++) {
            // Divider i sits after cell i, at (i + 1) cells plus (i + 1) dividers plus the border;
            // with the numbers above the first line is at x = 1 + 50 + 1 = 52.
            int startX = (i + 1) * dividerWidth + (i + 1) * cellWidth + borderWidth;
            canvas.drawLine(startX, borderWidth, startX, getHeight() - borderWidth, paint);
        }
    }

    public void appendText(String append) {
        String current = getText().toString().trim() + append;
        // An append that would exceed maxLength is dropped whole, so a multi-character append
        // either fits completely or changes nothing.
        if (current.length() <= maxLength) {
            setText(current);
        }
    }

    public void deleteLast() {
        String current = getText().toString().trim();
        // Removes the last character of the trimmed text; an empty field is left as it is.
        if (!TextUtils.isEmpty(current)) {
            current = current.substring(0, current.length() - 1);
            setText(current);
        }
    }
}
