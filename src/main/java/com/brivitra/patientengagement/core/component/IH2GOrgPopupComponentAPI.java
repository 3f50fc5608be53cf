/*
 * Builds an error popup as a DialogFragment from a list of organizations and a title, with a
 * refresh choice when showRefresh is true.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.util.List;

public interface IH2GOrgPopupComponentAPI extends IComponentAPI {
    DialogFragment getH2gErrorPopup(List<PEOrganizationInfo> organizations, String title, boolean showRefresh);
}
