/*
 * Shows a shop item dialog in one of three layouts picked by a mode number: 0 loads and shows the
 * item's details from the server, 1 offers an apply button that sends a claim request, and 2 or 3
 * shows a text-only hint. Only the three-argument constructor inflates the layout, finds the views
 * and picks the mode; the four-argument one stores only the context and item id. Server replies
 * arrive through ApiCallback, and after an apply reply a Handler closes the dialog two seconds
 * later. Any request still running is cancelled when the window detaches.
 */
package com.obdavex.haokanlive.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.MallGoodsDetails;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.toast.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsApplyDialog  extends Dialog implements View.OnClickListener
{
    /**
     * Static, so it is shared by every instance: building a new dialog overwrites the mode that
     * any other open dialog sees.
     */
    public static int currentMode = 0;
    private Context context;
    private User user;
    private String goodsId;

    private RelativeLayout descriptionLayout;
    private RelativeLayout grantLayout;
    private RelativeLayout lackLayout;
    private ImageView closeButton;
    private TextView applyButton;
    //发送请求后在延时到达时关闭dialog并恢复按钮
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismiss();
            applyButton.setEnabled(true);
            applyButton.setText("申请领取");
        }
    };

    //物品介绍
    private SimpleDraweeView goodsIcon;
    private TextView goodsDesc;
    private TextView goodsGrant;
    private TextView goodsTips;

    //供lackoffish页面使用
    private TextView hintText;

    private Request goodsDetailRequest;
    private Request applyRequest;
    private OnApplySuccessListener listener;

    public void setListener(OnApplySuccessListener listener)
    {
        this.listener = listener;
    }

    public interface OnApplySuccessListener
    {
        void onApplySuccess();
    }

    public GoodsApplyDialog(Context context, int themeResId, int mode, String goodsId) {
        super(context, themeResId);

        this.context = context;
        this.goodsId = goodsId;
    }

    /**
     * Order matters: setupWindow must inflate the layout and find the three panels before
     * showModeLayout makes one of them visible and looks up its child views.
     */
    public GoodsApplyDialog(Context context, int mode, String goodsId) {
        this(context, R.style.JingYu_Theme_FullScreenDialog, mode, goodsId);
        this.context = context;
        this.goodsId = goodsId;
        setupWindow();
        currentMode = mode;
        showModeLayout();
    }

    private void setupWindow()
    {
        setCanceledOnTouchOutside(false);
        // Ends with loadUser, which stores the current user so that applyForGoods can send its uid
        // later.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
        getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.layout_mall_content);
        findViews();
        loadUser();
    }

    private void loadUser()
    {
        user = HkApplication.getInstance().getCurrentUser();
    }

    private void findViews() {
        descriptionLayout = (RelativeLayout) findViewById(R.id.lo_mall_description);
        grantLayout = (RelativeLayout) findViewById(R.id.lo_mall_getgoods);
        lackLayout = (RelativeLayout) findViewById(R.id.lo_mall_lackoffish);
        closeButton = (ImageView) findViewById(R.id.iv_close);

        // All panels start hidden, so exactly one becomes visible when the mode is 0, 1, 2 or 3,
        // and none does for any other value.
        descriptionLayout.setVisibility(View.GONE);
        grantLayout.setVisibility(View.GONE);
        lackLayout.setVisibility(View.GONE);
        closeButton.setOnClickListener(this);
    }

    private void showModeLayout() {
        if(currentMode == 0)
        {
            descriptionLayout.setVisibility(View.VISIBLE);
            goodsIcon = (SimpleDraweeView) findViewById(R.id.iv_goods_icon);
            goodsDesc = (TextView) findViewById(R.id.tv_goods_des);
            goodsGrant = (TextView) findViewById(R.id.tv_goods_grant);
            goodsTips = (TextView) findViewById(R.id.tv_goods_tips);

            requestGoodsDetail();
        }
        else if(currentMode == 1)
        {
            grantLayout.setVisibility(View.VISIBLE);
            applyButton = (TextView) findViewById(R.id.btn_apply_goods);
            applyButton.setOnClickListener(this);
        }
        else if(currentMode == 2 || currentMode == 3)
        {
            lackLayout.setVisibility(View.VISIBLE);
            hintText = (TextView) findViewById(R.id.tv_hint);
        }
    }

    /**
     * Any earlier detail request is cancelled first, so only one can be in flight at a time.
     */
    private void requestGoodsDetail()
    {
        if(goodsDetailRequest != null)
        {
            goodsDetailRequest.cancel();
        }

        ApiClient.addRequest(goodsDetailRequest = ApiClient.getInstance().shopItemDetail(goodsId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if(goodsDetailRequest != null) {
                    goodsDetailRequest.cancel();
                    goodsDetailRequest = null;
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                Log.e("MallChoosenDialog", "getGoodsDetail onResponse: " + response );
                // A state of 0 is success; any other state shows the matching message from
                // ErrorMessages and then goes through onError(null), which cancels the request and
                // clears the field.
                int state = response.optInt("state");
                if(state == 0)
                {
                    MallGoodsDetails details = new MallGoodsDetails(response);
                    if(details != null)
                    {
                        goodsIcon.setImageURI(details.getIcon());
                        goodsDesc.setText(details.getDesc());
                        goodsGrant.setText(details.getGrant());
                        goodsTips.setText(details.getTips());
                    }
                }
                else
                {
                    String error_message = ErrorMessages.getErrorMessage(state, null);
                    CustomToast.makeText(context, error_message, 2000).show();
                    onError(null);
                }
            }
        }));
    }

    /**
     * The str argument is sent as the item id, with the current user's uid. applyButton and
     * listener are used here without a null check, so this works only in mode 1, and setListener
     * must have been called before a successful reply arrives.
     */
    private void applyForGoods(String str)
    {
        if(applyRequest != null) applyRequest.cancel();
        ApiClient.addRequest(applyRequest = ApiClient.getInstance().shopReceiveApply(user.uid, str, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                CustomToast.makeText(context, "申请异常，稍后再试！", 2000).show();

                if(applyRequest != null)
                {
                    applyRequest.cancel();
                    applyRequest = null;
                }
                handler.sendEmptyMessageDelayed(0, 2000);
            }

            @Override
            public void onResponse(JSONObject response) {
                Log.e("MallChoosenDialog", "applyGoods onResponse: " + response );
                int state = response.optInt("state");
                if(state == 0)
                {
                    try
                    {
                        JSONObject data = response.getJSONObject("data");
                        String result = data.getString("result");
                        // result "1" locks the button and notifies the listener, while "0", "-1"
                        // and "2" show their own toast. Any other value shows nothing, but the
                        // delayed close below still runs.
                        if (result.equals("1"))
                        {
                            applyButton.setEnabled(false);
                            applyButton.setText("已申请领取");
                            listener.onApplySuccess();
                        }
                        else if (result.equals("0"))
                        {
                            CustomToast.makeText(context, "申请失败，请重试！", 2000).show();
                        }
                        else if (result.equals("-1"))
                        {
                            CustomToast.makeText(context, "申请功能未开启！", 2000).show();
                        }
                        else if (result.equals("2"))
                        {
                            CustomToast.makeText(context, "请完善收货地址！", 2000).show();
                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        CustomToast.makeText(context, "申请异常，稍后再试！", 2000).show();
                    }
                } else
                {
                    CustomToast.makeText(context, "申请异常，稍后再试！", 2000).show();
                }

                // Every reply path, like the error path, closes the dialog after 2000 ms and
                // resets the button's enabled state and label, so a successful claim shows its
                // locked label only for those two seconds.
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        }));
    }

    /**
     * The shortfall is computed here: with myFish 30 and needFish 100 the hint says 70 more are
     * needed; if myFish is already enough, the number is zero or negative.
     */
    public void showNeedMore(int myFish, int needFish, String grant)
    {
        hintText.setText("您还差" + (needFish - myFish) + "糖果就可以购买" + grant + "了咯！可以通过打赏礼物、赢取排行榜奖励获取糖果哦！");
    }

    public void showLackGoods(String goodsName)
    {
        hintText.setText("当前商品数量不足，请稍后查看！");
    }

    @Override
    public void onClick(View v)
    {
        if(v == closeButton)
        {
            dismiss();
        }
        else if(v == applyButton)
        {
            applyForGoods(goodsId);
        }
    }

    /**
     * Cancelling here stops Volley from delivering a late reply to views that are already gone,
     * and clearing the fields lets requestGoodsDetail and applyForGoods start fresh later.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(applyRequest != null) {
            applyRequest.cancel();
            applyRequest = null;
        }
        if(goodsDetailRequest != null) {
            goodsDetailRequest.cancel();
            goodsDetailRequest = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }
}
