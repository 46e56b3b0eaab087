/*
 * Plays a one-shot Lottie splash animation loaded from the asset splashAnim.json and shows the
 * app's version name beneath it. When the animation ends, the code checks for a current user: if
 * one exists, the host's skipLogin is called; otherwise the host gets onSplashFinished. onAttach
 * requires the host to implement SplashCallback. Each resume also posts message 1 to uiHandler
 * after 4300 ms, and handleUiMessage counts these messages in tickCount.
 */
package com.obdavex.haokanlive.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.android.volley.Request;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.LoginActivity;

public class SplashFragment extends HkFragment  {
    /**
     * Host activity, set in onAttach; it is the only receiver of the splash result.
     */
    private SplashCallback listener;
    private LottieAnimationView lottieView;
    private long tickCount;

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement SplashCallback is rejected with
        // IllegalArgumentException, so listener is non-null once the fragment is attached.
        if (context instanceof SplashCallback) {
            listener = (SplashCallback) context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lottieView = (LottieAnimationView) findViewByIdCompat(R.id.lv_lottie_view);

        TextView tv_version= (TextView) findViewByIdCompat(R.id.tv_version);
        // A failed lookup of this app's own package is caught here, so loadSplashAnimation below
        // still runs.
        try {
            PackageInfo packageInfo =getHostActivityContext().getPackageManager().getPackageInfo(getHostActivityContext().getPackageName(), 0);
            tv_version.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // the version label stays empty
        }
        loadSplashAnimation();
    }

    private final Runnable pendingTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    private void loadSplashAnimation() {
        // Loading is asynchronous; the view is configured and started only when the composition
        // arrives in this callback.
        LottieComposition.Factory.fromAssetFileName(getHostActivityContext(), "splashAnim.json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(@Nullable LottieComposition composition) {
                applyComposition(composition);
            }
        })
        ;

    }

    private void applyComposition(@Nullable LottieComposition composition) {
        // 设置资源目录
        lottieView.setImageAssetsFolder("images/");
         lottieView.setProgress(0f);
        // 设置循环一次
        lottieView.loop(false);
        // The end listener is added before the composition is set and playback starts, so it is in
        // place for the single run.
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The route is decided by HkApplication's current user when the animation ends,
                // not when the fragment was created; the logged-in branch assumes the host is a
                // LoginActivity for the cast.
                if( HkApplication.getInstance().getCurrentUser() != null){
                    ((LoginActivity)listener).skipLogin();
                }
                else {
                    if (listener != null) {
                        listener.onSplashFinished(SplashFragment.this);
                    }
                }
            }
        });
        lottieView.setComposition(composition);
         lottieView.playAnimation();
    }

    @Override
    public boolean handleUiMessage(Message msg, int msgId, boolean ownerDestroyed) {
        switch (msgId) {
            case 1: {
                // Each message 1 adds one tick; onResumeState posts one per resume, 4300 ms later,
                // so two resumes bring the count to 2. Every message, whatever its id, is answered
                // with true.
                ++tickCount;
                if (tickCount == 2) {
                }
            }
            break;

        }
        return true;
    }


    @Override
    public void onResumeState() {
        super.onResumeState();
        uiHandler.sendEmptyMessageDelayed(1, 4300l);
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
        uiHelper.removeCallbacks(pendingTask);
    }

    @Override
    public boolean handleBackPressed() {
        // Back is forwarded to the activity's own onBackPressed, and true is returned for every
        // press.
        getBaseActivity().onBackPressed();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any outstanding request is cancelled and cleared once the view is gone.
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    private Request request;

    public interface SplashCallback {
        /**
         * Called with this fragment when the animation ends and there is no current user.
         */
        void onSplashFinished(SplashFragment fragment);
    }
}
