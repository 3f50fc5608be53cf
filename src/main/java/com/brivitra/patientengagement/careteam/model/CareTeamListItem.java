/*
 * Contract for care team list entries: parcelable image sources that give a name, role text and
 * the sort sections CareTeamList offers.
 */
package com.brivitra.patientengagement.careteam.model;

import android.content.Context;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;

import java.util.ArrayList;

public interface CareTeamListItem extends Parcelable, IProviderImageDataSource {
    String getName();
    String getRolesText(Context context);
    ArrayList<CareTeamList.CareTeamSection> getSections(Context context);
}
