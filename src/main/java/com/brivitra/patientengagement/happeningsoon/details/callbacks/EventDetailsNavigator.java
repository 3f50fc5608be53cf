/*
 * Declares one callback for opening details of a medication entry, given the encounter, theme, two
 * Boolean flags and a provider listener.
 */
package com.brivitra.patientengagement.happeningsoon.details.callbacks;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.model.MedicationsSection;

public interface EventDetailsNavigator {

    void launchEventDetails(MedicationsSection.Medication treaterInfo, EncounterContext encounterContext, Boolean showActions, IPETheme theme, ProviderSelectionListener providerSelectionListener, Boolean isEnding);
}
