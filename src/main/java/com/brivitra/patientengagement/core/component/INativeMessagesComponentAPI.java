/*
 * One call returns an Intent, built with the given Context, that opens a native message to one
 * provider image source for the patient context.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Native messages, as the care team's provider popup asks for them.
 */
public interface INativeMessagesComponentAPI extends IComponentAPI {
    Intent getNativeProviderMessageIntent(PatientContext patientContext, Context context, IProviderImageDataSource provider);
}
