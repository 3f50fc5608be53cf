package com.brivitra.patientengagement.core.alerts;

/**
 * An alert that belongs to one encounter.
 */
public interface IPEEncounterAlert extends IPEAlert {
}
