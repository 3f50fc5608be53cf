/*
 * Pairs a call that turns off the popup's close button with one that turns it back on.
 */
package com.brivitra.patientengagement.core.component;

/**
 * A component host shown as a popup with a close button that its fragment may disable.
 */
public interface IComponentHostPopup {
    void disableCloseButton();

    void reenableCloseButton();
}
