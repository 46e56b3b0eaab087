/*
 * Shows a full-window dialog for buying a mount over one of three time periods, with each period's
 * price read from a map passed in by the caller. Checking a radio button updates the duration
 * code, the price text and the label colors. The buy button reports the code and price string to
 * OnBuyClickListener and leaves the dialog open.
 */
package com.obdavex.haokanlive.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.User;

import java.util.HashMap;

public class MountBuyDialog  extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
    private Context context;
    private User user;
    /**
     * Expected to hold the keys day_price, week_price and month_price; a missing key turns into
     * the text "null", since String.valueOf is applied to the null result.
     */
    private HashMap prices;
    /**
     * Holds 1, 2 or 3 for the day, week and month buttons and 0 for any other checked id. It
     * starts at 1 to match the day price that bindViews shows first.
     */
    private int selectedDuration = 1; //时长（0-3）
    private String[] durationLabels = {"1天","7天","1个月"};
    /**
     * Stays "" when prices is null, and that empty string is what a buy click then sends.
     */
    private String price = "";

    private RadioGroup timeGroup;
    private TextView priceText;
    private TextView buyButton;
    private ImageView closeButton;
    private RadioButton oneDayOption;
    private RadioButton sevenDayOption;
    private RadioButton monthOption;
    private OnBuyClickListener listener;

    public interface OnBuyClickListener
    {
        void onBuy(String mount, String cost);
    }

    public void setListener(OnBuyClickListener listener)
    {
        this.listener = listener;
    }

    public MountBuyDialog(Context context, HashMap prices) {
        super(context, R.style.JingYu_Theme_FullScreenDialog);
        this.context = context;
        this.prices = prices;
        setupWindow();
    }

    private void setupWindow()
    {
        setCanceledOnTouchOutside(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
        getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.layout_mall_mount);
        bindViews();
        loadUser();
    }

    private void bindViews() {
        timeGroup = (RadioGroup) findViewById(R.id.rg_buy_time);
        priceText = (TextView) findViewById(R.id.tv_buy_price);
        buyButton = (TextView) findViewById(R.id.tv_buy);
        closeButton = (ImageView) findViewById(R.id.iv_close);

        oneDayOption = (RadioButton) findViewById(R.id.rb_buy_time1);
        sevenDayOption = (RadioButton) findViewById(R.id.rb_buy_time2);
        monthOption = (RadioButton) findViewById(R.id.rb_buy_time3);

        timeGroup.setOnCheckedChangeListener(this);
        buyButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        if(prices != null)
        {
            price = String.valueOf(prices.get("day_price"));
            priceText.setText(price);
        }
    }

    private void loadUser()
    {
        user = HkApplication.getInstance().getCurrentUser();
    }

    /**
     * The two checks are separate ifs rather than else-if, but the close and buy views are
     * different, so at most one branch runs per click.
     */
    public void onClick(View v)
    {
        if(v == closeButton)
        {
            dismiss();
        }
        if(v == buyButton)
        {
            if(listener != null)
            {
                listener.onBuy(String.valueOf(selectedDuration), price);
            }
        }
    }

    //根据购买时长变化获取对应的金额
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        // If prices is null, the get call throws and the catch logs it, so the code is already
        // updated while the price text keeps its previous value.
        try
        {
            switch(checkId)
            {
                case R.id.rb_buy_time1:
                    selectedDuration = 1;
                    price = String.valueOf(prices.get("day_price"));
                    break;
                case R.id.rb_buy_time2:
                    selectedDuration = 2;
                    price = String.valueOf(prices.get("week_price"));
                    break;
                case R.id.rb_buy_time3:
                    selectedDuration = 3;
                    price = String.valueOf(prices.get("month_price"));
                    break;
                // Also reached with -1 when the group's check is cleared; price is left unchanged
                // and no label is highlighted.
                default:
                    selectedDuration = 0;
                    break;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        priceText.setText(price);
        updateTextColors();
    }

    /**
     * Child index i is highlighted when it equals selectedDuration - 1; for the week button (code
     * 2) that is index 1. Every child of the group is assumed to be a RadioButton, listed in the
     * same day, week, month order.
     */
    private void updateTextColors() {
        for (int i = 0; i < timeGroup.getChildCount(); i++)
        {
            RadioButton child = (RadioButton) timeGroup.getChildAt(i);
            if (i == selectedDuration - 1)
            {
                child.setTextColor(context.getResources().getColor(R.color.mall_mount_buy_choose));
            } else
            {
                child.setTextColor(context.getResources().getColor(R.color.mall_mount_buy_unchoose));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }
}
