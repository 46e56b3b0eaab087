// Stand-in for the Tencent TLS account SDK's TLSErrInfo: why an account call failed.
package tencent.tls.platform;

public class TLSErrInfo {
    public int ErrCode;
    public String Msg;

    public TLSErrInfo(int errCode, String msg) {
        this.ErrCode = errCode;
        this.Msg = msg;
    }
}
