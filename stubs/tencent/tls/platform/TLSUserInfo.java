// Stand-in for the Tencent TLS account SDK's TLSUserInfo: the account a registration made.
package tencent.tls.platform;

public class TLSUserInfo {
    public String identifier;

    public TLSUserInfo(String identifier) {
        this.identifier = identifier;
    }
}
