/*
 * Lists the five upload sources, each with a number from 101 to 105 and a string resource for its
 * menu title. FileUtil uses the number as the camera permission request code and maps it back with
 * fromValue, so the numbers must stay unique and must not collide with other request codes the
 * fragment uses.
 */
package com.brivitra.patientengagement.core.utilities.file;

import androidx.annotation.StringRes;

import com.brivitra.patientengagement.core.R;

/**
 * A way to pick a file for a web page's upload; its value doubles as the request code.
 */
public enum FileChooserType {
    ImageTaker(101, R.string.wp_core_filechooser_take_photo),
    ImageChooser(102, R.string.wp_core_filechooser_choose_photo),
    VideoTaker(103, R.string.wp_core_filechooser_take_video),
    VideoChooser(104, R.string.wp_core_filechooser_choose_video),
    FileChooser(105, R.string.wp_core_filechooser_choose_file);

    private final int _value;
    @StringRes
    private final int _title;

    FileChooserType(int value, @StringRes int title) {
        _value = value;
        _title = title;
    }

    public int getValue() {
        return _value;
    }

    @StringRes
    int getTitle() {
        return _title;
    }

    public static FileChooserType fromValue(int value) {
        for (FileChooserType type : values()) {
            if (type._value == value) {
                return type;
            }
        }
        // Any other code, such as a request from another feature, yields null.
        return null;
    }

    /**
     * Only the two capture sources need the camera permission.
     */
    boolean needsCamera() {
        return this == ImageTaker || this == VideoTaker;
    }
}
