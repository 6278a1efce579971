/*
 * Activity that publishes its own lifecycle as an RxLifecycle provider: each callback pushes the
 * matching ActivityEvent into a BehaviorSubject, and the transformers built from it end streams at
 * a chosen event or at the one opposite the current state.
 */
package com.meizu.cloud.base.activity;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import flyme.support.v7.app.AppCompatActivity;

public abstract class LifecycleActivity extends AppCompatActivity implements LifecycleProvider<ActivityEvent> {

  /**
   * A BehaviorSubject replays the latest event to new subscribers, so bindings made after onCreate
   * still see the current state.
   */
  private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

  @NonNull
  @CheckResult
  @Override
  public final Observable<ActivityEvent> lifecycle() {
    // hide() exposes the events read-only, so callers cannot push events into the subject.
    return lifecycleSubject.hide();
  }

  @NonNull
  @CheckResult
  @Override
  public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
    return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
  }

  @NonNull
  @CheckResult
  @Override
  public final <T> LifecycleTransformer<T> bindToLifecycle() {
    // Ends the stream at the event opposite the current one; a binding made after RESUME, for
    // example, ends at PAUSE, and one made after CREATE ends at DESTROY.
    return RxLifecycleAndroid.bindActivity(lifecycleSubject);
  }

  @CallSuper
  @Override
  protected void onCreate(@Nullable Bundle bundle) {
    super.onCreate(bundle);
    lifecycleSubject.onNext(ActivityEvent.CREATE);
  }

  @CallSuper
  @Override
  protected void onStart() {
    super.onStart();
    lifecycleSubject.onNext(ActivityEvent.START);
  }

  @CallSuper
  @Override
  protected void onResume() {
    super.onResume();
    lifecycleSubject.onNext(ActivityEvent.RESUME);
  }

  @CallSuper
  @Override
  protected void onPause() {
    // Teardown events are sent before super and setup events after it, so bound streams end before
    // the activity is paused, stopped or destroyed.
    lifecycleSubject.onNext(ActivityEvent.PAUSE);
    super.onPause();
  }

  @CallSuper
  @Override
  protected void onStop() {
    lifecycleSubject.onNext(ActivityEvent.STOP);
    super.onStop();
  }

  @CallSuper
  @Override
  protected void onDestroy() {
    lifecycleSubject.onNext(ActivityEvent.DESTROY);
    super.onDestroy();
  }

}
