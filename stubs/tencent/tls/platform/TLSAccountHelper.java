// Stand-in for the Tencent TLS account SDK's TLSAccountHelper: registration of a phone number by
// SMS code. No SMS is sent: asking for a code makes a random 6-digit code that a test reads with
// getLastSmsCode(); the code check compares with it, and committing a verified number answers the
// account identifier "<country>-<phone>". Listener calls run on the main thread.
package tencent.tls.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.security.SecureRandom;

public class TLSAccountHelper {
    /** Seconds before another code may be asked for. */
    private static final int REASK_DURATION = 60;
    /** Seconds a code stays valid. */
    private static final int EXPIRE_DURATION = 600;

    private static final int ERR_BAD_PHONE = -1001;
    private static final int ERR_NO_CODE = -1002;
    private static final int ERR_WRONG_CODE = -1003;
    private static final int ERR_NOT_VERIFIED = -1004;
    private static final int ERR_TOO_SOON = -1005;
    private static final int ERR_EXPIRED = -1006;

    private static final TLSAccountHelper INSTANCE = new TLSAccountHelper();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static String lastSmsCode;

    private Context context;
    private long timeout;
    private int retryCount;
    private String appVersion;
    private int country = 86;
    private int localId;
    private String testHost;

    private String phone;
    private String code;
    private long codeSentAt;
    private boolean verified;

    private TLSAccountHelper() {
    }

    public static TLSAccountHelper getInstance() {
        return INSTANCE;
    }

    /**
     * For tests: the code made by the latest request, or null when none was asked for.
     */
    public static synchronized String getLastSmsCode() {
        return lastSmsCode;
    }

    /**
     * This stub only stores these values, and setTimeOut, setLocalId and setTestHost only store
     * theirs too. Nothing reads any of them because no server is contacted, while the SDK applies
     * the timeout and retry count to its requests.
     */
    public TLSAccountHelper init(Context context, long timeout, int retryCount, String appVersion) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.timeout = timeout;
        this.retryCount = retryCount;
        this.appVersion = appVersion;
        return this;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public void setTimeOut(int timeout) {
        this.timeout = timeout;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public void setTestHost(String host, boolean enabled) {
        this.testHost = enabled ? host : null;
    }

    /**
     * Makes a new code for the phone number (digits only) and answers OnSmsRegAskCodeSuccess.
     */
    public synchronized int TLSSmsRegAskCode(String mobile, TLSSmsRegListener listener) {
        if (mobile == null || !mobile.matches("\\d{5,15}")) {
            fail(listener, new TLSErrInfo(ERR_BAD_PHONE, "invalid phone number"));
            return ERR_BAD_PHONE;
        }
        newCode(mobile);
        final TLSSmsRegListener l = listener;
        post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.OnSmsRegAskCodeSuccess(REASK_DURATION, EXPIRE_DURATION);
                }
            }
        });
        return 0;
    }

    /**
     * Makes a new code for the number asked for before; refused before REASK_DURATION seconds.
     */
    public synchronized int TLSSmsRegReaskCode(TLSSmsRegListener listener) {
        if (phone == null) {
            fail(listener, new TLSErrInfo(ERR_NO_CODE, "no code was asked for"));
            return ERR_NO_CODE;
        }
        if (SystemClock.elapsedRealtime() - codeSentAt < REASK_DURATION * 1000L) {
            fail(listener, new TLSErrInfo(ERR_TOO_SOON, "asked again too soon"));
            return ERR_TOO_SOON;
        }
        newCode(phone);
        final TLSSmsRegListener l = listener;
        post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.OnSmsRegReaskCodeSuccess(REASK_DURATION, EXPIRE_DURATION);
                }
            }
        });
        return 0;
    }

    /**
     * Compares the code with the one made last: OnSmsRegVerifyCodeSuccess when equal,
     * OnSmsRegTimeout when it has expired, OnSmsRegFail otherwise.
     */
    public synchronized int TLSSmsRegVerifyCode(String smsCode, TLSSmsRegListener listener) {
        if (code == null) {
            fail(listener, new TLSErrInfo(ERR_NO_CODE, "no code was asked for"));
            return ERR_NO_CODE;
        }
        if (SystemClock.elapsedRealtime() - codeSentAt > EXPIRE_DURATION * 1000L) {
            code = null;
            final TLSErrInfo err = new TLSErrInfo(ERR_EXPIRED, "the code has expired");
            final TLSSmsRegListener l = listener;
            post(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.OnSmsRegTimeout(err);
                    }
                }
            });
            return ERR_EXPIRED;
        }
        if (!code.equals(smsCode)) {
            fail(listener, new TLSErrInfo(ERR_WRONG_CODE, "wrong code"));
            return ERR_WRONG_CODE;
        }
        verified = true;
        final TLSSmsRegListener l = listener;
        post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.OnSmsRegVerifyCodeSuccess();
                }
            }
        });
        return 0;
    }

    /**
     * Completes the registration of the verified number.
     */
    public synchronized int TLSSmsRegCommit(TLSSmsRegListener listener) {
        if (!verified || phone == null) {
            fail(listener, new TLSErrInfo(ERR_NOT_VERIFIED, "the code was not verified"));
            return ERR_NOT_VERIFIED;
        }
        final TLSUserInfo user = new TLSUserInfo(country + "-" + phone);
        phone = null;
        code = null;
        verified = false;
        final TLSSmsRegListener l = listener;
        post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.OnSmsRegCommitSuccess(user);
                }
            }
        });
        return 0;
    }

    private void newCode(String mobile) {
        phone = mobile;
        code = String.format("%06d", RANDOM.nextInt(1000000));
        codeSentAt = SystemClock.elapsedRealtime();
        verified = false;
        synchronized (TLSAccountHelper.class) {
            lastSmsCode = code;
        }
    }

    private static void fail(final TLSSmsRegListener listener, final TLSErrInfo err) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnSmsRegFail(err);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
