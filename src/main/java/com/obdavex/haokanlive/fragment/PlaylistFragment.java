/*
 * Shows the videos of one song sheet as a numbered list, where a tap plays a video, a long press
 * removes it and the add button opens the add screen. The host sets sheetId and sheetName and then
 * calls loadPlaylist. A call made before the view exists is stored in pendingLoad and replayed by
 * onViewCreated. loadPlaylist sends a sheetInfo request, parseSheet turns the response into a
 * SongInfo, and showSongs passes its videos to SongAdapter. A confirmed removal sends
 * removeSheetVideo and, on success, calls loadPlaylist again. Each request is held in a field so
 * that a newer request, or onDestroyView, cancels the older one.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.AddMV2MusicCollect;
import com.obdavex.haokanlive.activity.MVDetailActivity;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.RecommendMV;
import com.obdavex.haokanlive.model.ResSongInfo;
import com.obdavex.haokanlive.model.SongInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌单详情
 *
 * The videos of one of the user's song sheets (sheetId, named sheetName, both set by the host
 * before loadPlaylist). Tapping a video plays it, a long press takes it out of the sheet, and "添加"
 * adds videos to the sheet. Back returns to the sheet list through the PlaylistListener.
 */
public class PlaylistFragment extends HkFragment implements View.OnClickListener {

    public static final String TAG = PlaylistFragment.class.getSimpleName();

    /**
     * The host of the playlist.
     */
    public interface PlaylistListener {
        /**
         * The user wants the sheet list back.
         */
        void onBackToCollect();
    }

    /** The sheet shown. */
    public String sheetId;
    /** Its name, the screen's title. */
    public String sheetName;

    /**
     * May be null, so onClick checks it before asking the host to go back.
     */
    private PlaylistListener callback;

    private View backView;
    private View addView;
    private TextView titleView;
    private TextView emptyView;
    private RecyclerView songList;
    private SongAdapter adapter;

    /**
     * Non-null only while a request is waiting for its answer; each request's callbacks clear its
     * field on success or error.
     */
    private Request listRequest;
    private Request removeRequest;
    // loadPlaylist was called before the view existed.
    private boolean pendingLoad;

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    public void setCallback(PlaylistListener callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playlist, container, false);
    }

    /**
     * Builds a centred dark label of the given sp size; the list rows then set their labels'
     * gravity back to START.
     */
    private TextView text(Context context, String value, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(Color.parseColor("#333333"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backView = findViewByIdCompat(R.id.rl_head_back);
        titleView = findViewByIdCompat(R.id.tv_head_title);
        addView = findViewByIdCompat(R.id.tv_head_right);
        ((TextView) addView).setText("添加");
        addView.setVisibility(View.VISIBLE);
        songList = findViewByIdCompat(R.id.rv_playlist_songs);
        emptyView = findViewByIdCompat(R.id.tv_playlist_empty);
        backView.setOnClickListener(this);
        addView.setOnClickListener(this);
        songList.setLayoutManager(new LinearLayoutManager(getHostActivityContext()));
        songList.addItemDecoration(new DividerItemDecoration(getHostActivityContext(), DividerItemDecoration.VERTICAL));
        adapter = new SongAdapter();
        songList.setAdapter(adapter);
        // This runs after the adapter is set, because loadPlaylist treats a null adapter as a view
        // not yet built and would store the call again.
        if (pendingLoad) {
            pendingLoad = false;
            loadPlaylist();
        }
    }

    @Override
    protected boolean isKeyListenerEnabled() {
        // Back is handled by the host, which switches between the sheet list and this playlist.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops Volley from delivering a response, so no callback reaches the views
        // released with this view.
        if (listRequest != null) {
            listRequest.cancel();
            listRequest = null;
        }
        if (removeRequest != null) {
            removeRequest.cancel();
            removeRequest = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            if (callback != null) {
                callback.onBackToCollect();
            }
        } else if (v == addView) {
            // Without a sheet there is nothing to add to; the add screen gets the sheet id under
            // "SHEET_ID".
            if (!TextUtils.isEmpty(sheetId)) {
                Intent intent = new Intent(getHostActivityContext(), AddMV2MusicCollect.class);
                intent.putExtra("SHEET_ID", sheetId);
                startActivity(intent);
            }
        }
    }

    /**
     * Shows the sheet named by sheetId and sheetName, with its videos read afresh.
     */
    public void loadPlaylist() {
        // getView is null until onCreateView returns, and the adapter stays null until
        // onViewCreated runs; either case defers the load.
        if (getView() == null || adapter == null) {
            pendingLoad = true;
            return;
        }
        // The title is set before the id check, so a sheet with no id still shows its name over an
        // empty list.
        titleView.setText(sheetName == null ? "" : sheetName);
        // Cancelling the older load keeps its late response from replacing the list of the sheet
        // now shown.
        if (listRequest != null) {
            listRequest.cancel();
            listRequest = null;
        }
        if (TextUtils.isEmpty(sheetId)) {
            showSongs(new ArrayList<ResSongInfo>());
            return;
        }
        // The list of a sheet comes whole, so only the first page is ever asked for.
        listRequest = ApiClient.getInstance().sheetInfo(sheetId, 1, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // onSuccess also calls this with null for a refused state; its toast has already
                // been shown, so only a real VolleyError gets the network message.
                if (listRequest != null) {
                    listRequest.cancel();
                    listRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                // optInt returns 0 when "state" is missing, so such a response is handled as a
                // success.
                int state = response.optInt("state");
                if (state == 0) {
                    listRequest = null;
                    SongInfo info = parseSheet(response);
                    // A null SongInfo, from "data" that could not be parsed, shows the empty list
                    // and the empty view.
                    showSongs(info == null ? new ArrayList<ResSongInfo>() : info.resSongInfos);
                } else {
                    CustomToast.makeText(getHostActivityContext(),
                            ErrorMessages.getErrorMessage(state, getAppContext()), 2000).show();
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(listRequest);
    }

    /**
     * The sheet in the response; SongInfo needs "data" as an object, and the API may send it as
     * JSON text.
     */
    private static SongInfo parseSheet(JSONObject response) {
        // When "data" is already a JSON object, the response can go to SongInfo unchanged.
        if (response.optJSONObject("data") != null) {
            return new SongInfo(response);
        }
        try {
            JSONObject wrapped = new JSONObject();
            // When "data" arrives as text, for example "{...}" quoted as a string, it is parsed
            // and put back under "data", giving SongInfo the same shape. If "data" is absent or is
            // not JSON text, parsing throws and null is returned.
            wrapped.put("data", new JSONObject(response.optString("data")));
            return new SongInfo(wrapped);
        } catch (JSONException e) {
            return null;
        }
    }

    private void showSongs(List<ResSongInfo> songs) {
        adapter.setSongs(songs);
        // The empty view appears only when the sheet has no videos, so it hides again after a
        // reload that finds some.
        emptyView.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openSong(ResSongInfo song) {
        // A video without a URL gets a toast and does not open the player.
        if (song.video_url == null || song.video_url.isEmpty()) {
            CustomToast.makeText(getHostActivityContext(), "该视频暂时无法播放", 2000).show();
            return;
        }
        Intent intent = new Intent(getHostActivityContext(), MVDetailActivity.class);
        // The player receives the video wrapped as a RecommendMV under "mv_args".
        intent.putExtra("mv_args", new RecommendMV(song));
        startActivity(intent);
    }

    private void confirmRemove(final ResSongInfo song) {
        // The question quotes the video's title, so the user can see which row the long press hit.
        final SweetAlertDialog dialog = new SweetAlertDialog(getHostActivityContext(), SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("将\"" + song.title + "\"移出歌单？")
                .setCancelText("取消")
                .setConfirmText("确定");
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
            }
        });
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
                // The dialog closes first, and the removal is sent only from the confirm button.
                // Cancel just closes the dialog.
                removeSong(song);
            }
        });
        dialog.show();
    }

    private void removeSong(ResSongInfo song) {
        // Only one removal is kept in flight. The older removal is cancelled here, and the next
        // statement replaces the field.
        if (removeRequest != null) {
            removeRequest.cancel();
        }
        removeRequest = ApiClient.getInstance().removeSheetVideo(HkApplication.getInstance().getCurrentUserId(),
                sheetId, song.vid, new ApiCallback<JSONObject>() {
                    @Override
                    public void onError(VolleyError error) {
                        if (removeRequest != null) {
                            removeRequest.cancel();
                            removeRequest = null;
                        }
                        if (error != null) {
                            showNetworkError(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        int state = response.optInt("state");
                        if (state == 0) {
                            removeRequest = null;
                            // On success the whole sheet is read again instead of dropping the row
                            // locally, so the list and its numbering follow the server.
                            loadPlaylist();
                        } else {
                            CustomToast.makeText(getHostActivityContext(),
                                    ErrorMessages.getErrorMessage(state, getAppContext()), 2000).show();
                            // A refused state is already reported by the toast; onError(null) only
                            // clears the request field.
                            onError(null);
                        }
                    }
                });
        ApiClient.addRequest(removeRequest);
    }

    private class SongAdapter extends RecyclerView.Adapter<SongHolder> {

        /**
         * The adapter's own list: setSongs copies the given items into it, so later changes to the
         * caller's list do not reach the rows.
         */
        private final List<ResSongInfo> songs = new ArrayList<>();

        void setSongs(List<ResSongInfo> list) {
            songs.clear();
            if (list != null) {
                songs.addAll(list);
            }
            // Any change redraws every row, since the list is replaced whole.
            notifyDataSetChanged();
        }

        @Override
        public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // Rows are built in code, with the title above the detail line and 16 dp side and 12
            // dp vertical padding.
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(DensityUtils.dpToPx(16), DensityUtils.dpToPx(12), DensityUtils.dpToPx(16), DensityUtils.dpToPx(12));
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView title = text(context, "", 16);
            title.setGravity(Gravity.START);
            title.setSingleLine(true);
            row.addView(title);
            TextView detail = text(context, "", 12);
            detail.setGravity(Gravity.START);
            detail.setTextColor(Color.parseColor("#999999"));
            row.addView(detail);
            return new SongHolder(row, title, detail);
        }

        @Override
        public void onBindViewHolder(SongHolder holder, int position) {
            final ResSongInfo song = songs.get(position);
            // Numbering starts at 1: position 0 with the title "A" shows "1. A".
            holder.title.setText((position + 1) + ". " + song.title);
            // The detail line shows the uploader and the play count; nickname "B" with play_num 12
            // gives "B  播放 12".
            holder.detail.setText(song.nickname + "  播放 " + song.play_num);
            // Listeners are set again on every bind because holders are reused, and each listener
            // captures the song at this position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSong(song);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmRemove(song);
                    // Returning true consumes the long press, so no tap follows it and openSong is
                    // not called.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }
    }

    /**
     * The holder keeps both labels, so binding sets their text without searching the row.
     */
    private static class SongHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView detail;

        SongHolder(View itemView, TextView title, TextView detail) {
            super(itemView);
            this.title = title;
            this.detail = detail;
        }
    }
}
