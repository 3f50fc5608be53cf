/*
 * Callback that reports a selected task along with the encounter context it belongs to.
 */
package com.brivitra.patientengagement.happeningsoon.details.callbacks;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.happeningsoon.model.ActionTask;

public interface EventSelectionListener {
    void onEventSelected(ActionTask event, EncounterContext context);

}
