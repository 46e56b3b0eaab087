/*
 * Shows a four-column grid of audience winners in a dialog that closes itself after two seconds,
 * or sooner when the close icon is tapped. newInstance stores the list in the arguments, onCreate
 * reads it back, onViewCreated hands it to the adapter and posts the timed dismiss, and onResume
 * sizes the window.
 */
package com.obdavex.haokanlive.fragment;

import android.app.DialogFragment;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.AudienceWinAdapter;
import com.obdavex.haokanlive.model.AudienceWinModel;

import java.util.ArrayList;
import java.util.List;

public class DialogAudienceWinFragment extends DialogFragment {
  private ImageView closeButton;
  private RecyclerView recyclerView;
  private AudienceWinAdapter audienceAdapter;
  private List<AudienceWinModel> audienceList;
  /**
   * Created with the fragment, so it posts to the creating thread's looper; the close button
   * clears and nulls it.
   */
  private Handler handler = new Handler();

  /**
   * Passing the list through arguments lets it survive the system recreating the fragment, since
   * onCreate reads it from there.
   */
  public static DialogAudienceWinFragment newInstance(ArrayList<AudienceWinModel> models) {
    Bundle args = new Bundle();
    args.putParcelableArrayList("audience_list", models);
    DialogAudienceWinFragment fragment = new DialogAudienceWinFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onResume() {
    Window window = getDialog().getWindow();
    Point size = new Point();
    window.getWindowManager().getDefaultDisplay().getSize(size);

    // Sets the width to 90% of the display, e.g. 1080 px gives 972 px, with the height wrapping
    // its content.
    window.setLayout((int) (size.x * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
    window.setGravity(Gravity.CENTER);
    window.setBackgroundDrawableResource(R.drawable.bg_audience_win_dialog);
    super.onResume();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments the list stays null and the adapter is given null.
    if (getArguments() != null) {
      audienceList = getArguments().getParcelableArrayList("audience_list");
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle
      savedInstanceState) {
    return inflater.inflate(R.layout.dialog_win_audience, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    recyclerView = view.findViewById(R.id.rv_win_audience);
    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    audienceAdapter = new AudienceWinAdapter(R.layout.item_dialog_audience, audienceList);
    recyclerView.setAdapter(audienceAdapter);

    closeButton = view.findViewById(R.id.iv_close);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Removing pending callbacks stops the timed dismiss from running after a manual close;
        // the handler is then nulled, so later taps skip this step.
        if (handler != null) {
          handler.removeCallbacksAndMessages(null);
          handler = null;
        }
        dismissAllowingStateLoss();
      }
    });

    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // dismissAllowingStateLoss lets the timed close run even after the activity has saved its
        // state, where a plain dismiss would throw.
        dismissAllowingStateLoss();
      }
    }, 2000);

  }
}
