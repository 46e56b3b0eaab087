// Stand-in for the Tencent live video SDK's ITXLivePlayListener: play events (codes in
// TXLiveConstants) and network status of a TXLivePlayer.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
