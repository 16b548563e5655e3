/*
 * Generic listener registry. addEventListener ignores null and duplicates, and dispatch hands an
 * Event to each listener through event.dispatchOn.
 */
package com.dg11185.car.data.event;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件分发器：保存监听者，把事件依次交给每个监听者。
 * 分发在调用者的线程上同步进行；监听者可在回调中移除自己，所以遍历的是副本。
 */
public class EventDispatcher<T> {

    private final List<T> listeners = new ArrayList<>();

    public synchronized void addEventListener(T listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeEventListener(T listener) {
        listeners.remove(listener);
    }

    public void dispatch(Event<T> event) {
        List<T> copy;
        synchronized (this) {
            // The copy is taken under the lock, but the listeners run outside it. A listener added
            // or removed during dispatch therefore only affects the next dispatch.
            copy = new ArrayList<>(listeners);
        }
        for (T listener : copy) {
            event.dispatchOn(listener);
        }
    }
}
