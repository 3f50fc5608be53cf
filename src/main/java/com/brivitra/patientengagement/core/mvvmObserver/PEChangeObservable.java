package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * A class which implements the ChangeObservable of our ModelView Architecture structure.
 * A ChangeObserver in our basic implementation allows for multiple ChangeBindings, and all ChangeBindings are notified when the
 * value changes.
 *
 */
public final class PEChangeObservable<Value> extends PEObservable<PEChangeBinding<Value>> {
    private Value _value;

    public PEChangeObservable(Value initialValue) {
        _value = initialValue;
    }

    public Value getValue() {
        return _value;
    }

    public void setValue(final Value newValue) {
        // The old value is captured before being overwritten, so every binding receives both the
        // old and new values.
        final Value oldValue = _value;
        _value = newValue;
        performActionOnEachBinding(new PEObservable.IAction<PEChangeBinding<Value>>() {
            @Override
            public void performAction(PEChangeBinding<Value> binding) {
                // _value is read when each binding fires. If a listener calls setValue, later
                // bindings receive that newer value.
                binding._changeDelegate.fire(new PEChangeBinding.PEChangeOutputs<Value>(oldValue, _value));
            }
        });
    }

    /**
     * This will bind the IPEChangeEventListener to the class, and then fire an event to that listener
     * with the current value.
     * @param observer The observer to bind to this ChangeObserver
     * @param listener The IPEChangeEventListener
     * @param <ObserverType> This type is any
     */
    public <ObserverType> void bindAndFire(ObserverType observer, IPEChangeEventListener<ObserverType,Value> listener) {
        PEChangeBinding<Value> binding = new PEChangeBinding<Value>(observer, listener);
        // The binding is stored before the first fire, so the listener is already registered when
        // it runs.
        storeBinding(binding);
        // The first fire passes null as the old value, so a listener cannot tell it apart from a
        // change away from null.
        binding._changeDelegate.fire(new PEChangeBinding.PEChangeOutputs<Value>(null, _value));
    }

    /**
     * Binds the IPEChangeEventListener to the PEChangeObservable, but does not fire an event
     * @param observer The observer to bind to this PEChangeObservable
     * @param listener The IPEChangeEventListener
     * @param <ObserverType> This type is any
     */
    public <ObserverType> void bind(ObserverType observer, IPEChangeEventListener<ObserverType,Value> listener) {
        storeBinding(new PEChangeBinding<Value>(observer, listener));
    }
}
