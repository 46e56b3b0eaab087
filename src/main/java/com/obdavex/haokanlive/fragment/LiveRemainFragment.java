/*
 * Bottom sheet that lists the users passed in as arguments, grouped by an index letter, so one can
 * be picked by nickname. Once the view exists, a background thread replaces "Z" indexes with a
 * pinyin letter and sorts the list, then the adapter is built on the main thread. The side bar
 * jumps to the first user with the touched letter. Tapping a user sends the nickname to the
 * listener and dismisses the sheet, and dismissal reopens the input view if one was set.
 */
package com.obdavex.haokanlive.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.UserRankAdapter2;
import com.obdavex.haokanlive.model.UserRank;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.utils.StringUtils;
import com.obdavex.haokanlive.view.room.RoomInputView;
import com.gjiazhe.wavesidebar.WaveSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LiveRemainFragment extends BottomSheetDialogFragment {
    /**
     * Bundle key that newInstance writes the user list under and onCreate reads it from.
     */
    private static String USER_LIST_ARG = "arg_user_list";

    private final String tag = LiveRemainFragment.class.getSimpleName();

    private RecyclerView rankList;
    private WaveSideBar sideBar;

    /**
     * Main-looper handler that brings work back to the UI thread after the background sort.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts empty and is replaced by the argument list in onCreate; sortByPinyin reorders it in
     * place, and the adapter, the click handler and the side bar all index into this same list.
     */
    private ArrayList<UserRank> userRanks = new ArrayList<>();

    private UserRankAdapter2 adapter;
    private RoomInputView inputView;
    /**
     * Null until setListener is called; taps do nothing without it.
     */
    private OnNameSelectedListener listener;
    public static LiveRemainFragment newInstance(ArrayList<UserRank> userInfos) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(USER_LIST_ARG, userInfos);

        LiveRemainFragment fragment = new LiveRemainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            userRanks = getArguments().getParcelableArrayList(USER_LIST_ARG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplied on each resume: outside taps do not close the sheet, and its window is made
        // fullscreen when present.
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rankList = (RecyclerView)view.findViewById(R.id.rv_contacts);
        rankList.setHasFixedSize(true);
        rankList.setLayoutManager(new LinearLayoutManager(this.getContext()));
        rankList.setItemAnimator(new DefaultItemAnimator());
        sideBar=(WaveSideBar)view.findViewById(R.id.side_bar);
        // Sorting runs off the main thread, and setupAdapter is posted back because it touches the
        // RecyclerView and side bar, so the list stays empty until the sort ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sortByPinyin();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setupAdapter();
                    }
                });
            }
        }).start();
    }
    private void setupAdapter() {
        adapter = new UserRankAdapter2(R.layout.item_contacts, userRanks);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Without a listener a tap neither reports a name nor dismisses;
                // dismissAllowingStateLoss lets the dismiss go through even after state is saved.
                if (listener != null) {
                    listener.onNameSelected(userRanks.get(position).nickname);

                    dismissAllowingStateLoss();
                }
            }
        });
        rankList.setAdapter(adapter);
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String letter) {
                // Linear scan for the first entry whose index equals the letter, which after
                // sorting is the top of that letter's group; a letter with no users does not
                // scroll.
                for (int i = 0; i < userRanks.size(); i++) {
                    if (userRanks.get(i).index.equals(letter)) {
                        LinearLayoutManager mLayoutManager =
                                (LinearLayoutManager) rankList.getLayoutManager();
                        mLayoutManager.scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }

            }
        });
    }
    public void setListener(OnNameSelectedListener listener) {
        this.listener = listener;
    }
    public interface OnNameSelectedListener {
        void onNameSelected(String name);
    }
    /**
     * Entries with no nickname are skipped. Only an index of "Z" is recomputed, to the first
     * character of the formatted pinyin of the nickname; if that string is empty the "Z" stays.
     */
    private void sortByPinyin() {
        for (int i = 0; i < userRanks.size(); i++) {
            if (StringUtils.isEmpty(userRanks.get(i).nickname))
                continue;

            if (userRanks.get(i).index.equals("Z")) {
                String pinyin = "";
                if (userRanks.get(i).nickname.length() > 0) {
                    pinyin = StringUtils.formatLetters(AppUtils.toPinyin(userRanks.get(i).nickname));
                }

                if (pinyin.length() > 0) {
                    userRanks.get(i).index = String.valueOf(pinyin.charAt(0));
                }
            }
        }

        // Collections.sort is stable, so users with the same first letter keep their incoming
        // order.
        Collections.sort(userRanks, new RankComparator());
    }
    /**
     * Compares only the first char of each index by char value: "A" against "B" gives -1, and two
     * indexes with the same first char give 0.
     */
    private class RankComparator implements Comparator {
        @Override
        public int compare(Object left, Object right) {
            return compareIndex((UserRank)left, (UserRank)right);
        }

        public int compareIndex(UserRank left, UserRank right) {
            int rt = 0;

            if (left.index.charAt(0) < right.index.charAt(0)) {
                rt = -1;
            } else if (left.index.charAt(0) > right.index.charAt(0)) {
                rt = 1;
            }

            return rt;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Reopens the input view given through setInputView, if one was set.
        if (inputView != null) {
            inputView.open();
            inputView.open();
        }
    }

    public void setInputView(RoomInputView inputView) {
        this.inputView = inputView;
    }
}
