/*
 * A settings preference that, once bound to an Activity, starts a forced update check when
 * clicked. It also listens for download status and progress and shows them in its summary and in
 * an indicator widget. Listener callbacks write the status and progress fields straight away, and
 * summary updates read them later on the handler's thread. bindActivity registers the listener and
 * enables clicks, and unbindActivity unregisters it. Results of a forced check go to a
 * PreferenceUpdateCallback, which shows a dialog only if the preference's context is an Activity.
 */
package com.meizu.update.facade.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.meizu.update.UpdateInfo;
import com.meizu.update.facade.DownloadStatusListener;
import com.meizu.update.facade.R;
import com.meizu.update.facade.UpdateCallback;
import com.meizu.update.facade.UpdateManager;
import com.meizu.update.util.RegionUtil;

import java.lang.ref.WeakReference;

public class ManualUpdatePreference extends Preference implements UpdateCallback, DownloadStatusListener {
    private WeakReference<Activity> activityRef = null;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs this preference, and
     * every post below runs there.
     */
    private Handler handler = new Handler();
    /**
     * Holds the last value passed to onStatusChanged and starts at 0. It gates clicks, sets the
     * indicator's visibility and decides whether progress is posted.
     */
    private int status = 0;
    private int progress = 0;

    /**
     * One runnable is reused for every progress post and reads progress when it runs. For example,
     * if progress goes from 30 to 45 before a queued run executes, both runs show 45.
     */
    private Runnable progressRunnable = new Runnable() {
        public void run() {
            if (getContext() == null) {
                return;
            }
            // The int is turned into a String before formatting, so 45 fills the format argument
            // as "45".
            setSummary(String.format(getContext().getString(R.string.mzuc_manual_downloading), progress + ""));
        }
    };

    public ManualUpdatePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.manual_update_preference_widget_layout);
        setTitle(R.string.mzuc_manual_update_title);
    }

    public ManualUpdatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.manual_update_preference_widget_layout);
        setTitle(R.string.mzuc_manual_update_title);
    }

    /**
     * Chains to the two-argument constructor, so all three constructors set the same widget layout
     * and title.
     */
    public ManualUpdatePreference(Context context) {
        this(context, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ImageView indicatorView = (ImageView) view.findViewById(R.id.indicator);
        if (indicatorView != null) {
            // The indicator is visible for statuses 3, 5, 6, 7 and 10 and hidden for every other
            // status, including the initial 0. It is only updated when the view is bound.
            if (status == 3 || status == 5 ||
                    status == 10 || status == 6 ||
                    status == 7) {
                indicatorView.setVisibility(View.VISIBLE);
            } else {
                indicatorView.setVisibility(View.GONE);
            }
        }
    }

    public void bindActivity(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("Activity can't be null!!!");
        }
        // Holding the Activity through a weak reference keeps this preference from keeping it
        // alive.
        activityRef = new WeakReference<Activity>(activity);
        setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A click starts a check only while the Activity is still reachable and status is
                // not 1, 4 or 8. Returning true marks the click as handled in every case.
                if (activityRef != null && activityRef.get() != null
                        && status != 1
                        && status != 4
                        && status != 8) {
                    // The check uses the application context and a new callback that holds this
                    // preference weakly, so results go to PreferenceUpdateCallback and not to this
                    // class's own onUpdateResult.
                    UpdateManager.checkUpdateForced(activityRef.get().getApplicationContext(),
                            new PreferenceUpdateCallback(ManualUpdatePreference.this));
                }
                return true;
            }
        });
        UpdateManager.registerListener(getContext(), ManualUpdatePreference.this);
    }

    /**
     * Requires an earlier bindActivity call, because that is what sets activityRef.
     */
    public void unbindActivity() {
        UpdateManager.unregisterListener(getContext(), ManualUpdatePreference.this);
        if (activityRef.get() != null) {
            // Once cleared, callbacks that check activityRef return early, and the click
            // listener's guard no longer passes.
            activityRef.clear();
        }
    }

    @Override
    public void onUpdateResult(int result, final UpdateInfo info) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        // Only RESULT_FOUND with mExistsUpdate set leads to a dialog, and the other results are
        // ignored.
        switch (result) {
        case UpdateCallback.RESULT_FOUND:
            if (info.mExistsUpdate) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The Activity is checked again inside the runnable because it can be
                        // collected between the post and the run.
                        if (activityRef == null || activityRef.get() == null) {
                            return;
                        }
                        UpdateManager.tryShowUpdateDialog(activityRef.get(), info);
                    }
                });
            }
            break;

        case UpdateCallback.RESULT_NOT_FOUND:
        case UpdateCallback.RESULT_ERROR:
            break;
        }
    }

    private void postOnHandler(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void onStatusChanged(int status, final boolean hasDownload) {
        this.status = status;
        postOnHandler(new Runnable() {
            @Override
            public void run() {
                updateSummary(ManualUpdatePreference.this.status, hasDownload);
            }
        });
    }

    @Override
    public void onProgressChanged(int progress) {
        this.progress = progress;
        // Progress is stored for every status but only refreshes the summary while status is 4.
        if (status == 4) {
            postOnHandler(progressRunnable);
        }
    }

    /**
     * Statuses 2, 6, 7 and 9 pick between two texts by hasDownload, and values outside 0 to 10
     * leave the summary unchanged.
     */
    private void updateSummary(int status, boolean hasDownload) {
        if (getContext() == null) {
            return;
        }
        switch (status) {
        case 0:
            // Shows the version name of the app's own package, read through RegionUtil.
            setSummary(String.format(getContext().getString(R.string.mzuc_manual_current_version),
                    RegionUtil.getVersionName(getContext(), getContext().getPackageName())));
            break;

        case 1:
            setSummary(getContext().getString(R.string.mzuc_manual_checking_update));
            break;

        case 2:
            if (hasDownload) {
                setSummary(String.format(getContext().getString(R.string.mzuc_manual_current_version),
                        RegionUtil.getVersionName(getContext(), getContext().getPackageName())));
            } else {
                setSummary(getContext().getString(R.string.mzuc_manual_latest_version));
            }
            break;

        case 3:
            setSummary(getContext().getString(R.string.mzuc_manual_found_new_version));
            break;

        case 4:
            setSummary(String.format(getContext().getString(R.string.mzuc_manual_downloading), progress + ""));
            break;

        case 5:
            setSummary(getContext().getResources().getString(R.string.mzuc_manual_install_new_version));
            break;

        case 6:
            if (hasDownload) {
                setSummary(getContext().getString(R.string.mzuc_manual_found_new_version));
            } else {
                setSummary(getContext().getResources().getString(R.string.mzuc_manual_download_fail));
            }
            break;

        case 7:
            if (hasDownload) {
                setSummary(getContext().getString(R.string.mzuc_manual_found_new_version));
            } else {
                setSummary(getContext().getResources().getString(R.string.mzuc_manual_download_cancel));
            }
            break;

        case 8:
            setSummary(getContext().getResources().getString(R.string.mzuc_manual_installing));
            break;

        case 9:
            if (hasDownload) {
                setSummary(getContext().getString(R.string.mzuc_manual_install_new_version));
            } else {
                setSummary(getContext().getResources().getString(R.string.mzuc_manual_install_fail));
            }
            break;

        case 10:
            setSummary(getContext().getString(R.string.mzuc_manual_install_new_version));
            break;
        }
    }

    /**
     * 检查更新的结果回调，只有当【RESULT_FOUND】且【updateInfo.mExistsUpdate = true】时才展示dialog。
     */
    public static class PreferenceUpdateCallback implements UpdateCallback {
        /**
         * A weak reference, so a check that is still pending does not keep the preference alive.
         */
        private WeakReference<ManualUpdatePreference> preferenceRef = null;

        public PreferenceUpdateCallback(ManualUpdatePreference preference) {
            preferenceRef = new WeakReference<ManualUpdatePreference>(preference);
        }

        @Override
        public void onUpdateResult(int result, final UpdateInfo info) {
            if (preferenceRef == null || preferenceRef.get() == null) {
                return;
            }
            switch (result) {
            case UpdateCallback.RESULT_FOUND:
                if (info.mExistsUpdate && preferenceRef.get() != null && preferenceRef.get().handler != null) {
                    preferenceRef.get().handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The preference is checked again because it can be collected between
                            // the post and the run.
                            if (preferenceRef == null || preferenceRef.get() == null) {
                                return;
                            }
                            // The dialog needs an Activity, so nothing is shown when the
                            // preference was created with another kind of context.
                            if (preferenceRef.get().getContext() instanceof Activity) {
                                UpdateManager.tryShowUpdateDialog((Activity) preferenceRef.get().getContext(), info);
                            }
                        }
                    });
                }
                break;

            case UpdateCallback.RESULT_NOT_FOUND:
            case UpdateCallback.RESULT_ERROR:
                break;
            }
        }
    }
}
