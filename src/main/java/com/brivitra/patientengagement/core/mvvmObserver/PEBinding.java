/*
 * Holds one observer through a weak reference, so a binding never keeps that observer alive. Each
 * check reads the referent again, so an observer that has been collected reads as absent.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import java.lang.ref.WeakReference;

/** Class which holds binding information made inside PEObservables */
abstract class PEBinding {
    private WeakReference<Object> _weakObserver;
    <ObserverType> PEBinding(ObserverType observer) {
        _weakObserver = new WeakReference<Object>(observer);
    }
    final boolean observerStillAllocated() {
        if (_weakObserver==null || _weakObserver.get()==null) {
            return false;
        }
        return true;
    }
    final boolean containsObserver(Object observer) {
        if (observer==null || _weakObserver==null) {
            return false;
        }
        // Compares by identity, not equals, so a distinct but equal observer does not match.
        return _weakObserver.get()==observer;
    }
    final Object getObserver() {
        return _weakObserver==null ? null : _weakObserver.get();
    }
}
