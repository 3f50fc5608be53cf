/*
 * Turns the MIME types a web page accepts into a set of upload sources, then has a fragment choose
 * one: directly when only one applies, otherwise from a dialog. A capture source first asks for
 * the camera permission, using the source's number as the request code, so
 * onRequestPermissionsResultForFragment can tell which source was picked. The outcome always
 * reaches the fragment through its listener methods, chosen or cancelled. Intent builders for each
 * source and a temporary image file for the camera complete the flow.
 */
package com.brivitra.patientengagement.core.utilities.file;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.UserContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Picks how a web page's file upload is filled: the ways allowed by its MIME types, the user's
 * choice among them, the camera permission, and the intents that fetch the file.
 */
public class FileUtil {
    public interface FileChooserTypeSelectionListener {
        void onUserChoseType(FileChooserType chosenType);

        void onUserCanceledTypeSelection();
    }

    private FileUtil() {
    }

    public static Set<FileChooserType> fileChooserTypesForAllowedMIMETypes(String[] mimeTypes) {
        // An EnumSet iterates in declaration order, so when this set reaches the dialog it lists
        // the sources in enum order.
        Set<FileChooserType> types = EnumSet.noneOf(FileChooserType.class);
        for (String mimeType : mimeTypes) {
            // A null entry is treated as empty and so allows every source.
            String type = mimeType == null ? "" : mimeType.trim().toLowerCase();
            boolean any = type.isEmpty() || type.equals("*/*");
            if (any || type.startsWith("image/")) {
                types.add(FileChooserType.ImageTaker);
                types.add(FileChooserType.ImageChooser);
            }
            if (any || type.startsWith("video/")) {
                types.add(FileChooserType.VideoTaker);
                types.add(FileChooserType.VideoChooser);
            }
            // Any type that is neither image nor video, such as text/plain, allows only the
            // general file picker.
            if (any || !(type.startsWith("image/") || type.startsWith("video/"))) {
                types.add(FileChooserType.FileChooser);
            }
        }
        return types;
    }

    /** One way is taken at once; several are offered in a list. Cancelling tells the listener. */
    public static <F extends Fragment & FileChooserTypeSelectionListener> void getFileChooserTypeSelectionForFragment(final F fragment, Set<FileChooserType> fileChooserTypes) {
        // Copied into a list so the dialog's position index can be mapped back to a source.
        final List<FileChooserType> types = new ArrayList<>(fileChooserTypes);
        if (types.size() == 1) {
            chooseType(fragment, types.get(0));
            return;
        }
        CharSequence[] titles = new CharSequence[types.size()];
        for (int i = 0; i < types.size(); i++) {
            titles[i] = fragment.getString(types.get(i).getTitle());
        }
        // Back or an outside touch cancels the dialog and calls the cancel listener; picking an
        // item dismisses it without calling that listener.
        new AlertDialog.Builder(fragment.requireContext())
                .setItems(titles, (dialog, which) -> chooseType(fragment, types.get(which)))
                .setOnCancelListener(dialog -> fragment.onUserCanceledTypeSelection())
                .show();
    }

    public static <F extends Fragment & FileChooserTypeSelectionListener> void onRequestPermissionsResultForFragment(int requestCode, String[] permissions, int[] grantResults, F fragment, UserContext userContext) {
        // The request code is the source number passed by chooseType; other codes are ignored, so
        // a fragment can hand every permission result to this method.
        FileChooserType type = FileChooserType.fromValue(requestCode);
        if (type == null) {
            return;
        }
        // Only the first result is checked because only the camera permission is requested. An
        // empty array, as when the request is interrupted, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fragment.onUserChoseType(type);
        } else {
            fragment.onUserCanceledTypeSelection();
        }
    }

    private static <F extends Fragment & FileChooserTypeSelectionListener> void chooseType(F fragment, FileChooserType type) {
        // A capture source without the camera permission defers the choice until the permission
        // result arrives; every other case reports the choice at once.
        if (type.needsCamera() && ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, type.getValue());
        } else {
            fragment.onUserChoseType(type);
        }
    }

    /**
     * Creates an empty jpg in the cache directory and returns a content URI for it. Returns null
     * if the file can't be created or the file provider does not cover that path.
     */
    public static Uri makeTempImageFile(Context context) {
        try {
            File file = File.createTempFile("upload", ".jpg", context.getCacheDir());
            return FileProvider.getUriForFile(context, context.getPackageName() + ".epic.mychart.android.library.fileprovider", file);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    public static Intent getImageTakerIntent(Context context, Uri imageUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full image to this URI; the flag grants it write access to it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public static Intent getImageChooserIntent(String[] mimeTypes) {
        return getContentIntent("image/*", mimeTypes);
    }

    public static Intent getVideoTakerIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    public static Intent getVideoChooserIntent(String[] mimeTypes) {
        return getContentIntent("video/*", mimeTypes);
    }

    public static Intent getFileChooserIntent() {
        return getContentIntent("*/*", null);
    }

    /**
     * Opens the system picker for openable content of the broad type; a non-empty list narrows the
     * choice through EXTRA_MIME_TYPES.
     */
    private static Intent getContentIntent(String type, String[] mimeTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        // An empty first entry means no narrowing, matching how
        // fileChooserTypesForAllowedMIMETypes reads an empty type as "any".
        if (mimeTypes != null && mimeTypes.length > 0 && !mimeTypes[0].isEmpty()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        return intent;
    }
}
