/*
 * Chooses which fragment begins two-factor enrollment by looking only at whether any system
 * delivery methods exist. The contact information screen is opened in the Enrollment workflow,
 * while the intro screen receives the full two-factor information.
 */
package com.brivitra.patientengagement.authentication.enrollment;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.twofactor.EnrollmentIntroFragment;
import com.brivitra.patientengagement.authentication.twofactor.MissingContactInfoFragment;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Picks the first screen of two-factor enrollment.
 */
public final class TwoFactorEnrollmentUtilities {
    /**
     * The constructor is private, so the class only holds static methods and is never
     * instantiated.
     */
    private TwoFactorEnrollmentUtilities() {
    }

    /** Without any delivery method the system offers, the user is told to add contact information. */
    public static Fragment createEnrollmentFragment(UserContext userContext, TwoFactorInformation twoFactorInformation) {
        // A null object, a null list and an empty list are all treated the same way. The null
        // check on the list runs before isEmpty so that isEmpty is never called on null.
        if (twoFactorInformation == null || twoFactorInformation.getSystemDeliveryMethods() == null
                || twoFactorInformation.getSystemDeliveryMethods().isEmpty()) {
            return MissingContactInfoFragment.newInstance(userContext, TwoFactorWorkflow.Enrollment);
        }
        return EnrollmentIntroFragment.newInstance(userContext, twoFactorInformation);
    }
}
