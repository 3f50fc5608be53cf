package com.brivitra.patientengagement.core.model;

import j$.$r8$retargetLibraryMember$virtualDispatch$Date$toInstant$dispatchInterface;
import j$.time.Instant;
import j$.time.TimeConversions;
import j$.util.DesugarDate;

import java.util.Date;

/**
 * A Date whose toInstant() is routed through the desugared time library.
 */
public class AdjustedLocalDate extends Date
        implements $r8$retargetLibraryMember$virtualDispatch$Date$toInstant$dispatchInterface {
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
     * toInstant_2 goes through DesugarDate and returns the j$ Instant, for callers of the dispatch
     * interface.
     */
    @Override
    public Instant toInstant_2() {
        return DesugarDate.toInstant(this);
    }

    @Override
    public java.time.Instant toInstant() {
        return TimeConversions.convert(toInstant_2());
    }
}
