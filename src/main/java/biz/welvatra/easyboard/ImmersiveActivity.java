/*
 * Provides a full-screen base activity that hides the action bar and system bars and keeps them
 * hidden. onCreate sets the window's fullscreen flag and flips three system UI bits on the decor
 * view. hide and show share one Handler: each cancels the other's pending second step and posts
 * its own after UI_ANIMATION_DELAY, so only the latest request takes effect. The delayed steps act
 * on mContentView, which must be set before they run. isAutoHide, read in onPostCreate, requests
 * an early hide.
 */
package biz.welvatra.easyboard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class ImmersiveActivity extends AppCompatActivity {
    private static final boolean AUTO_HIDE = true;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private final Handler mHideHandler = new Handler();
    protected View mContentView;
    protected boolean isAutoHide = false;
    /**
     * Second step of hide: applies the immersive flags to mContentView once the action bar has
     * begun hiding.
     */
    private final Runnable mHidePart2Runnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE|
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };

    private static final int UI_ANIMATION_DELAY = 300;
    private boolean mVisible;
    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override
        public void run() {
            // Delayed display of UI elements
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    };
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int uiOptions =
                getWindow().getDecorView().getSystemUiVisibility();

        int newUiOptions = uiOptions;
        // True only when the immersive-sticky bit is already set, since OR-ing in a bit that is
        // present leaves the value unchanged.
        boolean isImmersiveModeEnabled =
                ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);

        if (isImmersiveModeEnabled) {
            Log.i("Is on?", "Turning immersive mode mode off. ");
        } else {
            Log.i("Is on?", "Turning immersive mode mode on.");
        }

        // XOR flips each bit rather than setting it, so a bit already set in uiOptions gets
        // cleared.
        newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    @Override
    protected void onPostCreate(Bundle savedInstancesState) {
        super.onPostCreate(savedInstancesState);

        // Subclasses must set isAutoHide before super.onPostCreate runs; the hide then follows 100
        // ms later.
        if(isAutoHide) {
            delayedHide(100);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Called whether focus was gained or lost, which re-applies the hidden state after dialogs
        // or app switches.
        hide();

    }

    private void toggle() {
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }
    /**
     * Hides the action bar at once and drops any pending show step; the system bars go 300 ms
     * later in mHidePart2Runnable.
     */
    private void hide() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mVisible = false;

        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.removeCallbacks(mShowPart2Runnable);
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    /**
     * Brings back the system bars at once; the action bar returns 300 ms later unless a hide
     * cancels it first.
     */
    private void show() {
        // Show the system bar
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        mVisible = true;

        // Schedule a runnable to display UI elements after a delay
        mHideHandler.removeCallbacks(mHidePart2Runnable);
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
    }

    private void delayedHide(int delayMillis) {
        // Removing the earlier callback restarts the countdown, so repeated calls collapse into
        // one hide after the last delay.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            delayedHide(AUTO_HIDE_DELAY_MILLIS);
            // Returns false, so the touch still reaches the view's other handlers.
            return false;
        }
    };
}
