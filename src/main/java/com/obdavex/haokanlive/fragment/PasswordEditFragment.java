/*
 * Builds a bottom-sheet dialog in code: a title, a PasswordEditText, and a CustomKeyBoard whose
 * key and delete presses are forwarded to the text field. onViewCreated hands the text field the
 * game fragment given to setGameFragment, along with the dialog itself. So setGameFragment has to
 * be called before the dialog's view is created.
 */
package com.obdavex.haokanlive.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.utils.DensityUtils;
import com.obdavex.haokanlive.view.widget.CustomKeyBoard;
import com.obdavex.haokanlive.view.widget.PasswordEditText;

/**
 * 输入房间密码
 *
 * The dialog for joining a game room by its six-digit password: the digits are typed on the
 * dialog's own number pad, and the sixth one closes the dialog and joins the room (see
 * PasswordEditText).
 */
public class PasswordEditFragment extends DialogFragment implements CustomKeyBoard.KeyListener {

    /**
     * Read only in onViewCreated, so setting it later does not reach the text field.
     */
    private CustomGameFragment gameFragment;
    private PasswordEditText passwordText;

    /**
     * The game screen that joins the room once the password is complete.
     */
    public void setGameFragment(CustomGameFragment fragment) {
        this.gameFragment = fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, so the title built in onCreateView is the only heading.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setText("请输入房间密码");
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, DensityUtils.dpToPx(16), 0, DensityUtils.dpToPx(16));
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        passwordText = new PasswordEditText(context);
        // Typed on the number pad below, so the system keyboard stays away.
        passwordText.setShowSoftInputOnFocus(false);
        // Not focusable either, so tapping the field does not raise the system keyboard.
        passwordText.setFocusable(false);
        LinearLayout.LayoutParams passwordParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(48));
        passwordParams.leftMargin = DensityUtils.dpToPx(24);
        passwordParams.rightMargin = DensityUtils.dpToPx(24);
        passwordParams.bottomMargin = DensityUtils.dpToPx(16);
        root.addView(passwordText, passwordParams);

        CustomKeyBoard keyBoard = new CustomKeyBoard(context, null);
        // The fragment is passed as the board's KeyListener, so the board calls onKeyClick and
        // onDeleteClick below.
        keyBoard.setOnClickListener(this);
        root.addView(keyBoard, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Done here because passwordText exists by now. It gets whatever game fragment was set
        // before, and the text field uses it to join the room and the dialog to close itself.
        passwordText.setFragment(gameFragment);
        passwordText.setDialog(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A sheet across the bottom of the screen, like a keyboard.
        Dialog dialog = getDialog();
        // The dialog and its window exist only once the dialog is created, so they are set up in
        // onStart and checked for null.
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the white root show without the default dialog
            // background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void onKeyClick(String key) {
        // Each pad key goes to the field, which handles the password once it is complete.
        passwordText.appendText(key);
    }

    @Override
    public void onDeleteClick() {
        passwordText.deleteLast();
    }
}
