/*
 * Ties a value-change listener to an observer held by PEBinding, wrapping the listener in a
 * delegate that fires with the old and new values.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Binds an observer's listener to a PEChangeObservable.
 */
public final class PEChangeBinding<Value> extends PEBinding {
    final PEDelegate<PEChangeOutputs<Value>> _changeDelegate;

    @SuppressWarnings("unchecked")
    <ObserverType> PEChangeBinding(ObserverType observer, final IPEChangeEventListener<ObserverType, Value> listener) {
        super(observer);
        // The observer is read each time the delegate fires. If getObserver returns null the event
        // is dropped, so the listener never receives a null observer.
        _changeDelegate = outputs -> {
            Object current = getObserver();
            if (current != null) {
                listener.onChange((ObserverType) current, outputs._oldValue, outputs._newValue);
            }
        };
    }

    public static final class PEChangeOutputs<Value> {
        final Value _oldValue;
        final Value _newValue;

        PEChangeOutputs(Value oldValue, Value newValue) {
            _oldValue = oldValue;
            _newValue = newValue;
        }
    }
}
