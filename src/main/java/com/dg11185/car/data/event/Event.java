/*
 * Marks an object that delivers itself to a receiver passed in as a plain Object.
 */
package com.dg11185.car.data.event;

public interface Event<T> {

    void dispatchOn(Object object);

}
