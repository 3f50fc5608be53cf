package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.utilities.ListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds at most one binding per observer; bindings are pruned lazily when their observer is no
 * longer allocated.
 */
public abstract class PEObservable<BindingType extends PEBinding> {

    private List<BindingType> _bindings;

    public PEObservable() {
        super();
        _bindings = new ArrayList<>();
    }

    /**
     * Notifies the binding manager even when no binding for this observer existed.
     */
    public void removeObserver(final Object observer) {
        _bindings = ListUtil.filter(_bindings, new ListUtil.IConditionalPredicate<BindingType>() {
            @Override
            public boolean apply(BindingType binding) {
                // Keep only the bindings that don't contain this observer.
                return !binding.containsObserver(observer);
            }
        });
        PEBindingManager.notifyRemovedBinding(observer, this);
    }

    /**
     * Rebinding the same observer replaces its previous binding, so each observer gets events only
     * once per change.
     */
    void storeBinding(BindingType binding) {
        // Ignore bindings that have no observer
        final Object observer = binding.getObserver();
        if (observer == null) {
            return;
        }

        _bindings = ListUtil.filter(_bindings, new ListUtil.IConditionalPredicate<BindingType>() {
            @Override
            public boolean apply(BindingType existingBinding) {
                // Filter out any bindings that have no observer or the same observer.
                Object existingBindingObserver = existingBinding.getObserver();
                if (existingBindingObserver == null) {
                    return false;
                }
                // Identity comparison, so equal but distinct observer objects keep separate
                // bindings.
                return !(existingBindingObserver == observer);
            }
        });

        // Guards against the filter helper returning null, keeping _bindings usable for add.
        if (_bindings == null) {
            _bindings = new ArrayList<>();
        }
        _bindings.add(binding);
        PEBindingManager.notifyStoredBinding(observer, this);
    }

    /**
     *
     * @param action the action to perform on an element of the list of bindings.
     *
     * Note that this method will filter out any bindings whose observers are no longer allocated, so the action is only
     * performed on the remaining bindings.
     */
    void performActionOnEachBinding(IAction<BindingType> action) {
        // Pruning before each dispatch drops bindings whose observers have gone, so actions only
        // reach live observers.
        _bindings = ListUtil.filter(_bindings, new ListUtil.IConditionalPredicate<BindingType>() {
            @Override
            public boolean apply(BindingType binding) {
                return binding.observerStillAllocated();
            }
        });

        if (_bindings == null) {
            _bindings = new ArrayList<>();
        }

        // Iterates the freshly filtered list; an action that binds or unbinds replaces _bindings
        // rather than mutating this list, leaving the loop unaffected.
        for (BindingType binding : _bindings) {
            action.performAction(binding);
        }
    }

    interface IAction<BindingType> {
        void performAction(BindingType binding);
    }
}
