/*
 * Told by the PDF viewer, after each render, either that the file was shown or which error stopped
 * it.
 */
package com.brivitra.patientengagement.pdfviewer.pdf;

import com.brivitra.patientengagement.core.pdfviewer.PdfErrorCode;

public interface IOnPdfLoadListener {
    void onLoaded();

    void onError(PdfErrorCode errorCode);
}
