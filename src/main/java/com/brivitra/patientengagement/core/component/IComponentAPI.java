package com.brivitra.patientengagement.core.component;

/**
 * Marker for every component API that ComponentAPIProvider hands out.
 */
public interface IComponentAPI {
}
