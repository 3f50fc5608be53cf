/*
 * A popover like the appointment one that fetches medication details instead by overriding load;
 * all layout, lifecycle and error handling come from the parent.
 */
package com.brivitra.patientengagement.happeningsoon.details.ui;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.happeningsoon.HappeningSoonServiceProvider;
import com.brivitra.patientengagement.happeningsoon.model.HappeningSoonEvent;
import com.brivitra.patientengagement.happeningsoon.model.MedicationsContainer;

/**
 * The popover of a medication administration: each medication given or due at that time, with its
 * dose, ordering provider and administration status.
 */
public class MedicationEventPopup extends AppointmentEventPopup {
    public static Fragment newInstance(EncounterContext encounterContext, HappeningSoonEvent event) {
        // Reuses the parent's argument keys, so the inherited onViewCreated reads the context and
        // event unchanged.
        return withArguments(new MedicationEventPopup(), encounterContext, event);
    }

    @Override
    protected IWebService<?> load(final EventDetailsAdapter adapter, String csn, String uci) {
        return HappeningSoonServiceProvider.getService().getMedicationDetails(encounterContext, csn, uci, event.getEventId())
                .setCompleteListener((MedicationsContainer result) -> {
                    // Same rule as the parent: a reply with no event details counts as a failure.
                    // On success, the adapter builds medication rows instead of appointment rows.
                    if (result != null && result.getEventDetails() != null) {
                        adapter.setMedications(result.getEventDetails());
                        showLoaded();
                    } else {
                        showLoadFailure();
                    }
                });
    }
}
