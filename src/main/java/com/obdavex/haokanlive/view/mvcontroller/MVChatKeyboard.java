/*
 * Comment input bar with a danmu toggle, inflated into this RelativeLayout, that clears its text
 * when the keyboard's send action fires. Once inflation from XML finishes, it creates a
 * SoftKeyboardWatcher on the host Activity's decor view and registers itself for keyboard shown
 * and hidden callbacks.
 */
package com.obdavex.haokanlive.view.mvcontroller;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdavex.haokanlive.R;

public class MVChatKeyboard extends RelativeLayout implements CompoundButton.OnCheckedChangeListener,
        SoftKeyboardWatcher.SoftKeyboardListener
{
    private EditText    commentInput;
    private ToggleButton danmuToggle;
    private Context context;
    private SoftKeyboardWatcher keyboardWatcher;

    public MVChatKeyboard(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MVChatKeyboard(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // onFinishInflate runs only after XML inflation, and the watcher casts context to
        // Activity, so this view must come from a layout inflated with an Activity context.
        initKeyboardWatcher();
    }

    private void initKeyboardWatcher()
    {
        keyboardWatcher = new SoftKeyboardWatcher(((Activity) context).getWindow().getDecorView());
        keyboardWatcher.addListener(this);
    }

    private void initView(Context context)
    {
        this.context   = context;
        // Inflated without a parent and then added, so the layout's root becomes a child of this
        // view.
        View view      = View.inflate(context, R.layout.chat_edit_text, null);
        addView(view);
        commentInput   = (EditText) view.findViewById(R.id.ed_comment);
        danmuToggle    = (ToggleButton) view.findViewById(R.id.tg_danmu);
        danmuToggle.setOnCheckedChangeListener(this);

        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if(actionId == EditorInfo.IME_ACTION_SEND)
                {
                    commentInput.setText("");
                }
                // The text is cleared on send, and returning false leaves the action unconsumed so
                // the editor's default handling still runs.
                return false;
            }
        });
    }

    @Override
    public void onKeyboardShown(int height)
    {
    }

    @Override
    public void onKeyboardHidden()
    {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
    }
}
