/*
 * Takes a snapshot of the current device (id, name, model and app id) as a Gson-serializable
 * object, reading device details from DeviceUtil and the user.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.google.gson.annotations.SerializedName;

/**
 * Represents information about the current device.
 */
public class DeviceInfo {

    /**
     * The SerializedName keys are the JSON field names that go over the wire, so renaming the Java
     * fields does not change the payload.
     */
    @SerializedName("ID")
    private String deviceId;

    @SerializedName("Name")
    private String deviceName;

    @SerializedName("Model")
    private String model;

    @SerializedName("App")
    private String appId;

    /**
     * All values are read once here. The device id depends on the given user, and the app id comes
     * from that user's getAppID, which may be null.
     */
    public DeviceInfo(IPEUser ipeUser) {
        this.deviceId = DeviceUtil.getID(ipeUser);
        this.deviceName = DeviceUtil.getName();
        this.model = DeviceUtil.getModel();
        this.appId = ipeUser.getAppID();
    }
}
