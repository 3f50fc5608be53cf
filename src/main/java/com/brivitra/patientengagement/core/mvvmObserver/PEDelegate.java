/*
 * Single-method hook that wraps a binding's listener.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Passes a binding's event outputs on to its listener.
 */
interface PEDelegate<Outputs> {
    void fire(Outputs outputs);
}
