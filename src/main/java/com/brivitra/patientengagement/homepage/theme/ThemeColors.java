/*
 * Looks up a person's display color from the current organization's theme. Person numbers 1
 * through 7 each select the matching branded person color, and any other number falls back to the
 * theme's tint color.
 */
package com.brivitra.patientengagement.homepage.theme;

import android.content.Context;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

public class ThemeColors {
    public static int getPersonColor(int personId, Context context) {
        switch (personId) {
            case 1: {
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_1);
            }
            case 2: {
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_2);
            }
            case 3: {
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_3);
            }
            case 4: {
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_4);
            }
            case 5: {
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_5);
            }
            case 6: {
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_6);
            }
            case 7: {
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_7);
            }
            // Any number outside 1 to 7 lands here, so 0, 8 or a negative number all get the tint
            // color.
            default: {
                return getTheme().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
            }
        }
    }

    public static IPETheme getTheme() {
        // Walks the shared context provider to the organization's theme on every call, so each
        // color lookup uses whichever organization is current at that moment.
        return ContextProvider.get().getContext().getOrganization().getTheme();
    }
}
