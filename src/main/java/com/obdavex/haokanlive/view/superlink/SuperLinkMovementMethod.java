/*
 * Routes touches on a TextView to the clickable span under the finger: a press selects the span's
 * text range, a release calls its onClick and clears the selection, and moves are swallowed. The
 * touch point becomes a character offset through the widget's layout, after taking off padding and
 * adding scroll. Anything not consumed here goes to Touch.onTouchEvent, which handles scrolling. A
 * single lazily built instance is shared; it keeps no per-view state.
 */
package com.obdavex.haokanlive.view.superlink;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 类型: SuperLinkMovementMethod <br>
 * 功能描述: 处理文字中可点击链接的触摸事件 <br>
 */
public class SuperLinkMovementMethod extends LinkMovementMethod {

  /**
   * Shared by every TextView that uses this method; all state comes from the arguments of each
   * call.
   */
  private static SuperLinkMovementMethod instance;

  public static SuperLinkMovementMethod getInstance() {
    if (null == instance) {
      instance = new SuperLinkMovementMethod();
    }
    return instance;
  }

  @Override
  public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
    boolean eventConsumed = false;
    int action = event.getAction();

    // Moves are consumed without reaching Touch, so dragging over the text does not scroll it.
    if (action == MotionEvent.ACTION_MOVE) {
      eventConsumed = true;
    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
      int x = (int) event.getX();
      int y = (int) event.getY();

      // Turns view coordinates into layout coordinates, e.g. a touch at x=50 with 10 px left
      // padding and scrollX 30 gives x=50-10+30=70.
      x -= widget.getTotalPaddingLeft();
      y -= widget.getTotalPaddingTop();

      x += widget.getScrollX();
      y += widget.getScrollY();

      Layout layout = widget.getLayout();
      int line = layout.getLineForVertical(y);
      int off = layout.getOffsetForHorizontal(line, x);

      // A zero-width range returns the spans covering that offset; when several overlap, only the
      // first is used.
      ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);

      if (spans.length != 0) {
        // 松手时触发点击，按下时选中链接文字
        if (action == MotionEvent.ACTION_UP) {
          spans[0].onClick(widget);
          Selection.removeSelection(buffer);
        } else if (action == MotionEvent.ACTION_DOWN) {
          Selection.setSelection(buffer, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]));
        }

        eventConsumed = true;
      } else {
        // On plain text the selection is dropped and the event stays unconsumed, so Touch gets it.
        Selection.removeSelection(buffer);
      }
    }

    return eventConsumed ? true : Touch.onTouchEvent(widget, buffer, event);
  }
}
