package com.meizu.desktopbackup.modules.restore.option.presenter;

import com.meizu.cloud.b.lifecycle.ComponentMarker;
import com.meizu.cloud.b.lifecycle.LifecycleOwner;

public interface RestoreOptionContract {

    interface View2 extends LifecycleOwner {

        com.a.a.b_2<com.a.a.a.a_2> getLifecycleProvider();

        void showLoading();

        /**
         * Receives whether each settings file exists and the total number of entries in the
         * session.
         */
        void showSettingsState(boolean personal, boolean notification, boolean assist, int apps);

        void showLoadError();

        void showNetworkError();

    }

    interface Presenter extends ComponentMarker {

        void loadLauncherData(final String device, final int version, final String dataDir);

    }
}
