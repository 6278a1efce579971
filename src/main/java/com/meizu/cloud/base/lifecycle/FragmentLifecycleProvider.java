/*
 * View contract for a fragment-backed view, giving its host Activity and an RxLifecycle provider
 * of fragment events.
 */
package com.meizu.cloud.base.lifecycle;

import android.app.Activity;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.FragmentEvent;

public interface FragmentLifecycleProvider extends BaseView {

    Activity getActivity();
    LifecycleProvider<FragmentEvent> getLifecycle();

}
