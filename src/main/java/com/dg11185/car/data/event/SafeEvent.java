/*
 * Event base that passes the receiver to dispatchSafely as T, skipping a null receiver or one of
 * the wrong type.
 */
package com.dg11185.car.data.event;

/**
 * 只把事件交给对应类型的监听者；类型不符或为空的接收者被跳过。
 */
public abstract class SafeEvent<T> implements Event<T> {

    @Override
    @SuppressWarnings("unchecked")
    public void dispatchOn(Object object) {
        if (object == null) {
            return;
        }
        T listener;
        try {
            // T is erased, so this cast never fails by itself. A mismatch shows up as a
            // ClassCastException once dispatchSafely uses the listener, and the catch absorbs
            // that.
            listener = (T) object;
            dispatchSafely(listener);
        } catch (ClassCastException e) {
            // 不是该事件的监听者
        }
    }

    public abstract void dispatchSafely(T listener);
}
