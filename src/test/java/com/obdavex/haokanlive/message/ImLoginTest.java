/*
 * Checks that ImLoginManager logs the app's current user into TIMManager with a signature issued
 * by standIn.server, and that an account the server does not know is refused. Each test sets the
 * app user first, then calls login(), which blocks until a login callback reports.
 */
package com.obdavex.haokanlive.message;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.accountim.ImLoginManager;
import com.obdavex.haokanlive.model.User;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import standin.MessageRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Starts a login and waits for its callback, returning 0 on success or the error code.
     * Integer.MIN_VALUE marks that no callback has run yet, and waitFor polls until one of the two
     * callbacks replaces it.
     */
    private static int login() throws Exception {
        final AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
        ImLoginManager.getInstance().login(new TIMCallBack() {
            public void onError(int c, String desc) {
                code.set(c);
            }

            public void onSuccess() {
                code.set(0);
            }
        });
        StandIn.waitFor(() -> code.get() != Integer.MIN_VALUE);
        return code.get();
    }

    @Test
    public void logsInWithTheSignatureTheServerGives() throws Exception {
        String uid = ImTestSupport.signIn(standIn, "13800138005", "me");
        // Not logged in to IM from an earlier test of the run.
        TIMManager.getInstance().logout(null);
        assertEquals(0, login());
        assertEquals(uid, TIMManager.getInstance().getLoginUser());
        assertNotNull(MessageRoutes.signatureOf(standIn.server, uid));
    }

    @Test
    public void anAccountTheServerDoesNotKnowGetsNoSignature() throws Exception {
        // The uid 99998 is set on the app without being registered, so the server has no signature
        // for it and login() is expected to return a nonzero code.
        User stranger = new User();
        stranger.uid = "99998";
        HkApplication.getInstance().setUser(stranger);
        assertNotEquals(0, login());
        assertNotEquals("99998", TIMManager.getInstance().getLoginUser());
    }
}
