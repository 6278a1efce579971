/*
 * Defines the contract between the backup screen and its presenter. The view receives
 * session-state snapshots and per-app upload progress. The presenter exposes the commands that
 * drive a backup run: start, pause, resume, retry, stop, complete and logout.
 */
package com.meizu.desktopbackup.modules.backup.process.presenter;

import android.os.Bundle;

import com.meizu.cloud.base.lifecycle.BaseView;
import com.meizu.cloud.base.lifecycle.BasePresenter;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;

public interface BackupContract {

    interface BackupView extends BaseView {

        /**
         * Receives a session-level state change, such as a pause or the end of a run, together
         * with its message.
         */
        void onSessionState(BackupSession.SessionState state, String message);

        void onProgress(String name, int progress, double uploadSpeed);

        /**
         * Receives the same state and message after a single app's entry has changed.
         */
        void onSessionStateChanged(BackupSession.SessionState state, String message);

    }

    interface BackupPresenter extends BasePresenter {

        void start(Bundle bundle);

        void logout(String msg);

        void retry();

        void complete();

        void resume();

        void pause();

        void showNotifyWhenBackground();

        void stop();

    }
}
