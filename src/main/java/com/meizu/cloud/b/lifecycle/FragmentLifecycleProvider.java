package com.meizu.cloud.b.lifecycle;

import android.app.Activity;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.FragmentEvent;

/**
 * Fragment counterpart of ActivityLifecycleProvider, exposing FragmentEvent instead of
 * ActivityEvent.
 */
public interface FragmentLifecycleProvider extends LifecycleOwner {

    Activity getActivity();
    LifecycleProvider<FragmentEvent> getLifecycle();

}
