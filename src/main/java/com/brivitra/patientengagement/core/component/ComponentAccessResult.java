/*
 * Four plain constants: one allows access, and three each name a single reason for refusal.
 */
package com.brivitra.patientengagement.core.component;

/**
 * Whether a component's feature may be shown for a context, and if not, why.
 */
public enum ComponentAccessResult {
    ACCESS_ALLOWED,
    NOT_AUTHENTICATED,
    MISSING_SERVER_UPDATE,
    MISSING_SECURITY
}
