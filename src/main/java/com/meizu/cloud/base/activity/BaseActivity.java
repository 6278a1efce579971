/*
 * Base screen that makes the status bar transparent, sets a light navigation bar, hides the
 * navigation bar on resume once the app is initialized, and listens for network changes only while
 * resumed. It also debounces touch-downs so a second press within 500 ms is swallowed, and maps
 * the home button to back.
 */
package com.meizu.cloud.base.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.meizu.cloud.log.Logger;
import com.meizu.cloud.network.NetworkObserver;
import com.meizu.cloud.util.SystemBarUtils;
import com.meizu.desktopbackup.BackupApplication;

public class BaseActivity extends LifecycleActivity implements NetworkObserver.NetworkListener{

    public static final String BACKUP_MODULE = "backup";

    private static final int CLICK_INTERVAL_MS = 500;
    private static final String TAG = "BaseActivity";

    /**
     * Time of the last accepted touch-down in milliseconds; the initial 0 lets the first press
     * through.
     */
    private long lastClickTime = 0L;

    protected Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private NetworkObserver networkObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.makeStatusBarTransparent(getWindow());
        SystemBarUtils.setNavigationBarLightMode(getWindow(), true);
        // Fetched here but registered in onResume and unregistered in onPause, so network
        // callbacks arrive only while resumed.
        networkObserver = NetworkObserver.getInstance(this);
    }

    @Override
    protected void onResume() {
        networkObserver.register(this);
        // The navigation bar is hidden once the application is initialized, checked again on every
        // resume.
        SystemBarUtils.hideNavigationBar(getWindow(), BackupApplication.isInitialized());
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        networkObserver.unregister();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Back is triggered, yet the superclass result is still returned, so the item is not
            // reported as consumed here.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // Swallows a touch-down that follows the previous one within CLICK_INTERVAL_MS
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isTouchAllowed(ev.getRawX(), ev.getRawY())) {
            long currentTime = System.currentTimeMillis();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Example: a down at 1000 ms after an accepted one at 700 ms gives 300, under 500,
                // so it is consumed and returning true keeps it from every view.
                if (Math.abs((currentTime - lastClickTime)) < CLICK_INTERVAL_MS) {
                    return true;
                } else {
                    // Only accepted downs move the reference time, so a run of rapid taps is
                    // measured from the last one let through.
                    lastClickTime = System.currentTimeMillis();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Subclasses return false for screen points that should skip the debounce entirely.
     */
    protected boolean isTouchAllowed(float x, float y) {
        return true;
    }

    @Override
    public void onNetChange(boolean hasNetwork) {
        // Both network callbacks only log; subclasses override them to react.
        Logger.debug(TAG, "onNetChange, hasNetwork: " + hasNetwork);
    }

    @Override
    public void onWifiChange(boolean isWifi) {
        Logger.debug(TAG, "onWifiChange, isWifi: " + isWifi);
    }
}
