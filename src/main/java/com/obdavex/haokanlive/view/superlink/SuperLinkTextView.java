package com.obdavex.haokanlive.view.superlink;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类型: SuperLinkTextView <br>
 * 功能描述: TextView whose topics ("#话题#") and titles ("《协议》") are clickable links. Every text set
 * is scanned and each marked part becomes a {@link LinkClickableSpan}; the marks stay in the text.
 * A tap on a link calls the {@link LinkClickableSpan.OnLinkClickListener} set with
 * {@link #setSuperLinkClickListener} with the marked text (e.g. "#话题#"), which the topic screen
 * takes off its marks. Touches outside links are handled as usual, so a row holding this view
 * still gets its clicks.
 */
public class SuperLinkTextView extends TextView implements LinkClickableSpan.OnLinkClickListener {

    private static final Pattern LINK_PATTERN = Pattern.compile("#[^#\\n]+#|《[^》\\n]+》");

    private LinkClickableSpan.OnLinkClickListener superLinkClickListener;
    private int superLinkColor;
    private boolean linkPressed;

    public SuperLinkTextView(Context context) {
        super(context);
    }

    public SuperLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener may be set before or after the text; links always call the current one.
     */
    public void setSuperLinkClickListener(LinkClickableSpan.OnLinkClickListener listener) {
        this.superLinkClickListener = listener;
    }

    /**
     * Colour of the links (a resolved colour, not a resource id).
     */
    public void setSuperLinkColor(int color) {
        this.superLinkColor = color;
        // ClickableSpan paints links in the TextView's link colour.
        setLinkTextColor(color);
        CharSequence current = getText();
        if (current != null && current.length() > 0) {
            setText(current.toString());
        }
    }

    /**
     * Returns the text with every "#…#" and "《…》" part made a link; the characters are unchanged,
     * so it can be put in an EditText as it is.
     */
    public CharSequence toLinkText(String text) {
        if (text == null) {
            return "";
        }
        SpannableString result = new SpannableString(text);
        Matcher matcher = LINK_PATTERN.matcher(text);
        while (matcher.find()) {
            result.setSpan(new LinkClickableSpan(matcher.group(), superLinkColor, false, this),
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /**
     * Same as {@link #toLinkText(String)}.
     */
    public CharSequence linkify(String text) {
        return toLinkText(text);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null || text.length() == 0) {
            super.setText(text, type);
            return;
        }
        if (text instanceof Spanned
                && ((Spanned) text).getSpans(0, text.length(), LinkClickableSpan.class).length > 0) {
            super.setText(text, BufferType.SPANNABLE);
            return;
        }
        if (!LINK_PATTERN.matcher(text).find()) {
            super.setText(text, type);
            return;
        }
        super.setText(toLinkText(text.toString()), BufferType.SPANNABLE);
    }

    @Override
    public void onLinkClick(View view, String text) {
        if (superLinkClickListener != null) {
            superLinkClickListener.onLinkClick(view, text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        if (!(text instanceof Spannable) || getLayout() == null) {
            return super.onTouchEvent(event);
        }
        Spannable buffer = (Spannable) text;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            linkPressed = linkAt(buffer, event) != null;
        }
        if (!linkPressed) {
            return super.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_CANCEL) {
            Selection.removeSelection(buffer);
            linkPressed = false;
            return true;
        }
        SuperLinkMovementMethod.getInstance().onTouchEvent(this, buffer, event);
        if (action == MotionEvent.ACTION_UP) {
            linkPressed = false;
        }
        return true;
    }

    private LinkClickableSpan linkAt(Spannable buffer, MotionEvent event) {
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = getLayout().getLineForVertical(y);
        // Touches right of the line's end are not on its last character.
        if (x < getLayout().getLineLeft(line) || x > getLayout().getLineRight(line)) {
            return null;
        }
        int offset = getLayout().getOffsetForHorizontal(line, x);
        LinkClickableSpan[] spans = buffer.getSpans(offset, offset, LinkClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
