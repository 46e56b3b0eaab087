/*
 * Bottom chat input panel for a room, with an edit field, a send button and a toggle between plain
 * chat and danmaku. Sending packs the text with the current user through ChatMessages and hands it
 * to the fragment: as a custom element when danmaku is on, and as a text element otherwise.
 * Opening focuses the field and shows the keyboard, and tapping the panel's own background hides
 * it.
 */
package com.obdavex.haokanlive.view.room;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.LiveHkFragment;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.protocol.ChatMessages;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.view.widget.BaseRelativeLayout;
import com.obdavex.haokanlive.view.widget.SoftInputEditText;
import com.tencent.TIMElemType;

public class RecordInputView extends BaseRelativeLayout implements View.OnClickListener {

    private SoftInputEditText chatInput;

    private Button sendButton;

    private ToggleButton danmakuToggle;

    private LiveHkFragment fragment;

    private User user;

    public void setFragment(LiveHkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_room_chat_input;
    }

    public RecordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        danmakuToggle = (ToggleButton) findViewById(R.id.btn_danmaku_toggle);
        chatInput = (SoftInputEditText) findViewById(R.id.et_room_chat_input);
        sendButton = (Button) findViewById(R.id.btn_send);
        // The user is read once here, so each packet carries whoever was current when the view was
        // set up.
        user = HkApplication.getInstance().getCurrentUser();
        // Clicks on the panel itself reach onClick with v == this, which hides the panel.
        this.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // The toggle only swaps the hint text; the send mode is read from the toggle at send time.
        danmakuToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    chatInput.setHint(getContext().getString(R.string.room_chat_input_tips_danmaku));
                } else {
                    chatInput.setHint(getContext().getString(R.string.room_chat_input_tips_normal));
                }
            }
        });

        setShowAnimation(R.anim.room_slide_in_bottom);
        setHideAnimation(R.anim.room_slide_out_bottom);
    }

    @Override
    public void open() {
        super.open();

        chatInput.setFocusable(true);
        chatInput.requestFocus();
        chatInput.showKeyboard();
    }

    @Override
    public void hide() {
        // The keyboard is hidden before the base hide runs its animation.
        chatInput.hideKeyboard();
        super.hide();
    }

    public boolean isDanmakuEnabled() {
        return danmakuToggle.isChecked();
    }

    @Override
    public void onClick(View v) {
        // The two checks are separate ifs; a send-button click never matches this, so the panel
        // stays open after sending.
        if (v == sendButton) {
            sendMessage();
        }

        if (v == this) {
            hide();
        }
    }

    private void sendMessage() {
        String message = chatInput.getText().toString();
        // Only a null or zero-length string counts as empty, so text of only spaces is still sent.
        if (TextUtils.isEmpty(message)) {
            CustomToast.makeText(getContext(), getContext().getString(R.string.tips_room_chat_input_null),
                    2000).show();
        } else {
            if (fragment != null) {
                fragment.sendImMessage(isDanmakuEnabled() ? TIMElemType.Custom : TIMElemType.Text,
                        ChatMessages.chatMessagePacket(user, isDanmakuEnabled(), message));
            }

            // The field is cleared after a non-empty message, ready for the next one.
            chatInput.setText("");
        }
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void cancelAnimations() {
        super.cancelAnimations();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
