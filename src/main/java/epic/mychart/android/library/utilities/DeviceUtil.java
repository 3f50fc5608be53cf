/*
 * Writes document content to storage in two ways. copyToFile and writeToFile push content into a
 * descriptor the caller opened for writing and then close it. downloadFile copies a source file
 * into the activity's app-specific Downloads directory and reports the outcome through a
 * DownloadCallback. Both file-to-stream paths share the private copy loop, and I/O errors are
 * printed, not thrown.
 */
package epic.mychart.android.library.utilities;

import android.os.Environment;
import android.os.ParcelFileDescriptor;

import epic.mychart.android.library.customactivities.MyChartActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saving a document on the device: into a file the user chose (a descriptor opened for writing),
 * or into the app's downloads folder.
 */
public final class DeviceUtil {
    /**
     * The callbacks run synchronously on the calling thread: exactly one of onSuccess or
     * onFailure, then onComplete.
     */
    public interface DownloadCallback {
        void onComplete();

        void onSuccess();

        void onFailure();
    }

    private DeviceUtil() {
    }

    /** Copies the file into the descriptor and closes it. */
    public static void copyToFile(ParcelFileDescriptor destination, File source) {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            copy(in, out);
            destination.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Writes the bytes into the descriptor and closes it. */
    public static void writeToFile(ParcelFileDescriptor destination, byte[] content) {
        try (OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            out.write(content);
            destination.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the file into the app's downloads folder as name.extension; success or failure is
     * told first, then that the download is over.
     */
    public static void downloadFile(MyChartActivity activity, String name, String extension, File source, DownloadCallback callback) {
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        boolean saved = false;
        // Nothing is copied when getExternalFilesDir gives null (shared storage not available),
        // when the source is null, or when the folder neither exists nor can be made; each of
        // these reports failure.
        if (folder != null && source != null && (folder.isDirectory() || folder.mkdirs())) {
            // getName keeps only the last path segment, so a name like "a/b" is saved as "b"
            // directly in the folder. With name "report" and extension "pdf" the file is
            // report.pdf, and an empty extension gives just "report".
            File target = new File(folder, new File(StringUtils2.isEmpty(extension) ? name : name + "." + extension).getName());
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
                // Reached only when every read and write in copy succeeded.
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (saved) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
        callback.onComplete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at end of stream and returns 0 only for a zero-length buffer, so with
        // this 8192-byte buffer "read > 0" stops exactly at the end.
        for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
    }
}
