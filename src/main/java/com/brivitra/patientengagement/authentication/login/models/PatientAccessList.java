/*
 * Named list type for PatientAccess entries, adding no behavior of its own.
 */
package com.brivitra.patientengagement.authentication.login.models;

import java.util.ArrayList;

public class PatientAccessList extends ArrayList<PatientAccess> {
}
