/*
 * Builds a numeric keypad as a three-column RecyclerView grid of twelve cells: digits 1 to 9, a
 * blank cell, 0 and a delete key. Each key is an Integer, with -1 for the blank and -2 for delete;
 * the adapter draws each cell from that value, and the item click handler turns a tap into calls
 * on the stored KeyListener, digits as strings through onKeyClick and delete through
 * onDeleteClick.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.obdavex.haokanlive.R;

import java.util.Arrays;
import java.util.List;

public class CustomKeyBoard extends BaseLinearLayout {
    private RecyclerView keyboardList;
    private List<Integer> keys;
    private KeyListener keyListener ;
    public CustomKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        // List order sets grid position: twelve entries fill four rows of three, putting -1 at
        // bottom left and -2 at bottom right.
        keys = Arrays.asList(1,2,3,4,5,6,7,8,9,-1,0,-2);
        keyboardList = (RecyclerView) findViewById(R.id.rv_keyboard);
        keyboardList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        keyboardList.setHasFixedSize(true);
        keyboardList.setItemAnimator(new DefaultItemAnimator());
        // One divider per orientation, both with the same drawable, draws lines between rows and
        // between columns.
        DividerItemDecoration itemHorizontalDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        itemHorizontalDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_bg));
        DividerItemDecoration itemVerticalDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemVerticalDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_bg));
        keyboardList.addItemDecoration(itemHorizontalDecoration);
        keyboardList.addItemDecoration(itemVerticalDecoration);
        final KeyAdapter  wallPaperListAdapter = new KeyAdapter(R.layout.item_rv_keyboard, keys );
        keyboardList.setAdapter(wallPaperListAdapter);

        // position matches the index in keys because the adapter was built from that list.
        keyboardList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
               // With no listener set, taps are ignored; -1 matches neither branch, so the blank
               // cell never reports.
               if(keyListener!=null){
                   if(keys.get(position)>=0){
                       keyListener.onKeyClick(String.valueOf(keys.get(position)));
                   }
                   if(keys.get(position)==-2){
                       keyListener.onDeleteClick();
                   }
               }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_custom_keyboard;
    }
    private class KeyAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
        public KeyAdapter(@LayoutRes int layoutResId, @Nullable List<Integer> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Integer item) {
            bindKey(helper,item);
        }

        protected void bindKey(BaseViewHolder holder, Integer item){
            // Digits fill tv_content; -1 binds nothing and keeps the layout's default look.
            if(item>=0){
                holder.setText(R.id.tv_content,String.valueOf(item));
            }
            if(item==-2){
                // The cell root must be a FrameLayout; its children are cleared and replaced by a
                // centred delete icon.
                FrameLayout container = (FrameLayout) holder.itemView;
                container.removeAllViews();
                ImageView imageView = new ImageView(CustomKeyBoard.this.getContext());
                imageView.setImageResource(R.drawable.ic_keyboard_delete);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                container.addView(imageView,layoutParams);
            }
        }
    }
    /**
     * Overloads View.setOnClickListener rather than overriding it, since the parameter type
     * differs; a View.OnClickListener argument still goes to the View method.
     */
    public void setOnClickListener(KeyListener  keyListener){
        this.keyListener = keyListener;
    }

    public interface KeyListener{
        void onKeyClick(String key);
        void onDeleteClick();
    }
}
