/*
 * Runs the live-room server calls through ApiClient and queues each with ApiClient.addRequest:
 * creating a live stream, closing a room, fetching the end-of-live summary, and reporting watch
 * time and game-room visits. Each method stores its Request in a field so that its callbacks can
 * cancel and clear it. Results reach the single shared listener, and a call's result is dropped
 * when no listener is set at the moment it arrives. A response counts as success only when its
 * "state" field is 0. Any other state is routed to that callback's own onError with a null error.
 */
package com.obdavex.haokanlive.accountim;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;

import org.json.JSONObject;

public class LiveRoomRepository {
    private static final String TAG = LiveRoomRepository.class.getSimpleName();

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and class
     * initialization guarantees it is built once.
     */
    private static class InstanceHolder {
        private static LiveRoomRepository INSTANCE = new LiveRoomRepository();
    }

    public static LiveRoomRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Single shared receiver for every call's results; it is read when each response arrives, so a
     * listener replaced or cleared mid-request gets or drops that result.
     */
    public LiveRoomCallback listener;

    public void setListener(LiveRoomCallback listener) {
        this.listener = listener;
    }

    public interface LiveRoomCallback {
        void onStreamUrl(int retCode, String roomId, String pushUrl, String playUrl);

        void onLiveSummary(String count, long duration, String award);

        void onRoomClosed(int retCode);
    }

    /**
     * Each field keeps the latest request of its kind so that request's own callbacks can cancel
     * it and drop the reference.
     */
    private Request streamPushRequest, closeRoomRequest, liveSummaryRequest, watchTimeRequest, gameRoomTrackRequest;

    private LiveRoomRepository() {

    }

    public void closeRoom(String userId, String roomId, String token) {
        closeRoomRequest = ApiClient.getInstance().liveStatus(roomId, userId, token, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (closeRoomRequest != null) {
                    closeRoomRequest.cancel();
                    closeRoomRequest = null;
                }
                // Code 1 is reported here and on the state-0 success path alike.
                if (listener != null) {
                    listener.onRoomClosed(1);
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    if (listener != null) {
                        listener.onRoomClosed(1);
                    }
                } else {
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(closeRoomRequest);
    }

    public void fetchLiveSummary(String userId, String roomId) {
        liveSummaryRequest = ApiClient.getInstance().anchorCloseLive(userId, roomId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (liveSummaryRequest != null) {
                    liveSummaryRequest.cancel();
                    liveSummaryRequest = null;
                }

                if (listener != null) {
                    // Failure is signalled with empty strings and a zero duration rather than
                    // nulls.
                    listener.onLiveSummary("", 0, "");
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    JSONObject data = response.optJSONObject("data");
                    // optString and optLong return an empty string and 0 for missing keys, so a
                    // partial data object yields blanks instead of throwing.
                    String watchCount = data.optString("totalViewer");
                    long duration = data.optLong("duration_time");
                    String award = data.optString("ticket");
                    if (listener != null) {
                        listener.onLiveSummary(watchCount, duration, award);
                    }
                } else {
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(liveSummaryRequest);
    }

    /**
     * roomId is echoed back to the listener from this argument, not read from the response.
     */
    public void requestStreamUrl(String username, String roomTitle, final String roomId, final String pushUrlHost, String model, String coverImg) {
        streamPushRequest = ApiClient.getInstance().createLive(username, roomTitle, roomId, pushUrlHost, model, coverImg, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (streamPushRequest != null) {
                    streamPushRequest.cancel();
                    streamPushRequest = null;
                }

                if (listener != null) {
                    // Failure code -1 with all three strings null.
                    listener.onStreamUrl(-1, null, null, null);
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    JSONObject data = response.optJSONObject("data");
                    String stream_push_url = data.optString("stream_push_url");
                    Log.e(TAG, "url:" + stream_push_url);
                    if (listener != null) {
                        // The push URL comes from data.stream_push_url, and the play URL is
                        // reported empty.
                        listener.onStreamUrl(0, roomId, stream_push_url, "");
                    }
                } else {
                    onError(null);
                    if (listener != null) {
                        listener.onStreamUrl(-1, null, null, null);
                    }
                }
            }
        });
        ApiClient.addRequest(streamPushRequest);
    }

    /**
     * The four long values are sent as their decimal text; for example, an end_time of 1500
     * becomes "1500".
     */
    public void reportWatchTime(String itemId, String itemType, long start_time, long end_time, long m3u8_bak, long screen_change) {
        watchTimeRequest = ApiClient.getInstance().trackLive(itemId, itemType, start_time + "", end_time + "", m3u8_bak + "", screen_change + "", new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (watchTimeRequest != null) {
                    watchTimeRequest.cancel();
                    watchTimeRequest = null;
                }
            }

            // No listener is told either way; success and failure both just cancel and clear the
            // stored request.
            @Override
            public void onResponse(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    if (watchTimeRequest != null) {
                        watchTimeRequest.cancel();
                        watchTimeRequest = null;
                    }
                } else {
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(watchTimeRequest);
    }

    /**
     * Reports nothing to the listener; like reportWatchTime, its callbacks only cancel and clear
     * the stored request.
     */
    public void trackGameRoom(final String id, String roomId) {
        gameRoomTrackRequest = ApiClient.getInstance().gameTrack(id, roomId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (gameRoomTrackRequest != null) {
                    gameRoomTrackRequest.cancel();
                    gameRoomTrackRequest = null;
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                // Logged for every response, whatever its state.
                Log.e(TAG, "onResponse: gameRoomTrackRequest");
                int state = response.optInt("state");
                if (state == 0) {
                    if (gameRoomTrackRequest != null) {
                        gameRoomTrackRequest.cancel();
                        gameRoomTrackRequest = null;
                    }
                } else {
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(gameRoomTrackRequest);
    }
}
