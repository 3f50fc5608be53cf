/*
 * Event-style observable: bind stores a binding that wraps the listener. post hands the info to
 * the delegate of every stored binding through PEObservable's iteration.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * An observable that carries events rather than a value: each bound observer's listener gets
 * every event posted after it bound, with the event's information.
 */
public final class PEEventBus<Info> extends PEObservable<PEEventBus.PEEventBinding<Info>> {
    public <ObserverType> void bind(ObserverType observer, IPEEventInfoListener<ObserverType, Info> listener) {
        storeBinding(new PEEventBinding<>(observer, listener));
    }

    public void post(final Info info) {
        // Each delegate checks its own observer, so bindings whose observer is now null receive
        // nothing.
        performActionOnEachBinding(binding -> binding._delegate.fire(info));
    }

    /** Binds an observer's listener to a PEEventBus. */
    public static final class PEEventBinding<Info> extends PEBinding {
        final PEDelegate<Info> _delegate;

        @SuppressWarnings("unchecked")
        <ObserverType> PEEventBinding(ObserverType observer, final IPEEventInfoListener<ObserverType, Info> listener) {
            super(observer);
            // The observer is fetched per event, so a binding stays silent once getObserver
            // returns null.
            _delegate = info -> {
                Object current = getObserver();
                if (current != null) {
                    listener.onEvent((ObserverType) current, info);
                }
            };
        }
    }
}
