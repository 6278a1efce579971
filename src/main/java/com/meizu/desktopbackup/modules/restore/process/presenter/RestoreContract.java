package com.meizu.desktopbackup.modules.restore.process.presenter;

import com.meizu.cloud.b.lifecycle.ComponentMarker;
import com.meizu.cloud.b.lifecycle.LifecycleOwner;
import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;

public interface RestoreContract {
    interface Presenter extends ComponentMarker {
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

    /**
     * onSessionState carries session-level changes; onSessionStateChanged carries per-entry
     * refreshes. Both receive the session's current state and message.
     */
    interface RestoreView extends LifecycleOwner {
        void showRestoreStalled();

        void onSessionState(RestoreSession.State state, String message);

        void showPauseState(boolean isSuccess);

        void hideRestoreTip();

        void onSessionStateChanged(RestoreSession.State state, String message);
    }
}
