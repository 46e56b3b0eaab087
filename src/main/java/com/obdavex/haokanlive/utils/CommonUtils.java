package com.obdavex.haokanlive.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;

import java.util.Locale;

/**
 * User level badges, counts and JSON parsing used by the room's user card.
 */
public class CommonUtils {

    /** Gson parse of an API "data" payload; null for empty or malformed text. */
    public static <T> T fromJson(String json, Class<T> type) {
        return JsonUtils.fromJson(json, type);
    }

    /**
     * The badge background for a user level. Bands are upper-inclusive: up to 10, 11-20, 21-40,
     * 41-60, and everything above 60 shares the last one; 0 and below use the first.
     */
    public static int getLevelBackgroundRes(int level) {
        if (level <= 10) {
            return R.drawable.bg_level_1_10;
        } else if (level <= 20) {
            return R.drawable.bg_level_10_20;
        } else if (level <= 40) {
            return R.drawable.bg_level_20_40;
        } else if (level <= 60) {
            return R.drawable.bg_level_40_60;
        }
        return R.drawable.bg_level_60_80;
    }

    /**
     * The level's own icon, a drawable named "ic_level_&lt;level&gt;" when the app has one, else
     * the level's badge background.
     */
    public static int getLevelResId(int level) {
        // Negative levels look up ic_level_0 rather than a name with a minus sign. getIdentifier
        // gives 0 for a missing name, which falls through to the band background.
        int icon = drawableByName("ic_level_" + Math.max(level, 0));
        return icon != 0 ? icon : getLevelBackgroundRes(level);
    }

    /**
     * A badge image for level: the level band's background with the number written on it in
     * white, 16dp high and at least 28dp wide. Bounds are set to its size, so it can go straight
     * into a span or a compound drawable.
     */
    public static BitmapDrawable getLevelDrawable(Context context, int level) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String text = String.valueOf(level);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, metrics));
        textPaint.setTextAlign(Paint.Align.CENTER);

        int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics));
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics));
        int minWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, metrics));
        // The badge widens only when the number plus 5dp on either side exceeds 28dp. On a 3x
        // screen that is an 84px minimum with 15px padding each side.
        int width = Math.max(minWidth, Math.round(textPaint.measureText(text)) + 2 * padding);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = ContextCompat.getDrawable(context, getLevelBackgroundRes(level));
        // Without a background the badge is just the white number on a transparent bitmap.
        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        Paint.FontMetrics font = textPaint.getFontMetrics();
        // Centres the text vertically: ascent is negative and descent positive, so with height 48,
        // ascent -28 and descent 8 the baseline is 24 + 10 = 34.
        float baseline = height / 2f - (font.ascent + font.descent) / 2f;
        canvas.drawText(text, width / 2f, baseline, textPaint);

        BitmapDrawable badge = new BitmapDrawable(context.getResources(), bitmap);
        badge.setBounds(0, 0, width, height);
        return badge;
    }

    /**
     * A count for display: below 10,000 as is ("9999"), then in 万 with one decimal ("1.2万" for
     * 12,345) and from 100 million in 亿 ("1.5亿"). Decimals are cut, not rounded.
     */
    public static String formatCount(long count) {
        // Thresholds use the magnitude, so negative counts format the same way with a sign, e.g.
        // -12,345 gives "-1.2万".
        long abs = Math.abs(count);
        if (abs < 10000L) {
            return String.valueOf(count);
        }
        if (abs < 100000000L) {
            return oneDecimal(count, 10000L) + "万";
        }
        return oneDecimal(count, 100000000L) + "亿";
    }

    private static String oneDecimal(long value, long unit) {
        // Integer division cuts toward zero: 19,999 gives 19 tenths, so "1.9". Locale.US keeps the
        // digits ASCII whatever the device language.
        long tenths = value * 10 / unit;
        return String.format(Locale.US, "%d.%d", tenths / 10, Math.abs(tenths % 10));
    }

    /** A drawable of the app looked up by name; 0 when there is none or no app context. */
    static int drawableByName(String name) {
        Context context = HkApplication.getInstance();
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
