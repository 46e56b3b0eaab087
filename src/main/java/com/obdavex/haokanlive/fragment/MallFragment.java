/*
 * Runs a shop screen for the user passed in the fragment arguments, showing that user's ticket
 * balance, a scrolling line of receive history, and a three-column grid of goods. Two server
 * requests, one for the goods list and one for the history, are each held in a field. Each is
 * cancelled before it is sent again and when the view is destroyed. The inner adapter reads the
 * fragment's goodsList directly, so a response replaces that list and then notifies the adapter.
 * Tapping a price opens a GoodsApplyDialog chosen from stock and balance, closing it reloads the
 * goods, and a successful apply reloads the history.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.MallGoods;
import com.obdavex.haokanlive.model.UserInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.view.widget.GoodsApplyDialog;
import com.obdavex.haokanlive.view.widget.MarqueeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallFragment extends HkFragment implements View.OnClickListener {

    /**
     * Pending history request; kept so a new load or onDestroyView can cancel it, and set to null
     * once it has failed.
     */
    private Request marqueeRequest;
    private Request infoRequest;
    private RelativeLayout headBackLayout;
    private TextView titleText;
    private RecyclerView goodsRecycler;
    private TextView ticketText;
    private UserInfo userInfo;
    private MarqueeTextView marqueeText;
    /**
     * Each map holds string values under "title", "icon", "num", "ptype", "price" and "item_id",
     * as read by the adapter. A non-empty response replaces the whole list.
     */
    private List<HashMap<Object, String>> goodsList;


    private ArrayList<String> pendingItems = new ArrayList<String>();
    /**
     * At most one dialog is kept; showActionDialog cancels the previous one before building a new
     * one.
     */
    private GoodsApplyDialog exchangeDialog;


    public static MallFragment newInstance() {
        return new MallFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mall, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadArguments();
        initViews();
    }


    private void loadArguments() {
        // The arguments must carry a UserInfo under "user_info", because initViews reads
        // userInfo.ticket and both requests read userInfo.uid.
        userInfo = (UserInfo) getArguments().get("user_info");
    }


    private void initViews() {
        headBackLayout = (RelativeLayout) findViewByIdCompat(R.id.rl_head_back);
        titleText = (TextView) findViewByIdCompat(R.id.tv_head_title);
        marqueeText = (MarqueeTextView) findViewByIdCompat(R.id.tv_scroll);
        goodsRecycler = (RecyclerView) findViewByIdCompat(R.id.rc_goods_list);
        ticketText = (TextView) findViewByIdCompat(R.id.tv_account_kanpiao);

        titleText.setText("商城");
        headBackLayout.setOnClickListener(this);
        ticketText.setText("糖豆\t" + userInfo.ticket);

        // loadGoods runs before setupGoodsGrid so goodsList is already non-null when the adapter
        // is attached, since getItemCount calls goodsList.size().
        setupMarquee();
        loadGoods();
        loadMarquee();
        setupGoodsGrid();
    }


    private void setupMarquee() {
        // Copies the current layout params with all margins set to zero, then rewraps them as
        // LinearLayout params with a fixed height of 100 pixels.
        ViewGroup.MarginLayoutParams currentMargin = new ViewGroup.MarginLayoutParams(marqueeText.getLayoutParams());
        currentMargin.setMargins(0, 0, 0, 0);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(currentMargin);
        layoutParams.height = 100;

        marqueeText.setLayoutParams(layoutParams);
        marqueeText.setSpeed(2);
    }


    private void setupGoodsGrid() {
        // The decoration below assumes this span of 3 through its own position % 3 check, so both
        // must change together.
        int spanCount = 3;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getAppContext(), spanCount);
        GridSpacingDecoration spacingItemDecoration = new GridSpacingDecoration(25);
        goodsRecycler.setLayoutManager(gridLayoutManager);
        goodsRecycler.addItemDecoration(spacingItemDecoration);
        // The fragment is passed in so the adapter's onApplySuccess can call back into
        // loadMarquee.
        GoodsAdapter goodsAdapter = new GoodsAdapter(getContext(), this);
        goodsRecycler.setAdapter(goodsAdapter);
    }


    private void loadGoods() {
        // Only the first call creates the list, so reloads keep the current goods on screen until
        // a new non-empty list arrives.
        if (goodsList == null) {
            goodsList = new ArrayList<>();
        }

        // Cancelling the earlier request means only the newest goods response reaches the grid.
        if (infoRequest != null) {
            infoRequest.cancel();
        }

        infoRequest = ApiClient.getInstance().shopItemList(userInfo.uid, "0", new ApiCallback<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                if (infoRequest != null) {
                    infoRequest.cancel();
                    infoRequest = null;
                }
                // A null error means the call came from the non-zero state branch below, which has
                // already shown its own toast.
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                // optInt gives 0 when "state" is absent, so a reply without it takes the success
                // branch.
                int state = response.optInt("state");
                if (state == 0) {
                    MallGoods mallGoods = new MallGoods(response);
                    // An empty or missing item list returns early and leaves the previous goods in
                    // place.
                    if (mallGoods.item_list == null || mallGoods.item_list.size() <= 0) {
                        return;
                    }
                    goodsList = mallGoods.item_list;
                    goodsRecycler.getAdapter().notifyDataSetChanged();
                } else {
                    String errorMessage = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), errorMessage, 2000).show();
                    // release the request the same way as on a network error
                    onError((VolleyError) null);
                }
            }
        });

        // The request is only sent once it has been handed to the client's queue.
        ApiClient.addRequest(infoRequest);

    }


    private void loadMarquee() {
        // get marquee text
        if (marqueeRequest != null) {
            marqueeRequest.cancel();
        }

        marqueeRequest = ApiClient.getInstance().shopReceiveHistory(userInfo.uid, "0",
                new ApiCallback<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                if (marqueeRequest != null) {
                    marqueeRequest.cancel();
                    marqueeRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }


            @Override
            public void onResponse(JSONObject response) {
                Log.e("shopping mall:", "getMarqueeText onResponse: " + response);
                int state = response.optInt("state");

                if (state == 0) {
                    try {
                        JSONObject dataObj = response.optJSONObject("data");
                        JSONArray list = dataObj.optJSONArray("list");
                        String marqueText = "";
                        // Each entry is prefixed with two tabs, so ["a","b"] becomes "\t\ta\t\tb".
                        for (int i = 0; i < list.length(); i++) {
                            String s = (String) list.get(i);
                            marqueText = marqueText + "\t\t" + s;
                            Log.e("shopping mall:", "onResponse: " + s);
                        }

                        // An empty history shows a fixed placeholder instead of an empty line.
                        if (list.length() == 0) {
                            marqueeText.setText("暂无记录");
                        } else {
                            marqueeText.setText(marqueText);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String errorMessage = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), errorMessage, 2000).show();
                    // release the request the same way as on a network error
                    onError((VolleyError) null);
                }
            }
        });

        ApiClient.addRequest(marqueeRequest);
    }


    @Override
    public void onClick(View v) {
        if (v == headBackLayout) {
            getActivity().finish();
        }
    }


    @Override
    public void onDestroyView() {
        // Both requests are cancelled so that no callback touches views that no longer exist.
        super.onDestroyView();

        if (infoRequest != null) {
            infoRequest.cancel();
            infoRequest = null;
        }

        if (marqueeRequest != null) {
            marqueeRequest.cancel();
            marqueeRequest = null;
        }
    }



    /**
     * Builds one cell per entry of the outer goodsList and implements the dialog's success
     * listener.
     */
    class GoodsAdapter extends RecyclerView.Adapter implements GoodsApplyDialog.OnApplySuccessListener {

        private Context context;
        private MallFragment fragment;

        public GoodsAdapter(Context context, MallFragment fragment) {
            this.context = context;
            this.fragment = fragment;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((GoodsAdapter.GoodsHolder) holder, position);
        }


        @Override
        public int getItemCount() {
            return goodsList.size();
        }


        public GoodsHolder inflateHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the root layout attributes of the item XML are
            // not applied.
            View view = getActivity().getLayoutInflater().inflate(R.layout.activity_mall_grid_item, null);
            GoodsHolder gridHolder = new GoodsHolder(view);
            return gridHolder;
        }


        /**
         * The final position is captured by each listener, and every bind replaces the listeners
         * set on a recycled holder.
         */
        public void bindHolder(GoodsHolder holder, final int position) {
            holder.nameText.setText(goodsList.get(position).get("title"));
            holder.iconImage.setImageURI(goodsList.get(position).get("icon"));
            holder.remainText.setText("还剩" + goodsList.get(position).get("num") + "个");

            // Items with ptype "1" only check stock: 0 left opens dialog type 3, any other count
            // opens type 1, and the balance is not checked.
            if (goodsList.get(position).get("ptype").equals("1")) {
                holder.priceText.setText("钻石" + goodsList.get(position).get("price"));
                holder.priceText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Integer.parseInt(goodsList.get(position).get("num")) == 0) {
                            showActionDialog(3, position);
                        } else {
                            showActionDialog(1, position);
                        }
                    }
                });
            } else {
                holder.priceText.setText("糖果" + goodsList.get(position).get("price"));
                holder.priceText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The three checks here are separate ifs, so more than one can fire. With
                        // num 0 and ticket 50 against price 80, type 3 opens and then type 2, and
                        // showActionDialog cancels the first.
                        if (Integer.parseInt(goodsList.get(position).get("num")) == 0) {
                            showActionDialog(3, position);
                        }

                        // The balance is compared as an int, so with ticket 80 and price 100 this
                        // opens the "need more" dialog, type 2.
                        if ((int) userInfo.ticket < Integer.parseInt(goodsList.get(position).get("price"))) {
                            showActionDialog(2, position);
                        }

                        if ((int) userInfo.ticket >= Integer.parseInt(goodsList.get(position).get("price")) &&
                                Integer.parseInt(goodsList.get(position).get("num")) > 0) {
                            showActionDialog(1, position);
                        }
                    }
                });
            }

            holder.iconImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the icon always opens dialog type 0, whatever the stock or balance.
                    showActionDialog(0, position);

                }
            });
        }


        private void showActionDialog(int dialogType, int position) {
            if (exchangeDialog != null) {
                exchangeDialog.cancel();
            }

            // The dialog is keyed by the item's item_id. Types 2 and 3 also get their message
            // filled in below, while types 0 and 1 are shown as constructed.
            exchangeDialog = new GoodsApplyDialog(context, dialogType, goodsList.get(position).get("item_id"));

            if (dialogType == 2) {
                exchangeDialog.showNeedMore((int) userInfo.ticket,
                        Integer.parseInt(goodsList.get(position).get("price")),
                        goodsList.get(position).get("title"));
            }

            if (dialogType == 3) {
                exchangeDialog.showLackGoods(goodsList.get(position).get("title"));
            }

            exchangeDialog.setListener(this);
            // Every dismissal, including one caused by cancel(), reloads the goods so stock counts
            // are refreshed.
            exchangeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadGoods();
                }
            });
            exchangeDialog.show();
        }


        @Override
        public void onApplySuccess() {
            // After a successful exchange only the history line is refetched; the goods list
            // refreshes when the dialog is dismissed.
            fragment.loadMarquee();
        }


        class GoodsHolder extends RecyclerView.ViewHolder {

            public TextView nameText;
            public SimpleDraweeView iconImage;
            public TextView remainText;
            public TextView priceText;

            public GoodsHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.tv_item_name);
                iconImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_gift_pic);
                remainText = (TextView) itemView.findViewById(R.id.tv_left_gift);
                priceText = (TextView) itemView.findViewById(R.id.tv_my_account_values);
            }
        }
    }




    class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public GridSpacingDecoration(int space) {
            this.spacing = space;
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every cell gets a left and bottom gap of the spacing in pixels. Positions 0, 3, 6
            // and so on start a row and get no left gap.
            outRect.left = spacing;
            outRect.bottom = spacing;


            if (parent.getChildLayoutPosition(view) % 3 == 0) {
                outRect.left = 0;
            }
        }
    }
}
