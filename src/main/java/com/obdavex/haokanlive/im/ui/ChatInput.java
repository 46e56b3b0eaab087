/*
 * Builds the chat's input bar in code and keeps one InputMode that decides which of the keyboard,
 * the hold-to-talk button and the emoji, gift or photo panel is showing. Button clicks and taps on
 * the text field go through setInputMode, which runs leaveMode for the old mode, then enterMode
 * for the new one, then refreshes the send button. Typed text, recorded voice and the photo
 * buttons are passed to the ChatView; emoji panel visibility, dismissal and chosen gifts go to the
 * InputListener. setChatView, setActivity and setClickStateListener may be left unset, since each
 * use is null-checked or has a fallback.
 */
package com.obdavex.haokanlive.im.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.im.model.TextMessage;
import com.obdavex.haokanlive.im.viewfeatures.ChatView;
import com.obdavex.haokanlive.model.Gift;
import com.obdavex.haokanlive.utils.DensityUtils;

/**
 * 聊天输入栏
 *
 * The bar under the chat: text with emoji, a hold-to-talk button for voice messages, the gift
 * panel, and a panel to pick or take a photo. What the user sends goes to the ChatView; which panel
 * is open is told to the InputListener. Only one of keyboard, voice button and panels is in use at a
 * time (the InputMode).
 */
public class ChatInput extends LinearLayout implements View.OnClickListener, TextWatcher,
        AudioRecordButton.AudioFinishListener, ChatEmojiSheetView.OperateListener,
        ChatGiftPageSheetView.SendGiftListener {

    public enum InputMode {
        /** Keyboard and panels closed. */
        NONE,
        /** Typing with the keyboard. */
        TEXT,
        /** The hold-to-talk button replaces the text field. */
        VOICE,
        /** The emoji panel. */
        EMOJI,
        /** The gift panel. */
        GIFT,
        /** The photo panel. */
        MORE
    }

    /**
     * Told what happens to the input's panels.
     */
    public interface InputListener {
        void onEmojiShow();

        void onEmojiHide();

        /**
         * A gift was chosen in the gift panel to be sent.
         */
        void onOpenGift(Gift gift);

        /**
         * The keyboard or the open panel was closed.
         */
        void onInputDismissed();
    }

    /**
     * Fixed height of the emoji and gift panels; the photo panel only wraps its two buttons.
     */
    private static final int PANEL_HEIGHT_DP = 220;

    private TextView voiceButton;
    private EditText editText;
    private AudioRecordButton recordButton;
    private TextView emojiButton;
    private TextView giftButton;
    private TextView moreButton;
    private TextView sendButton;
    /**
     * Holds the photo panel from the start and the emoji and gift panels once first opened; only
     * the current mode's panel is visible.
     */
    private LinearLayout panelContainer;
    private LinearLayout morePanel;
    /**
     * emojiPanel and giftPanel stay null until enterMode first opens them; leaveMode can
     * dereference them because the mode it leaves was entered first.
     */
    private ChatEmojiSheetView emojiPanel;
    private ChatGiftPageSheetView giftPanel;

    private ChatView chatView;
    private InputListener inputListener;
    private Activity activity;
    /**
     * Starts as NONE, which matches the views as built: text field shown, record and send buttons
     * and every panel hidden.
     */
    private InputMode inputMode = InputMode.NONE;

    public ChatInput(Context context) {
        this(context, null);
    }

    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The children are built here so the setters, such as setActivity reaching recordButton,
        // always find them.
        buildViews();
    }

    private void buildViews() {
        Context context = getContext();

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor("#f5f5f5"));
        bar.setPadding(DensityUtils.dpToPx(6), DensityUtils.dpToPx(6), DensityUtils.dpToPx(6), DensityUtils.dpToPx(6));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        voiceButton = barButton("语音");
        bar.addView(voiceButton);

        editText = new EditText(context);
        editText.setMaxLines(4);
        editText.setHint("说点什么...");
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.addTextChangedListener(this);
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Tapping the field from NONE or an open panel switches to TEXT, closing the
                    // panel and raising the keyboard; in TEXT setInputMode ignores it.
                    setInputMode(InputMode.TEXT);
                }
                // The field still places the cursor.
                return false;
            }
        });
        // Width 0 with weight 1 lets the field take the room the buttons leave; the record button
        // is laid out the same way and shows in its place in VOICE mode.
        bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        recordButton = new AudioRecordButton(context);
        recordButton.setText(R.string.str_record_normal);
        recordButton.setAudioFinishListener(this);
        recordButton.setVisibility(GONE);
        bar.addView(recordButton, new LayoutParams(0, DensityUtils.dpToPx(40), 1));

        emojiButton = barButton("表情");
        bar.addView(emojiButton);
        giftButton = barButton("礼物");
        bar.addView(giftButton);
        moreButton = barButton("+");
        bar.addView(moreButton);
        sendButton = barButton("发送");
        sendButton.setTextColor(Color.WHITE);
        sendButton.setBackgroundColor(Color.parseColor("#19c37d"));
        sendButton.setVisibility(GONE);
        bar.addView(sendButton);

        panelContainer = new LinearLayout(context);
        panelContainer.setOrientation(VERTICAL);
        addView(panelContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        morePanel = new LinearLayout(context);
        morePanel.setOrientation(HORIZONTAL);
        morePanel.setPadding(DensityUtils.dpToPx(12), DensityUtils.dpToPx(12), DensityUtils.dpToPx(12), DensityUtils.dpToPx(12));
        morePanel.setVisibility(GONE);
        TextView pickButton = barButton("图片");
        // This replaces the listener barButton set, so the tap goes to the ChatView and not to
        // onClick; the photo panel stays open.
        pickButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatView != null) {
                    chatView.onPickImage();
                }
            }
        });
        morePanel.addView(pickButton);
        TextView photoButton = barButton("拍照");
        photoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatView != null) {
                    chatView.onTakePhoto();
                }
            }
        });
        morePanel.addView(photoButton);
        panelContainer.addView(morePanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView barButton(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setTextColor(Color.parseColor("#333333"));
        button.setGravity(Gravity.CENTER);
        button.setPadding(DensityUtils.dpToPx(8), DensityUtils.dpToPx(6), DensityUtils.dpToPx(8), DensityUtils.dpToPx(6));
        // All bar buttons share onClick, which tells them apart by identity.
        button.setOnClickListener(this);
        return button;
    }

    public void setChatView(ChatView chatView) {
        this.chatView = chatView;
    }

    /**
     * The activity the input belongs to, for the keyboard and the recording dialog.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            // A null activity leaves the record button as it was; hideKeyboard then falls back to
            // the field's own window token.
            recordButton.setActivityContext(activity);
        }
    }

    public void setClickStateListener(InputListener listener) {
        this.inputListener = listener;
    }

    /**
     * The text being typed; changing it changes the input.
     */
    public Editable getText() {
        return editText.getText();
    }

    public void setText(String text) {
        // setText fires onTextChanged, which updates the send button; the cursor is then put at
        // the end.
        editText.setText(text);
        editText.setSelection(editText.length());
    }

    /**
     * Switches to the mode: closes what the current mode opened and opens what the new one needs.
     */
    public void setInputMode(InputMode mode) {
        // Asking for the current mode does nothing, so the keyboard isn't reshown and
        // onInputDismissed doesn't fire twice.
        if (mode == null || mode == inputMode) {
            return;
        }
        InputMode previous = inputMode;
        // The old mode is left before the field changes and the new one entered after, so for
        // EMOJI to TEXT the panel hides and onEmojiHide fires before the field takes focus and the
        // keyboard opens.
        leaveMode(previous);
        inputMode = mode;
        enterMode(mode);
        // Runs after inputMode is set, since whether send shows depends on the mode.
        updateSendButton();
        // Only a switch to NONE counts as dismissal; moving from a panel to the keyboard does not.
        if (mode == InputMode.NONE && inputListener != null) {
            inputListener.onInputDismissed();
        }
    }

    private void leaveMode(InputMode mode) {
        switch (mode) {
            case TEXT:
                // The keyboard is hidden while the field still has focus, as hideKeyboard reads
                // the activity's focused view for its window token.
                hideKeyboard();
                editText.clearFocus();
                break;
            case VOICE:
                recordButton.setVisibility(GONE);
                // Leaving VOICE for any mode brings the text field back, with its text kept.
                editText.setVisibility(VISIBLE);
                voiceButton.setText("语音");
                break;
            case EMOJI:
                emojiPanel.setVisibility(GONE);
                if (inputListener != null) {
                    inputListener.onEmojiHide();
                }
                break;
            case GIFT:
                giftPanel.setVisibility(GONE);
                break;
            case MORE:
                morePanel.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    private void enterMode(InputMode mode) {
        switch (mode) {
            case TEXT:
                // The field takes focus first, as the input method shows the keyboard for the
                // focused view.
                editText.requestFocus();
                showKeyboard();
                break;
            case VOICE:
                editText.setVisibility(GONE);
                recordButton.setVisibility(VISIBLE);
                voiceButton.setText("键盘");
                break;
            case EMOJI:
                // Built, added at PANEL_HEIGHT_DP and loaded once on first use; later entries only
                // show it again.
                if (emojiPanel == null) {
                    emojiPanel = new ChatEmojiSheetView(getContext());
                    emojiPanel.setOperateListener(this);
                    panelContainer.addView(emojiPanel, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(PANEL_HEIGHT_DP)));
                    emojiPanel.loadData();
                }
                emojiPanel.setVisibility(VISIBLE);
                if (inputListener != null) {
                    inputListener.onEmojiShow();
                }
                break;
            case GIFT:
                if (giftPanel == null) {
                    giftPanel = new ChatGiftPageSheetView(getContext());
                    giftPanel.setSendGiftListener(this);
                    panelContainer.addView(giftPanel, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(PANEL_HEIGHT_DP)));
                    giftPanel.loadData();
                }
                // Unlike the emoji panel, showing or hiding the gift panel tells the listener
                // nothing.
                giftPanel.setVisibility(VISIBLE);
                break;
            case MORE:
                morePanel.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    private void showKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }
        View focus = activity != null ? activity.getCurrentFocus() : null;
        manager.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : editText.getWindowToken(), 0);
    }

    /**
     * "发送" replaces "+" while there is text to send.
     */
    private void updateSendButton() {
        // VOICE hides send even when text remains: with "hi" typed, VOICE shows "+" again, and
        // going back to TEXT shows send.
        boolean canSend = inputMode != InputMode.VOICE && editText.length() > 0;
        sendButton.setVisibility(canSend ? VISIBLE : GONE);
        moreButton.setVisibility(canSend ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == voiceButton) {
            // Voice and emoji toggle back to the keyboard; gift and photo toggle to NONE, closing
            // everything.
            setInputMode(inputMode == InputMode.VOICE ? InputMode.TEXT : InputMode.VOICE);
        } else if (v == emojiButton) {
            setInputMode(inputMode == InputMode.EMOJI ? InputMode.TEXT : InputMode.EMOJI);
        } else if (v == giftButton) {
            setInputMode(inputMode == InputMode.GIFT ? InputMode.NONE : InputMode.GIFT);
        } else if (v == moreButton) {
            setInputMode(inputMode == InputMode.MORE ? InputMode.NONE : InputMode.MORE);
        } else if (v == sendButton) {
            if (chatView != null) {
                // Nothing here reads or clears the field on send.
                chatView.onSendText();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, including inserted or deleted emoji tokens.
        updateSendButton();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onRecordStart() {
        if (chatView != null) {
            chatView.onVoiceBegin();
        }
    }

    @Override
    public void onRecordFinish(float audioTime, String audioPath) {
        if (chatView != null) {
            chatView.onVoiceRecorded(audioTime, audioPath);
        }
    }

    /**
     * Puts the emoji at the cursor.
     */
    @Override
    public void onEmojiSelected(int index) {
        Editable text = editText.getText();
        // A selection of -1 (none) is clamped to 0 and a backwards selection is ordered, so the
        // token replaces any selected text: with "ab" and the cursor at 1, emoji 3 gives
        // "a[emoji_3]b". The small size is used, as in an input rather than a bubble.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), TextMessage.emoji(getContext(), index, false));
    }

    /**
     * Deletes what is before the cursor: a whole emoji, or one character.
     */
    @Override
    public void onDelete() {
        Editable text = editText.getText();
        int cursor = editText.getSelectionStart();
        // No cursor is treated as one at the end of the text.
        if (cursor < 0) {
            cursor = text.length();
        }
        // A selection is deleted as a whole, in either direction.
        if (cursor != editText.getSelectionEnd() && editText.getSelectionEnd() >= 0) {
            text.delete(Math.min(cursor, editText.getSelectionEnd()), Math.max(cursor, editText.getSelectionEnd()));
            return;
        }
        if (cursor == 0) {
            return;
        }
        // With "hi[emoji_12]" and the cursor at 12, emojiBefore gives [2, 12] and the whole token
        // goes; otherwise one character.
        int[] emoji = TextMessage.emojiBefore(text, cursor);
        if (emoji != null) {
            text.delete(emoji[0], emoji[1]);
        } else {
            text.delete(cursor - 1, cursor);
        }
    }

    @Override
    public void onSendGift(Gift gift) {
        if (inputListener != null) {
            // The mode is unchanged here, so the gift panel stays as it is.
            inputListener.onOpenGift(gift);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a panel that was ever opened exists to stop.
        if (giftPanel != null) {
            // Stops the panel's gift-list and balance requests.
            giftPanel.cancelAnimations();
        }
    }
}
