package com.obdavex.haokanlive.im.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.obdavex.haokanlive.im.chat.MessageAdapter;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本消息
 *
 * Text with emoji. An emoji is kept in the text as the token "[emoji_N]" (N as in the assets'
 * emoji/N.png) and drawn as that picture.
 */
public class TextMessage extends ChatMessage {

    /**
     * Digits only, so "[emoji_a]" stays plain text.
     */
    private static final Pattern EMOJI_TOKEN = Pattern.compile("\\[emoji_(\\d+)\\]");

    public TextMessage(TIMMessage message) {
        super(message);
    }

    /**
     * A new message of the text (emoji tokens included).
     */
    public TextMessage(CharSequence text) {
        super(buildMessage(text));
    }

    private static TIMMessage buildMessage(CharSequence text) {
        TIMTextElem elem = new TIMTextElem();
        // A null text is sent as an empty text element.
        elem.setText(text == null ? "" : text.toString());
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        return message;
    }

    /**
     * The text of the elements with their emoji drawn; large draws the emoji bigger than the text
     * around them, as in the chat bubbles.
     */
    public static SpannableStringBuilder buildText(List<TIMElem> elems, Context context, boolean large) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (elems == null) {
            return builder;
        }
        // Elements that are not text are skipped. All text is joined before matching, so a match's
        // positions are the builder's positions.
        for (TIMElem elem : elems) {
            if (elem != null && elem.getType() == TIMElemType.Text) {
                builder.append(((TIMTextElem) elem).getText());
            }
        }
        Matcher matcher = EMOJI_TOKEN.matcher(builder.toString());
        while (matcher.find()) {
            ImageSpan span;
            try {
                // Parsing fails only for a digit run too long for an int, such as
                // "[emoji_99999999999]".
                span = emojiSpan(context, Integer.parseInt(matcher.group(1)), large);
            } catch (NumberFormatException e) {
                // Not a possible emoji index: the token stays as text.
                continue;
            }
            // With no such picture in the assets, the token stays as text.
            if (span != null) {
                builder.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * The emoji with that index as text to put in an input: its token, drawn as the picture.
     */
    public static CharSequence emoji(Context context, int index, boolean large) {
        SpannableString text = new SpannableString("[emoji_" + index + "]");
        ImageSpan span = emojiSpan(context, index, large);
        if (span != null) {
            text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * The emoji token that ends the text at end, as [start, end), or null.
     */
    public static int[] emojiBefore(CharSequence text, int end) {
        // A token always ends in ']', so anything else is rejected at once.
        if (end <= 0 || end > text.length() || text.charAt(end - 1) != ']') {
            return null;
        }
        // The last "[emoji_" before the ']' must begin one whole token that runs up to end. For
        // "hi[emoji_12]" and end 12 this gives {2, 12}; "[emoji_1x]" gives null.
        int start = text.toString().lastIndexOf("[emoji_", end - 1);
        if (start >= 0 && EMOJI_TOKEN.matcher(text.subSequence(start, end)).matches()) {
            return new int[]{start, end};
        }
        return null;
    }

    private static ImageSpan emojiSpan(Context context, int index, boolean large) {
        InputStream in = null;
        try {
            in = context.getAssets().open("emoji/" + index + ".png");
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            // 26dp in the bubbles, 20dp in the input.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, large ? 26 : 20,
                    context.getResources().getDisplayMetrics());
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            drawable.setBounds(0, 0, size, size);
            return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        } catch (IOException e) {
            // No such emoji: the token stays as text.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a new list on each call, in element order.
     */
    private List<TIMElem> elements() {
        List<TIMElem> elems = new ArrayList<>();
        for (int i = 0; i < message.getElementCount(); i++) {
            elems.add(message.getElement(i));
        }
        return elems;
    }

    @Override
    public void showMessage(MessageAdapter.ViewHolder holder, Context context) {
        clearView(holder);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setText(buildText(elements(), context, true));
        getBubbleView(holder).addView(textView);
        showStatus(holder);
    }

    @Override
    public String getSummary() {
        StringBuilder text = new StringBuilder();
        for (TIMElem elem : elements()) {
            if (elem != null && elem.getType() == TIMElemType.Text) {
                text.append(((TIMTextElem) elem).getText());
            }
        }
        // Every token becomes "[表情]", including tokens with no picture.
        return EMOJI_TOKEN.matcher(text).replaceAll("[表情]");
    }

    /**
     * Text has no file to keep.
     */
    @Override
    public void save() {
    }
}
