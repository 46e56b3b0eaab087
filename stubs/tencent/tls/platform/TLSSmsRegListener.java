// Stand-in for the Tencent TLS account SDK's TLSSmsRegListener: the steps of registering a phone
// number with an SMS code.
package tencent.tls.platform;

public interface TLSSmsRegListener {
    void OnSmsRegAskCodeSuccess(int reaskDuration, int expireDuration);

    void OnSmsRegReaskCodeSuccess(int reaskDuration, int expireDuration);

    void OnSmsRegVerifyCodeSuccess();

    void OnSmsRegCommitSuccess(TLSUserInfo userInfo);

    void OnSmsRegFail(TLSErrInfo errInfo);

    void OnSmsRegTimeout(TLSErrInfo errInfo);
}
