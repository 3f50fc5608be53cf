/*
 * Callback receiving the observer and the information of one posted event.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

public interface IPEEventInfoListener<ObserverType, Info> {
    void onEvent(ObserverType observer, Info info);
}
