/*
 * Defines the two sides of a restore screen. Presenter holds the commands a screen issues to run,
 * pause, resume, retry, stop and finish a restore and to show or hide its notification.
 * RestoreView receives stall, pause, install-tip and session-state calls.
 */
package com.meizu.desktopbackup.modules.restore.process.presenter;

import com.meizu.cloud.base.lifecycle.BasePresenter;
import com.meizu.cloud.base.lifecycle.BaseView;
import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;

public interface RestoreContract {
    interface Presenter extends BasePresenter {
        void startRestore();
        void stopRestore();
        void retryRestore();
        void resumeRestore();
        void pauseRestore();
        void completeRestore();
        void showRestoreNotify();
        void hideRestoreNotify();
        void onAccountLogout();
    }

    interface RestoreView extends BaseView {
        void showRestoreStalled();

        /**
         * RealRestorePresenter calls this for session-level changes such as pause, stop and
         * finish.
         */
        void onSessionState(RestoreSession.State state, String message);

        void showPauseState(boolean isSuccess);

        void showInstallingAppTip();

        /**
         * RealRestorePresenter calls this after each single entry's status changes.
         */
        void onSessionStateChanged(RestoreSession.State state, String message);
    }
}
