/*
 * A static helper only; its one method always throws UnsupportedOperationException, so a call to
 * it never returns normally.
 */
package com.brivitra.patientengagement.core.utilities;

/**
 * Errors for members that a class declares but does not support.
 */
public class ErrorUtil {
    private ErrorUtil() {
    }

    public static void throwInternalAppNotImplementedError() {
        throw new UnsupportedOperationException("Not implemented");
    }
}
