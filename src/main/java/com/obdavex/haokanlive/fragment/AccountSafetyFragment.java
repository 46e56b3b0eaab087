/*
 * Shows the account safety screen. After the view is created, it reads the current user from the
 * application once and shows a high or low safety icon, depending on whether that user has a phone
 * number. The header back button leaves through the base class's activity-back handling.
 */
package com.obdavex.haokanlive.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.User;

public class AccountSafetyFragment extends HkFragment implements View.OnClickListener {

    public static AccountSafetyFragment newInstance() {
        return new AccountSafetyFragment();
    }

    private RelativeLayout backButton;
    private TextView titleView;

    private ImageView safetyIcon;

    private User user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_safety, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = (RelativeLayout) findViewByIdCompat(R.id.rl_head_back);
        titleView = (TextView) findViewByIdCompat(R.id.tv_head_title);

        safetyIcon = (ImageView) findViewByIdCompat(R.id.iv_account_safety);

        // The user is read only here, so the icon reflects the account as it was when the view was
        // created and does not follow later changes.
        user = HkApplication.getInstance().getCurrentUser();

        titleView.setText("账号安全");

        backButton.setOnClickListener(this);

        updateSafetyIcon();
    }


    @Override
    public void onResumeState() {
        super.onResumeState();

    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
    }

    @Override
    public boolean handleBackPressed() {
        super.handleActivityBack();
        return true;
    }

    /**
     * A non-empty phone selects the high icon, and a null or empty phone selects the low one. With
     * no current user, the icon is left as the layout set it.
     */
    private void updateSafetyIcon() {
        if (user != null) {
            if (user.phone != null && user.phone.length() > 0) {
                safetyIcon.setImageResource(R.drawable.ic_account_safety_high);
            } else {
                safetyIcon.setImageResource(R.drawable.ic_account_safety_low);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            handleBackPressed();
        }
    }
}
