/*
 * Keeps a process-wide stack of AppCompatActivity instances behind a lazily created singleton.
 * Callers push with addActivity, which creates the stack on first use. Lookups and removals read
 * that same static stack, and finishAllActivity calls finish() on every non-null entry before
 * emptying it.
 */
package com.solsarel.apps.storeappob.controller.extension;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;

import java.util.Stack;

import javax.inject.Singleton;

public class ActivityStackManager {
    
    // ActivityStackManager
    private static volatile ActivityStackManager _instance;
    final String _TAG = BasicUtils.getClassTag(ActivityStackManager.class);
    
    // Activity Stack
    private static Stack<AppCompatActivity> activityStack;
    
    private ActivityStackManager(){
        Log.v(_TAG, "ActivityStackManager -> initialize.");
    }

    @Singleton
    public static ActivityStackManager getInstance() {
        // The volatile field plus the second null check inside the lock mean only one instance is
        // built, even if two threads both pass the first check.
        if (_instance == null) {
            synchronized (ActivityStackManager.class) {
                if (_instance == null) {
                    _instance = new ActivityStackManager();
                }
            }
        }
        return _instance;
    }

    /**
     * 添加指定的Activity到棧中
     *
     * @param activity Activity
     */
    public void addActivity(AppCompatActivity activity) {
        // The stack is created lazily here, and it is shared by every caller because it is static.
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }

    /**
     * 获取当前Activity棧顶的Activity
     *
     * @return Activity
     */
    public AppCompatActivity findStackTopActivity() {
        AppCompatActivity activity = null;
        if (activityStack != null && !activityStack.isEmpty()) {
            // The most recently added activity counts as the top. The result is null when the
            // stack is null or empty.
            activity = activityStack.lastElement();
        }
        return activity;
    }

    /**
     * 根据指定类名，找到对应的Activity
     *
     * @param cls Class object
     * @return Activity
     */
    public AppCompatActivity findActivity(Class<?> cls) {
        AppCompatActivity activity = null;
        for (AppCompatActivity aty : activityStack) {
            // equals on the runtime class matches only that exact class, so subclasses of cls are
            // skipped. The search runs from the oldest entry, so the earliest match wins.
            if (aty.getClass().equals(cls)) {
                activity = aty;
                break;
            }
        }
        return activity;
    }

    /**
     * 关闭Activity棧顶的Activity
     */
    public void finishStackTopActivity() {
        AppCompatActivity activity = activityStack.lastElement();
        finishActivity(activity);
    }

    /**
     * 关闭指定的Activity
     *
     * @param activity Activity
     */
    public void finishActivity(AppCompatActivity activity) {
        if (activity != null && activityStack.contains(activity)) {
            activityStack.remove(activity);
        }
    }

    /**
     * 关闭所有的Activity
     */
    public void finishAllActivity() {
        // The size is read once before the loop. The stack is cleared only after each non-null
        // entry has had finish() called.
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (null != activityStack.get(i)) {
                if (activityStack.contains(activityStack.get(i))){
                    activityStack.get(i).finish();
                }
            }
        }
        activityStack.clear();
    }

}
