/*
 * Callback for a chosen provider; TaskDetailsFragment implements it to open the provider's bio.
 */
package com.brivitra.patientengagement.happeningsoon.details.callbacks;

import com.brivitra.patientengagement.happeningsoon.model.Provider;

public interface ProviderSelectionListener {
    void onProviderSelected(Provider provider);
}
