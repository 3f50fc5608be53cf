/*
 * Reasons a PDF can't be shown: its download failed or its version isn't supported.
 */
package com.brivitra.patientengagement.core.pdfviewer;

/**
 * Why a PDF could not be shown.
 */
public enum PdfErrorCode {
    DOWNLOAD_FAILED,
    VERSION_NOT_SUPPORTED
}
