/*
 * Wraps the default EventBus behind one lazily created instance, reached through
 * DFBus.getInstance(). Both calls check isRegistered first, so registering a subscriber twice, or
 * unregistering one that was never registered, does nothing instead of reaching EventBus.
 */
package com.callenix.library;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>Description  : DFBus.</p>
 * <p>Function     ：事件总线，默认使用EventBus
 * 使用方法 DFBus.getInstance()即可使用</p>
 */
public class DFBus {

    private DFBus() {
    }

    private static final class LazyHolder {
        private static final DFBus INSTANCE = new DFBus();
    }

    public static DFBus getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * The subscriber needs at least one @Subscribe method, or EventBus throws.
     */
    public void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unRegister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
