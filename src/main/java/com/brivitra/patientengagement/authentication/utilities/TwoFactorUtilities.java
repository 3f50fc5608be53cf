/*
 * Turns the server's delivery-method strings into a list of TwoFactorDeliveryMethod and picks the
 * first two-factor screen from that list's size. A separate check reports whether the user's
 * organization offers the two-factor opt-in, which also means asking for contact details.
 */
package com.brivitra.patientengagement.authentication.utilities;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.twofactor.MissingContactInfoFragment;
import com.brivitra.patientengagement.authentication.twofactor.TwoFactorCodeEntryFragment;
import com.brivitra.patientengagement.authentication.twofactor.TwoFactorDeliverySelectionFragment;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the two-factor screen for the delivery methods a user has, and reads the methods the
 * server names.
 */
public final class TwoFactorUtilities {
    private TwoFactorUtilities() {
    }

    /** The delivery methods among the server's values; unknown values are left out. */
    public static ArrayList<TwoFactorDeliveryMethod> parseDeliveryMethods(String[] deliveryMethods) {
        ArrayList<TwoFactorDeliveryMethod> methods = new ArrayList<>();
        // A null array gives an empty list.
        if (deliveryMethods != null) {
            for (String value : deliveryMethods) {
                // Values are trimmed before lookup, so surrounding spaces don't matter.
                TwoFactorDeliveryMethod method = TwoFactorDeliveryMethod.fromString(value.trim());
                // Values that map to None are dropped, and so are repeats. The first occurrence
                // fixes the order, so a, b, a gives a, b.
                if (method != TwoFactorDeliveryMethod.None && !methods.contains(method)) {
                    methods.add(method);
                }
            }
        }
        return methods;
    }

    /**
     * No method: the user must add contact information first; one method: its code is sent
     * straight away; several: the user picks one.
     */
    public static Fragment createTwoFactorFragment(UserContext userContext, List<TwoFactorDeliveryMethod> deliveryMethods, boolean canTrustDevice, TwoFactorWorkflow workflow) {
        // A null list counts as empty.
        if (deliveryMethods == null || deliveryMethods.isEmpty()) {
            return MissingContactInfoFragment.newInstance(userContext, workflow);
        }
        if (deliveryMethods.size() == 1) {
            // With exactly one method, the code entry screen receives it directly.
            return TwoFactorCodeEntryFragment.newInstance(userContext, deliveryMethods.get(0), canTrustDevice, workflow);
        }
        // The selection screen receives no list, but canTrustDevice and the workflow are passed on
        // as for code entry.
        return TwoFactorDeliverySelectionFragment.newInstance(userContext, canTrustDevice, workflow);
    }

    /** Organizations that let users opt in to two-factor also let them give their email and phone. */
    public static boolean shouldRequireContactUpdate(UserContext userContext) {
        // False when the context or its organization is null.
        return userContext != null && userContext.getOrganization() != null
                && userContext.getOrganization().isFeatureAvailable(SupportedFeature.TWO_FACTOR_OPT_IN);
    }
}
