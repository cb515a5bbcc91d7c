/*
 * Keeps a process-wide stack of activities so that any code can find the top one, look one up by
 * class, or finish one or all of them. The stack is a static field reached through a lazily
 * created singleton, and it is created on the first addActivity. Until then, every lookup and
 * finish method returns early except finishStackTopActivity.
 */
package com.solsarel.apps.storeappob.controller.extension;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;

import java.util.Stack;

import javax.inject.Singleton;

/**
 * Description: Activity manager tool
 */
public class StyleActivityManager {
    private static volatile StyleActivityManager _instance;
    final String _TAG = BasicUtils.getClassTag(StyleActivityManager.class);
    /**
     * Static and created lazily. Lookups see only the activities that were pushed with
     * addActivity.
     */
    private static Stack<AppCompatActivity> activityStack = null;

    private StyleActivityManager() {
        Log.v(_TAG, "StyleActivityManager -> initialize.");
    }

    @Singleton
    public static StyleActivityManager getInstance() {
        if(_instance == null) {
            synchronized (StyleActivityManager.class) {
                if(_instance == null) {
                    _instance = new StyleActivityManager();
                }
            }
        }
        return _instance;
    }

    public void addActivity(AppCompatActivity activity) {
        if (activityStack == null) {
            activityStack = new Stack<AppCompatActivity>();
        }
        // There is no duplicate check, so adding the same activity twice stores it twice, and
        // finishActivity removes only one of those entries.
        activityStack.add(activity);
    }

    public AppCompatActivity findStackTopActivity() {
        if(activityStack == null || activityStack.isEmpty()) {
            return null;
        }
        return activityStack.lastElement();
    }

    /**
     * Matches only the exact runtime class, not subclasses, and returns the earliest-added match.
     */
    public AppCompatActivity findActivity(Class<?> cls) {
        if (activityStack == null) {
            return null;
        }
        for(AppCompatActivity activity : activityStack) {
            if(activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Requires at least one added activity, because lastElement is called without a null or empty
     * check.
     */
    public void finishStackTopActivity() {
        AppCompatActivity activity = activityStack.lastElement();
        finishActivity(activity);
    }

    public void finishActivity(AppCompatActivity activity) {
        if (activity != null && activityStack != null && activityStack.contains(activity)) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    public void finishAllActivity() {
        if (activityStack == null) {
            return;
        }
        // Finishes activities from the bottom of the stack upward. The stack is cleared once after
        // the loop rather than entry by entry during it, so the indices stay valid.
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (null != activityStack.get(i)) {
                if (activityStack.contains(activityStack.get(i))) {
                    activityStack.get(i).finish();
                }
            }
        }
        activityStack.clear();
    }
}
