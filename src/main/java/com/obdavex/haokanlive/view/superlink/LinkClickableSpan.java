/*
 * A span that paints its text in a given color with or without an underline and, when clicked,
 * passes the clicked view and the text stored at construction to a listener.
 */
package com.obdavex.haokanlive.view.superlink;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 类型: LinkClickableSpan <br>
 */
public class LinkClickableSpan extends ClickableSpan {

  private int  color;
  private boolean underlined;
  private OnLinkClickListener listener;
  private String text;

  /**
   * 自定义点击处理
   */
  public LinkClickableSpan(String text, int color, boolean underlined, OnLinkClickListener listener) {
    this.color = color;
    this.underlined = underlined;
    this.listener = listener;
    this.text = text;
  }

  @Override
  public void updateDrawState(TextPaint ps) {
    super.updateDrawState(ps);
    // A color of 0 means none was given, so the default link color is kept.
    if (color != 0) {
      ps.setColor(color);
    }
    // Set in both cases, so passing false clears the underline that the base draw state turns on.
    ps.setUnderlineText(underlined);
  }

  @Override
  public void onClick(View widget) {
    // With a null listener the click is ignored.
    if (listener != null) {
      listener.onLinkClick(widget, text);
    }
  }

  /**
   * The text passed in is the string given to the constructor, not read back from the span's
   * range.
   */
  public interface OnLinkClickListener {
    void onLinkClick(View view, String text);
  }
}
