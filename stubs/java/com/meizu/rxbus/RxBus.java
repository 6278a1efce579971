// Stand-in for the maker's event bus library (rxbus): one process-wide bus on RxJava 2.
package com.meizu.rxbus;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Delivers each posted event, on the main thread, to the {@link Subscribe} methods of the objects
 * registered at that time whose parameter type accepts the event. Events are not kept: one posted
 * while nobody is registered is lost. An object that is unregistered before a queued event reaches
 * it does not receive that event.
 */
public class RxBus {
    private static final String TAG = "RxBus";

    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Object> subject = PublishSubject.create().toSerialized();

    /** Registered objects, compared by identity, with their live subscription. */
    private final Map<Object, Disposable> subscriptions = new IdentityHashMap<>();

    private RxBus() {
    }

    public static RxBus getDefault() {
        return INSTANCE;
    }

    /**
     * The same bus as {@link #getDefault()}.
     */
    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void register(final Object subscriber) {
        final List<Method> methods = findSubscribeMethods(subscriber.getClass());
        synchronized (subscriptions) {
            if (subscriptions.containsKey(subscriber)) {
                return;
            }
            final Disposable[] holder = new Disposable[1];
            holder[0] = subject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object event) {
                    deliver(subscriber, holder, methods, event);
                }
            });
            subscriptions.put(subscriber, holder[0]);
        }
    }

    public void unregister(Object subscriber) {
        Disposable disposable;
        synchronized (subscriptions) {
            disposable = subscriptions.remove(subscriber);
        }
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public void post(Object event) {
        subject.onNext(event);
    }

    private void deliver(Object subscriber, Disposable[] subscription, List<Method> methods, Object event) {
        for (Method method : methods) {
            // Checked for every method, since a subscriber may unregister itself while handling.
            synchronized (subscriptions) {
                if (subscription[0] == null || subscriptions.get(subscriber) != subscription[0]) {
                    return;
                }
            }
            if (!method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                method.invoke(subscriber, event);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "subscriber " + method + " failed on " + event, e.getCause());
            } catch (IllegalAccessException e) {
                Log.e(TAG, "can't call subscriber " + method, e);
            }
        }
    }

    /**
     * The single-parameter methods carrying {@link Subscribe} in the class and its superclasses.
     * A method overridden in a subclass is taken once.
     */
    private static List<Method> findSubscribeMethods(Class<?> type) {
        List<Method> methods = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isBridge() || method.isSynthetic()
                        || !method.isAnnotationPresent(Subscribe.class)
                        || method.getParameterTypes().length != 1) {
                    continue;
                }
                if (!seen.add(method.getName() + "(" + method.getParameterTypes()[0].getName() + ")")) {
                    continue;
                }
                method.setAccessible(true);
                methods.add(method);
            }
        }
        return methods;
    }
}
