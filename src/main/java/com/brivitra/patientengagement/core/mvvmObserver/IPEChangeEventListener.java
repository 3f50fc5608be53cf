/*
 * Callback receiving the observer together with a value's old and new states.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

public interface IPEChangeEventListener<ObserverType, Value> {
    void onChange(ObserverType observer, Value oldValue, Value newValue);
}
