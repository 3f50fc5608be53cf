package com.brivitra.patientengagement.core.model;

import java.time.Instant;

import java.util.Date;

/**
 * A Date whose toInstant() is routed through toInstant_2.
 */
public class AdjustedLocalDate extends Date {
    public AdjustedLocalDate(long date) {
        super(date);
    }

    /**
     * Copies only the millisecond value, so a subclass's extra state is not carried over.
     */
    public AdjustedLocalDate(Date date) {
        super(date.getTime());
    }

    /**
     * The Instant of this date's millisecond value.
     */
    public Instant toInstant_2() {
        return Instant.ofEpochMilli(getTime());
    }

    @Override
    public java.time.Instant toInstant() {
        return toInstant_2();
    }
}
