package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A utility class for performing common operations related to the UI or View hierarchy.
 */
@SuppressWarnings("unused")
public class UiUtil {
    private UiUtil() {} // Hide constructor

    /**
     * A wrapper for colorifyDrawable(Drawable, int) method. Colorifies the specified {@code drawable} with the brand-tint color, if the theme is set, meaning not null.
     * If the theme isn't available, the drawable is left unchanged.
     *
     * @param context  the context, used to retrieve the brand-tint color
     * @param drawable the drawable to tint
     */
    public static void colorifyDrawable(Context context, Drawable drawable) {
        final IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            colorifyDrawable(drawable, theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));
        }
    }

    /**
     * Colorifies the specified drawable with a tint color. Note that this tinting is done with the mode SRC_ATOP.
     *
     * @param drawable    the drawable to apply the tint
     * @param colorToApply the color to apply to the drawable
     */
    @SuppressWarnings("WeakerAccess")
    public static void colorifyDrawable(Drawable drawable, int colorToApply) {
        if (drawable == null) {
            return;
        }
        PorterDuffColorFilter filter = new PorterDuffColorFilter(colorToApply, PorterDuff.Mode.SRC_ATOP);
        drawable.mutate();
        drawable.setColorFilter(filter);
    }

    /**
     * Applies the color to {@param switchCompat} for the control and track.
     *
     * @param switchCompat The SwitchCompat to apply the color to.
     * @param color        The color to apply.
     */
    public static void applyColorToSwitch(SwitchCompat switchCompat, int color) {
        if (switchCompat == null) {
            return;
        }
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };

        int[] thumbColors = new int[]{
                Color.LTGRAY,
                color,
                Color.LTGRAY,
        };

        int[] trackColors = new int[]{
                ColorUtils.setAlphaComponent(Color.LTGRAY, 128), // 50% opacity
                ColorUtils.setAlphaComponent(color, 64), // 25% opacity
                ColorUtils.setAlphaComponent(Color.LTGRAY, 128), // 50% opacity
        };

        ColorStateList thumbColorList = new ColorStateList(states, thumbColors);
        DrawableCompat.setTintList(switchCompat.getThumbDrawable(), thumbColorList);

        ColorStateList trackColorList = new ColorStateList(states, trackColors);
        DrawableCompat.setTintList(switchCompat.getTrackDrawable(), trackColorList);
    }

    /**
     * Applies the color to {@param checkBox}, using light gray for the disabled and unchecked states.
     *
     * @param checkBox The CheckBox to apply the color to.
     * @param color    The color to apply.
     */
    public static void applyColorToCheckbox(CheckBox checkBox, int color) {
        if (checkBox == null) {
            return;
        }

        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };

        int[] colors = new int[]{
                Color.LTGRAY,
                color,
                Color.LTGRAY,
        };

        ColorStateList colorList = new ColorStateList(states, colors);
        checkBox.setButtonTintList(colorList);
    }

    /**
     * Iterates through MenuItems and applies the theme to the items that have an icon.
     *
     * @param context the context
     * @param menu    the Menu to iterate through
     * @param theme   the theme containing the resources to apply
     */
    public static void applyThemeToMenuItems(Context context, Menu menu, IPETheme theme) {
        if (context != null && menu != null && theme != null) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                int tintColor = theme.getBrandedColor(context, IPETheme.BrandedColor.BAR_BUTTON_COLOR);

                // Only support menu items with an icon
                if (item.getIcon() != null) {
                    UiUtil.colorifyDrawable(item.getIcon(), tintColor);
                    if (!item.isEnabled()) {
                        item.getIcon().setAlpha(85); // set at 33.3%
                    }
                }
            }
        }
    }

    /**
     * Converts a value in DIP to PIX
     *
     * @param context the context
     * @param dipSize value to convert
     * @return value converted to PX
     */
    public static float convertDPtoPX(Context context, float dipSize) {
        if (context != null) {
            Resources r = context.getResources();
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipSize, r.getDisplayMetrics());
        }
        return dipSize * 2.0f; // assumes a 2x density
    }

    /**
     * Converts a value in PX to DIP
     *
     * @param context the context
     * @param pxSize  value to convert
     * @return value converted to DP
     */
    public static float convertPXtoDP(Context context, float pxSize) {
        if (context != null) {
            Resources r = context.getResources();
            return pxSize / r.getDisplayMetrics().density;
        }
        return pxSize / 2.0f; // assumes a 2x density
    }

    public static BitmapDrawable drawableToBitmapDrawable(Context context, @DrawableRes int drawableId){
        return drawableToBitmapDrawable(context, context.getResources().getDrawable(drawableId));
    }

    /**
     * Converts a {@link Drawable} to {@link BitmapDrawable}
     */
    public static BitmapDrawable drawableToBitmapDrawable(Context context, Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return (BitmapDrawable) drawable;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Gets the resolved color associated with the attribute id, or 0 if the attribute can't be resolved.
     * NOTE: if a color state list is found for the attribute, returns the ColorStateList's default color.
     *
     * @param context    the context
     * @param attributeId the resource id of the desired attribute
     * @return the color set for the attribute resource, or the ColorStateList's default color
     */
    public static int getColorFromAttribute(Context context, int attributeId) {
        ColorOrStateList colorOrStateList = new ColorOrStateList();
        getColorOrListFromAttribute(context, attributeId, colorOrStateList);
        return colorOrStateList.getColorStateList() != null ? colorOrStateList.getColorStateList().getDefaultColor() : colorOrStateList.getColor();
    }

    private static void getColorOrListFromAttribute(Context context, int attributeId, ColorOrStateList colorOrStateListOut) {
        if (colorOrStateListOut == null) {
            return;
        }
        TypedValue typedValue = getAttributeTypedValue(context, attributeId);
        if (typedValue.type == TypedValue.TYPE_STRING) {
            colorOrStateListOut.setColorStateList(getColorStateList(context, typedValue.resourceId));
        } else {
            colorOrStateListOut.setColor(typedValue.data);
        }
    }

    /**
     * Gets the TypedValue for a styled attribute
     *
     * @param context    the context
     * @param attributeId the attribute resource ID for the value to fetch
     * @return the TypedValue for the attribute
     */
    public static TypedValue getAttributeTypedValue(Context context, int attributeId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attributeId, typedValue, true);
        return typedValue;
    }

    /**
     * A convenience method for getting a ColorStateList, which automatically routes to the Android Context.getColorStateList(int) method if
     * the version is Android M or higher. Otherwise, it routes to getResources().getColorStateList(int)
     *
     * @param context            the context
     * @param colorStateListResId the desired ColorStateList's resourceID
     * @return the ColorStateList for colorStateListResId
     */
    public static ColorStateList getColorStateList(Context context, int colorStateListResId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.getResources().getColorStateList(colorStateListResId);
        } else {
            return context.getColorStateList(colorStateListResId);
        }
    }

    /**
     * @param textView a TextView.
     * @return Whether or not this TextView's text has been ellipsized. It counts both 1, 2, and N-line ellipsization.
     */
    public static boolean isTextViewTruncated(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout == null) return false;
        int lines = layout.getLineCount();
        if (lines == 0) return false;
        return layout.getEllipsisCount(lines - 1) > 0;
    }

    private static final char UTF_CNTRL_1 = 0x01;

    /**
     * Uses the Control Characters (\u0001 to \u001f) to indicate the indexes where string formatting should take place.
     * Based on the given CharacterStyle[] matrix, each of the String values gets that CharacterStyle applied.
     *
     * @param context           the context, used to load the format string
     * @param itemsToStyleArray the items to insert into the format string and style
     * @param formatString      the resource ID of the format string to use
     * @param stylesArray       an array of arrays of CharacterStyles. Each entry represents the styles to apply, and the index represents what arg number it applies to
     * @return the formatted string with the styles applied to each item
     */
    public static CharSequence formatStrings(Context context, String[] itemsToStyleArray, int formatString, CharacterStyle[][] stylesArray) {
        int num = itemsToStyleArray.length;
        String[] displayNamesWithFormat = new String[num];
        char[] formatChars = new char[num];
        for (int i = 0; i < num; i++) {
            if (!StringUtils.isNullOrWhiteSpace(itemsToStyleArray[i])) {
                formatChars[i] = (char) (UTF_CNTRL_1 + i);
                displayNamesWithFormat[i] = Character.toString(formatChars[i]) + itemsToStyleArray[i] + Character.toString(formatChars[i]);
            } else {
                displayNamesWithFormat[i] = itemsToStyleArray[i] != null ? itemsToStyleArray[i] : "";
            }
        }

        String formatStr = context.getString(formatString, (Object[]) displayNamesWithFormat);
        return formatStringsWithControlChars(formatChars, formatStr, stylesArray);
    }

    /**
     * Receives a set of characters to check for inside the CharSequence and styles each group of CharSequence.
     * Example:
     * input: {\u0001, \u0002}, "Hello, world! \u0002World\u0002 \u0001Hello\u0001!"
     * output: "Hello, world! World Hello!" with the first styles applied to "Hello" and the second styles applied to "World"
     *
     * @param formatChars a char array that will be replaced
     * @param formatted   a formatted string that will be searched
     * @param styles      a matrix that indicates the text style to apply for each group
     * @return a CharSequence
     */
    @SuppressWarnings("UseSparseArrays")
    public static CharSequence formatStringsWithControlChars(final char[] formatChars, CharSequence formatted, CharacterStyle[][] styles) {
        int num = formatChars.length;
        SpannableStringBuilder fullSpannableName = new SpannableStringBuilder(formatted);

        String formattedStr = formatted.toString();
        final List<Pair<Integer, Integer>> boldRanges = new ArrayList<>(num);

        // Locate the index of each format character, set an expected style, and replace them in the original string
        for (int i = 0; i < formatChars.length; i++) {
            char fmtChar = formatChars[i];
            int boldRangeStart = formattedStr.indexOf(fmtChar);
            int boldRangeEnd = formattedStr.indexOf(fmtChar, boldRangeStart + 1);

            if (boldRangeStart >= 0 && boldRangeEnd >= 0) {
                boldRanges.add(new Pair<>(boldRangeStart, boldRangeEnd));
                // Apply the styles to the range
                if (styles != null && i < styles.length && styles[i] != null) {
                    for (CharacterStyle style : styles[i]) {
                        fullSpannableName.setSpan(style, boldRangeStart, boldRangeEnd, 0);
                    }
                }
            }
        }

        // Fix the string by removing each of the format characters from the original string.
        // Sort by highest second value to lowest to do replacements in reverse order and prevent shifting problems.
        Collections.sort(boldRanges, (o1, o2) -> {
            if (o1.equals(o2)) {
                return 0;
            }
            if (o1.second > o2.second) {
                return -1;
            }
            return 1;
        });

        for (Pair<Integer, Integer> boldRange : boldRanges) {
            fullSpannableName.delete(boldRange.second, boldRange.second + 1);
            fullSpannableName.delete(boldRange.first, boldRange.first + 1);
        }

        return fullSpannableName;
    }

    public static Bitmap getImageWithInitials(Context context, Bitmap thumbnail, int bgColour, CharSequence
            name, int imageEdgeSize) {
        Bitmap bitmap = Bitmap.createBitmap(imageEdgeSize, imageEdgeSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColour);
        if (thumbnail != null) {
            // crop the thumbnail to a centered square and scale it to fit the canvas:
            RectF targetRect = new RectF(0, 0, imageEdgeSize, imageEdgeSize);
            int squareEdge = Math.min(thumbnail.getWidth(), thumbnail.getHeight());
            int halfWidthDelta = (thumbnail.getWidth() - squareEdge) / 2;
            int halfHeightDelta = (thumbnail.getHeight() - squareEdge) / 2;
            Rect sourceRect = new Rect(halfWidthDelta, halfHeightDelta, thumbnail.getWidth() - halfWidthDelta, thumbnail.getHeight() - halfHeightDelta);
            canvas.drawBitmap(thumbnail, sourceRect, targetRect, null);
        } else if (!StringUtils.isNullOrWhiteSpace(name)) {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(0xEEFFFFFF); // white with some transparency
            textPaint.setTextSize(bitmap.getHeight() / 2);
            Rect bounds = new Rect();
            String nameStr = "" + name.charAt(0);
            textPaint.getTextBounds(nameStr, 0, 1, bounds);
            int textHeight = bounds.height();

            canvas.drawText(nameStr, 0, 1, bitmap.getWidth() / 2, bitmap.getHeight() / 2 + textHeight / 2f, textPaint);


        }
        return bitmap;
    }

    /**
     * A holder for either a color int or a ColorStateList
     */
    public static class ColorOrStateList {

        private int _color = 0;
        private ColorStateList _colorStateList = null;

        public int getColor() {
            return _color;
        }

        public void setColor(int color) {
            this._color = color;
        }

        public ColorStateList getColorStateList() {
            return _colorStateList;
        }

        public void setColorStateList(ColorStateList colorStateList) {
            this._colorStateList = colorStateList;
        }
    }

}
