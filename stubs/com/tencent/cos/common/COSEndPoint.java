// Stand-in for the Tencent COS SDK's COSEndPoint: the storage region uploads go to. The upload
// stand-in stores files locally, so the region only names where a real upload would go.
package com.tencent.cos.common;

public enum COSEndPoint {
    COS_SH
}
