/*
 * Static helpers that copy a file, or a stream, into a file, creating or overwriting the
 * destination.
 */
package com.brivitra.patientengagement.pdfviewer.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private FileUtils() {
    }

    public static void copy(File source, File destination) throws IOException {
        try (InputStream in = new FileInputStream(source)) {
            copy(in, destination);
        }
    }

    /**
     * The passed-in stream is read to its end but not closed here, so the caller still owns it.
     */
    public static void copy(InputStream in, File destination) throws IOException {
        try (OutputStream out = new FileOutputStream(destination)) {
            // Copies in 8 KiB chunks and writes only the number of bytes each read returned.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
