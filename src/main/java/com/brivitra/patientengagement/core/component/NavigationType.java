/*
 * Enumerates the ways a host can present a component's fragment.
 */
package com.brivitra.patientengagement.core.component;

/**
 * How a host presents a component fragment.
 */
public enum NavigationType {
    NEW_WORKFLOW,
    DRILLDOWN,
    REPLACEMENT,
    ALERT,
    INFORMATION_POPOVER
}
