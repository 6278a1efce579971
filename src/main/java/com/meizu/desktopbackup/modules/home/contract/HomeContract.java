/*
 * Defines the view and presenter contract of the home screen. The presenter runs the record
 * listing, deletion, server backup info and volume checks. For each, it calls the view's matching
 * loading method, then its success or error method. detachView lets the presenter drop its view.
 */
package com.meizu.desktopbackup.modules.home.contract;

import android.content.Intent;

import com.meizu.cloud.base.lifecycle.BasePresenter;
import com.meizu.cloud.base.lifecycle.BaseView;
import com.meizu.desktopbackup.modules.home.model.BackupRecordBean;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.List;

public interface HomeContract {

    interface HomeView extends BaseView {

        /**
         * The presenter binds its request streams to this provider, so they end with the
         * activity's lifecycle.
         */
        LifecycleProvider<ActivityEvent> getLifecycleProvider();

        /**
         * needToastWhenOperError comes back exactly as it was given to checkServerBackupInfo, on
         * success and on error alike.
         */
        void showServerBackupInfo(BackupRecordBean serverBackupInfo, boolean needToastWhenOperError);

        void showServerBackupError(boolean needToastWhenOperError, String errorMsg);

        void showServerBackupLoading();

        void showVolumeExceed(Boolean isExceed);

        void showVolumeExceedError(String errorMsg);

        void showVolumeLoading();

        void showListLoading();

        /**
         * Called only with a non-empty list; an empty result goes to showEmptyRecords instead.
         */
        void showBackupRecords(List<BackupRecordBean> records);

        void showEmptyRecords();

        void showDeleteSuccess();

        void showDeleteError();

        void showDeleteLoading();

        void showErrorMessage(String errorMessage);

        /**
         * Raised only by a failed record listing whose error is a ServerException.
         */
        void showAuthError();

        // 提示打开 Intent
        void openIntent(Intent intent);
    }

    interface HomePresenter extends BasePresenter {

        void detachView();

        void listBackupRecords(String imei, String sn, int version);

        void deleteBackupRecord(String device, int version);

        void checkServerBackupInfo(String imei, String sn, int version, boolean needToastWhenOperError);

        void checkVolumeExceed();
    }

}
