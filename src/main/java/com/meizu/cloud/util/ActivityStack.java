/*
 * Lazily created single instance that tracks activities in insertion order without duplicates. It
 * notifies one listener when the list empties or all are finished. The top-activity checks ask
 * ActivityManager for the most recent task's top activity and compare class names. This means any
 * instance of the same class counts as on top.
 */
package com.meizu.cloud.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    /**
     * Holds strong references until removeActivity is called; finishAll does not clear it.
     */
    private List<Activity> activities = null;
    private static ActivityStack instance;
    private OnEmptyListener listener;

    public static interface OnEmptyListener {
        void onEmpty();
    }

    private ActivityStack() {
        activities = new ArrayList<Activity>();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activities != null && activities.size() > 0) {
            if (activities.contains(activity)) {
                activities.remove(activity);
            }
        }
        // Fires on every removal that leaves the list empty, including removing an untracked
        // activity when it is already empty.
        if (listener != null && activities.size() == 0) {
            listener.onEmpty();
        }
    }

    public boolean hasActivities() {
        return activities.size() > 0;
    }

    /**
     * Finishes every activity not already finishing and calls the listener once. An empty list
     * does neither, and later removals that empty the list call it again.
     */
    public void finishAll() {
        if (activities != null && activities.size() > 0) {
            for (Activity activity : activities) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            if (listener != null) {
                listener.onEmpty();
            }
        }
    }

    public void setListener(OnEmptyListener listener) {
        this.listener = listener;
    }

    /**
     * Passes the activity itself as the Context for the system service lookup.
     */
    public static boolean isActivityOnTop(Activity activity) {
        return isTopActivity(activity, activity.getClass().getName());
    }

    /**
     * Stops at the first tracked activity whose class is on top; an empty list gives false.
     */
    public boolean isAnyActivityOnTop() {
        boolean isTop = false;
        for (Activity activity : activities) {
            isTop = isActivityOnTop(activity);
            if (isTop) {
                break;
            }
        }
        return isTop;
    }

    @SuppressLint("NewApi")
    public static boolean isTopActivity(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) return false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent. On newer platform releases this returns only
        // the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
        if (taskInfos != null && taskInfos.size() > 0) {
            String topActivityName = taskInfos.get(0).topActivity.getClassName();
            return className.equals(topActivityName);
        }
        return false;
    }
}
