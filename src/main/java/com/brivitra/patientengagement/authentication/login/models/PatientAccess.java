package com.brivitra.patientengagement.authentication.login.models;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

/**
 * A class to store the general information of a patient associated with a user's account.
 */
public class PatientAccess {

    /**
     * Defaults to 1 when the key is absent from the JSON.
     */
    @SerializedName("ColorIndex")
    private int _colorIndex = 1;

    @SerializedName("AccountID")
    private String _accountID;

    @SerializedName("FeatureInformation")
    private FeatureInformation _featureInformation;

    @SerializedName("HomeURL")
    private String _homeURL;

    @SerializedName("IsAdmitted")
    private boolean _isAdmitted;

    @SerializedName("IsInED")
    private boolean _isInED;

    @SerializedName("Name")
    private String _name;

    @SerializedName("LegalName")
    private String _legalName;

    /**
     * Determines if a patient needs data from their home deployment.
     */
    @SerializedName("NeedsDataFromHomeDeployment")
    private boolean _needsDataFromHomeDeployment;

    @SerializedName("Status")
    private String        _status;

    @SerializedName("InternalPatientID")
    private String _internalPatientID;

    @SerializedName("TillDate")
    private String        _tillDate;

    @SerializedName("TillDateISO")
    private String _tillDateISO;

    @SerializedName("IsSelfProxy")
    private boolean _isSelfProxy;

    /**
     * Not serialized; it caches the encoded photo for getPhotoBase64().
     */
    private String _base64Photo;

    @SerializedName("Photo")
    private byte[] _photo;

    @SerializedName("DisplayName")
    private String _displayName;

    @SerializedName("AllowedServiceAreas")
    private String[] _allowedServiceAreas;

    @SerializedName("NowContextID")
    private String _nowContextID;

    @SerializedName("IsCareCompanionEnrolled")
    private boolean _isCareCompanionEnrolled;

    /**
     * Default constructor
     */
    public PatientAccess() {
        // Do nothing
    }

    /***
     * Constructor - accepts AuthenticateResponse as an argument.
     */
    public PatientAccess(AuthenticateResponse authenticateResponse) {
        this._accountID = authenticateResponse.getAccountID();
        this._featureInformation = authenticateResponse.getFeatureInformation();
        this._homeURL = authenticateResponse.getHomeUrl();
        this._isAdmitted = authenticateResponse.isAdmitted();
        this._isInED = authenticateResponse.isInED();
        this._name = authenticateResponse.getName();
        this._legalName = authenticateResponse.getLegalName();
        // A patient built from an authenticate response is always treated as active, needing no
        // home-deployment data and having no till dates.
        this._needsDataFromHomeDeployment = false;
        this._status = "active";

        this._tillDate = null;
        this._tillDateISO = null;

        this._photo = authenticateResponse.getPhoto();
        this._displayName = authenticateResponse.getDisplayName();
        this._allowedServiceAreas = authenticateResponse.getAllowedServiceAreas();
        this._nowContextID = authenticateResponse.getNowContextID();
        this._isCareCompanionEnrolled = authenticateResponse.isCareCompanionEnrolled();
        // Overrides the default of 1 with the response value.
        this._colorIndex = authenticateResponse.getColorIndex();
    }

    /**
     * Returns the accountID for the patient.
     * @return String
     */
    public String getAccountID() {
        return _accountID;
    }

    /**
     * Gets a list of the service areas allowed for the user.
     * @return String[]
     */
    public String[] getAllowedServiceAreas() {
        return _allowedServiceAreas;
    }

    /**
     * Returns the color index of the patient.
     * @return int
     */
    public int getColorIndex() {
        return _colorIndex;
    }

    /**
     * Returns the display name of the patient.
     * @return String
     */
    public String getDisplayName() {
        return _displayName;
    }

    /**
     * Returns the featureInformation associated with the patient.
     * @return FeatureInformation
     */
    public FeatureInformation getFeatureInformation() {
        return _featureInformation;
    }

    /**
     * Returns the homeURL associated with the patient.
     * @return String
     */
    public String getHomeURL() {
        return _homeURL;
    }

    /**
     * Returns the internalPatientID associated with the patient.
     * @return String
     */
    public String getInternalPatientID() {
        return _internalPatientID;
    }

    /**
     * Returns the legal name of the patient.
     * @return String
     */
    public String getLegalName() {
        return _legalName;
    }

    /**
     * Returns the name of the patient.
     * @return String
     */
    public String getName() {
        return _name;
    }

    /**
     * Returns the nowContextID associated with the patient.
     * @return String
     */
    public String getNowContextID() {
        return _nowContextID;
    }

    /**
     * Returns the byte photo associated with the patient.
     * @return byte[]
     */
    public byte[] getPhoto() {
        return _photo;
    }

    public String getPhotoBase64() {
        if (_base64Photo != null) {
            return _base64Photo;
        }
        // A null photo caches "", so later calls never re-encode; the cache is not cleared if the
        // photo changes.
        _base64Photo = getPhoto() != null ? Base64.encodeToString(getPhoto(), Base64.DEFAULT) : "";
        return _base64Photo;
    }


    /**
     * Returns the status of the patient.
     * @return String
     */
    public String getStatus() {
        return _status;
    }

    /**
     * Returns the tillDate associated with the patient.
     * @return String
     */
    public String getTillDate() {
        return _tillDate;
    }

    /**
     * Returns the tillDateISO associated with the patient.
     * @return String
     */
    public String getTillDateISO() {
        return _tillDateISO;
    }

    /**
     * Returns whether or not the current patient has been admitted to the hospital.
     * @return boolean
     */
    public boolean isAdmitted() {
        return _isAdmitted;
    }

    /**
     * Returns whether or not the patient is enrolled for care companion.
     * @return boolean
     */
    public boolean isCareCompanionEnrolled() {
        return _isCareCompanionEnrolled;
    }

    /**
     * Returns whether or not the patient was in the Emergency Department (ED).
     * @return boolean
     */
    public boolean isInED() {
        return _isInED;
    }

    /**
     * Returns whether or not the current patient needs data from their home deployment.
     * @return boolean
     */
    public boolean isNeedsDataFromHomeDeployment() {
        return _needsDataFromHomeDeployment;
    }

    /**
     * Returns whether or not the current patient is self proxy.
     * @return boolean
     */
    public boolean isSelfProxy() {
        return _isSelfProxy;
    }

}
