/*
 * Keeps a process-wide stack of open activities that callers push and remove, and finishes them
 * from the top, by class or all at once. The single instance is created lazily under a class lock.
 * Some finishing methods call finish without taking the activity off the stack, so those entries
 * stay until removeActivity or closeApp takes them out.
 */
package com.callenix.library.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * app管理
 */
public class AppManager {
    private static AppManager instance;
    private Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 移除Activity堆栈
     */
    public boolean removeActivity(Activity activity) {
        return activityStack.remove(activity);
    }


    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    public Activity currentActivity() {
        // An empty stack gives null rather than throwing.
        return activityStack.size() > 0 ? activityStack.lastElement() : null;
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    public Activity finishCurrActivity() {
        // Only finishes the activity; it stays on the stack.
        Activity activity = currentActivity();
        if (activity != null)
            activity.finish();
        return activity;
    }

    /**
     * 结束指定num的Activity
     */
    public void finishActivitys(int num) {
        for (int i = 0; i < num; i++) {
            // Each pass finishes the top activity and drops it, so the next pass reaches the one
            // below. With [A, B, C] and num 2, C and then B are finished and A is left. Once the
            // stack is empty, further passes get null and change nothing.
            activityStack.remove(finishCurrActivity());
        }
    }


    /**
     * 结束指定类名的Activity
     */
    public void finishActivityByCls(Class<?> cls) {

        if (cls != null) {
            for (Activity activity : activityStack) {
                // Needs an exact class match, so subclasses are skipped; every match is finished
                // but none is removed.
                if (activity != null && activity.getClass().equals(cls)) {
                    activity.finish();
                }
            }
        }
    }


    /**
     * 栈中是否包含activity
     */
    public boolean contains(Class<?> act) {
        boolean has = false;
        if (act != null) {
            for (Iterator<Activity> iterator = activityStack.iterator(); iterator.hasNext(); ) {
                Activity activity = iterator.next();
                // Compares by class name rather than by class identity.
                if (activity != null && activity.getClass().getName().equals(act.getName())) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

    /**
     * 指定类名的Activity
     */
    public <T extends Activity> T getActivityByCls(Class cls) {
        if (cls != null) {
            // Iterates from the bottom, so the oldest matching activity is returned.
            for (Iterator<Activity> iterator = activityStack.iterator(); iterator.hasNext(); ) {
                Activity activity = iterator.next();
                if (activity != null && activity.getClass().equals(cls)) {
                    //noinspection unchecked
                    return (T) activity;
                }
            }
        }
        return null;
    }

    public void closeApp() {
        // Finishes every activity from the top down, then clears whatever is left.
        finishActivitys(activityStack.size());
        activityStack.clear();
    }

}
