// Stand-in for the Tencent live video SDK's ITXLivePushListener: push events (codes in
// TXLiveConstants) and network status of a TXLivePusher.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
