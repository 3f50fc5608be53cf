/*
 * Read-only holder of a date and an integer type code that takes part in matching through the
 * Matchable interface.
 */
package com.brivitra.patientengagement.todo.models;

import android.content.Context;

import java.util.Date;

public class FallbackTask implements Matchable {
    private Date date;
    private int typeCode;

    public Date getDate() {
        return date;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public String getDisplayText(Context context) {
        return null;
    }

    @Override
    public boolean matches(Matchable item) {
        return false;
    }
}
