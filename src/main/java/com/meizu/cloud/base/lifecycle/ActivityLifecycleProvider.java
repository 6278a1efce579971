/*
 * View contract for an activity-backed view, giving its Activity and an RxLifecycle provider of
 * activity events.
 */
package com.meizu.cloud.base.lifecycle;

import android.app.Activity;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

public interface ActivityLifecycleProvider extends BaseView {

    Activity getActivity();
    LifecycleProvider<ActivityEvent> getLifecycle();
}
