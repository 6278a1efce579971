/*
 * Shows a LoadingDialog only if it is still wanted 500 ms after showDelayed, so short operations
 * never show it. The dialogShowing flag is shared between the posted Runnable and dismissDialog,
 * and both run on the main looper.
 */
package com.meizu.desktopbackup.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.meizu.desktopbackup.common.dialog.LoadingDialog;

public class DelayedDialogHelper {
    /**
     * Bound to the main looper, so the delayed show and the removal in dismissDialog act on the
     * same queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private LoadingDialog dialog;
    private boolean dialogShowing;
    private static final long delayMillis = 500;

    public DelayedDialogHelper(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * dismissDialog within 500 ms removes the posted run, so it shows nothing. A finishing or null
     * activity also skips it.
     */
    public void showDelayed(final Activity activity) {
        dialogShowing = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialogShowing && activity != null && !activity.isFinishing()) {
                    showDialog();
                }
            }
        }, delayMillis);
    }

    public void showDialog() {
        dialogShowing = true;
        dialog.show();
    }

    public void dismissDialog() {
        dialogShowing = false;
        // Removes every pending callback on this handler, including a delayed show that has not
        // run yet.
        handler.removeCallbacksAndMessages(null);
        dialog.dismiss();
    }

    /**
     * Reports the intent flag, which is true from the moment showDelayed is called, before the
     * dialog actually appears.
     */
    public boolean isDialogShowing() {
        return dialogShowing;
    }
}
