/*
 * Opens a music category screen whose title is the category name passed in the intent, then shows
 * a MusicCategoryFragment for the matching category id. selectCategory compares the name against
 * four fixed names. On a match, showCategoryFragment puts the id into the fragment's arguments
 * under "music_category" and swaps the fragment into the container.
 */
package com.obdavex.haokanlive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.MusicCategoryFragment;

public class MusicCategoryActivity extends HkActivity implements View.OnClickListener {

    public static final String TAG = MusicCategoryActivity.class.getSimpleName();

    private RelativeLayout headBack;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_frame_layout);
        //获取分类名称
        Intent i = this.getIntent();
        // The same "music_category" key carries a name in this intent and an id in the fragment's
        // arguments.
        String idM = i.getStringExtra("music_category");

        headBack = (RelativeLayout) this.findView(R.id.rl_head_back);
        titleView = (TextView) this.findView(R.id.tv_head_title);
        titleView.setText(idM);
        headBack.setOnClickListener(this);

        selectCategory(idM);
    }

    /**
     * 根据分类名称显示对应的音乐分类
     */
    private void selectCategory(String idM) {
        // Calling equals on the literal keeps a missing extra from throwing. A name that matches
        // none of the four leaves the container empty.
        if ("乐教".equals(idM)) {
            showCategoryFragment("8");
        }
        if ("广场".equals(idM)) {
            showCategoryFragment("9");
        }
        if ("随拍".equals(idM)) {
            showCategoryFragment("10");
        }
        if ("艺人".equals(idM)) {
            showCategoryFragment("5");
        }
    }

    private void showCategoryFragment(String category_id) {
        FragmentTransaction transaction = this.getSupportFragmentTransaction();
        MusicCategoryFragment fragment = MusicCategoryFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("music_category", category_id);
        fragment.setArguments(args);
        // The four animations apply to enter, exit, pop enter and pop exit, in that order.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.slide_out_right);
        transaction.replace(R.id.container, fragment, MusicCategoryFragment.TAG);
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        if (view == headBack) {
            finish();
        }
    }
}
