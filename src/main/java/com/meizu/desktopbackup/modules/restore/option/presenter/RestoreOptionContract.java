/*
 * Defines the two sides of the restore option screen. The presenter's loadLauncherData starts the
 * work, and the view moves through showLoading to either showSettingsState or one of the two error
 * callbacks.
 */
package com.meizu.desktopbackup.modules.restore.option.presenter;

import com.meizu.cloud.base.lifecycle.BasePresenter;
import com.meizu.cloud.base.lifecycle.BaseView;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

public interface RestoreOptionContract {

    interface RestoreOptionView extends BaseView {

        LifecycleProvider<ActivityEvent> getLifecycleProvider();

        void showLoading();

        void showSettingsState(boolean personal, boolean notification, boolean assist, int apps);

        void showLoadError();

        void showNetworkError();

    }

    interface Presenter extends BasePresenter {

        void loadLauncherData(final String device, final int version, final String type);

    }
}
