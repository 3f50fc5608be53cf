/*
 * Receives the change in vertical scroll since the last scroll event; the value is positive when
 * scrolling down.
 */
package com.brivitra.patientengagement.pdfviewer.pdf;

public interface IOnPdfScrollChangeListener {
    void onScrollChanged(int scrollDelta);
}
