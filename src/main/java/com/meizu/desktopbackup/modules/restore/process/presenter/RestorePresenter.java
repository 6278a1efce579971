/*
 * Forwards every Presenter call unchanged to a RealRestorePresenter that it builds in its
 * constructor. Callers see only the contract, while the processor listener callbacks stay on the
 * inner object.
 */
package com.meizu.desktopbackup.modules.restore.process.presenter;

public class RestorePresenter implements RestoreContract.Presenter {
    private static final String LOG_TAG = "RestorePresenter";
    /**
     * Owned by this wrapper and created once per wrapper, so each RestorePresenter has its own
     * processor over the shared RestoreSession.
     */
    private RealRestorePresenter presenter;

    public RestorePresenter(RestoreContract.RestoreView view) {
        // The view passes straight through, and the null check happens in RealRestorePresenter's
        // constructor.
        presenter = new RealRestorePresenter(view);
    }

    @Override
    public void startRestore() {
        presenter.startRestore();
    }

    @Override
    public void stopRestore() {
        presenter.stopRestore();
    }

    @Override
    public void retryRestore() {
        presenter.retryRestore();
    }

    @Override
    public void resumeRestore() {
        presenter.resumeRestore();
    }

    @Override
    public void pauseRestore() {
        presenter.pauseRestore();
    }

    @Override
    public void completeRestore() {
        presenter.completeRestore();
    }

    @Override
    public void onAccountLogout() {
        presenter.onAccountLogout();
    }

    @Override
    public void showRestoreNotify() {
        presenter.showRestoreNotify();
    }

    @Override
    public void hideRestoreNotify() {
        presenter.hideRestoreNotify();
    }
}
