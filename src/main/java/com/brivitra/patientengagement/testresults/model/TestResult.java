package com.brivitra.patientengagement.testresults.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.AdjustedLocalDate;
import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A single test result as parsed from the service and passed between screens as a Parcelable.
 * Field order in the Parcel constructor and writeToParcel must stay identical.
 */
public class TestResult implements Parcelable, IProviderImageDataSource {

    /**
     * Specifies the ResultType for this TestResult.
     * @see TestResult#getResultType()
     */
    public enum ResultType{

        /**The ResultType will be Unknown when it's not available from whatever service call this data structure is parsed from.*/
        @SerializedName("0")
        UNKNOWN,

        /**A ResultType is lab result when laboratory work was performed, such as a blood test.*/
        @SerializedName("1")
        LAB,

        /**A ResultType is imaging result when imaging work was performed, such as an x-ray.*/
        @SerializedName("2")
        IMAGING,

        /**A ResultType is procedure result when medical work was performed, such as a surgery.*/
        @SerializedName("3")
        PROCEDURE,

        /**A ResultType is other result when the type of work performed is not specified (not Laboratory, Imaging, or Procedure.)*/
        @SerializedName("4")
        OTHER;

        ResultType() {
        }

        /**
         * Anything not imaging, procedure or other, including UNKNOWN, gets the lab style.
         */
        public UnreadIndicatorView.UnreadIndicatorStyle getUnreadIndicatorStyle() {
            switch (this) {
            case IMAGING:
                return UnreadIndicatorView.UnreadIndicatorStyle.IMAGING_RESULT;
            case PROCEDURE:
                return UnreadIndicatorView.UnreadIndicatorStyle.PROCEDURE_RESULT;
            case OTHER:
                return UnreadIndicatorView.UnreadIndicatorStyle.OTHER_RESULT;
            default:
                return UnreadIndicatorView.UnreadIndicatorStyle.LAB_RESULT;
            }
        }

    }

    @SerializedName("ObjectID")
    private final String objectId;

    @SerializedName("Name")
    private final String name;

    @SerializedName("DAT")
    private final String dateText;

    @SerializedName("OrderedBy")
    private final String orderedBy;

    @SerializedName("Status")
    private final String status;

    @SerializedName("IsAbnormal")
    private final boolean abnormal;

    @SerializedName("IsResultTimeNull")
    private final boolean resultTimeNull;

    @SerializedName("Read")
    private boolean read;

    @SerializedName("HasPreviewProviderPhotoOnBlob")
    private final Boolean hasPreviewProviderPhotoOnBlob;

    @SerializedName("HideDetails")
    private final boolean hideDetails;

    @SerializedName("ResultDate")
    private AdjustedLocalDate resultDate;

    /**
     * Defaults to UNKNOWN when the JSON has no ResultType; the Parcel path overwrites it with
     * whatever was written, which may be null.
     */
    @SerializedName("ResultType")
    private ResultType resultType = ResultType.UNKNOWN;

    @SerializedName("PreviewBody")
    private final String previewBody;

    @SerializedName("PreviewName")
    private final String previewName;

    @SerializedName("PreviewProviderPhotoURL")
    private final String previewProviderPhotoUrl;

    @SerializedName("PreviewProviderID")
    private final String previewProviderId;

    @SerializedName("Organization")
    private final TestResultOrganization organization;

    /**
     * The Parcel read order must match writeToParcel field for field. Booleans come back true only
     * for the exact string "TRUE".
     */
    private TestResult(Parcel input) {
        objectId = input.readString();
        name = input.readString();
        dateText = input.readString();
        orderedBy = input.readString();
        status = input.readString();
        abnormal = "TRUE".equals(input.readString());
        resultType = (ResultType) input.readSerializable();
        resultTimeNull = "TRUE".equals(input.readString());
        read = "TRUE".equals(input.readString());
        // A null Boolean from JSON is written as FALSE by writeToParcel; after a Parcel round
        // trip it is never null.
        hasPreviewProviderPhotoOnBlob = "TRUE".equals(input.readString());
        hideDetails = "TRUE".equals(input.readString());
        String resultDateStr = input.readString();
        // An empty string is the marker for a null date; otherwise the text is the epoch
        // milliseconds written by writeToParcel, for example "1500000000000".
        if(!StringUtils.isNullOrWhiteSpace(resultDateStr)) {
            resultDate = new AdjustedLocalDate(Long.parseLong(resultDateStr));
        }
        previewBody = input.readString();
        previewName = input.readString();
        previewProviderPhotoUrl = input.readString();
        previewProviderId = input.readString();

        organization = input.readParcelable(TestResultOrganization.class.getClassLoader());
    }

    public static final Creator<TestResult> CREATOR = new Creator<TestResult>() {
        @Override
        public TestResult createFromParcel(Parcel in) {
            return new TestResult(in);
        }

        @Override
        public TestResult[] newArray(int size) {
            return new TestResult[size];
        }
    };

    /**
     * Returns whether the result is read
     *
     * @return True if read
     */
    public Boolean getRead() {
        return read;
    }

    /**
     * Returns the ResultType of this TestResult. If it's unknown, returns ResultType.Unknown.
     *
     * @see TestResult.ResultType
     *
     * @return
     *            ResultType
     */
    public ResultType getResultType() {
        return resultType != null ? resultType : ResultType.UNKNOWN;
    }

    /**
     * Marks this result as read
     *
     * @param isRead
     *            True if the result should be marked as read
     */
    public void setRead(boolean isRead) {
        this.read = isRead;
    }

    /**
     * Gets if details should be hidden for this result
     *
     * @return
     *            True if details should not be shown for this result
     */
    public boolean isHideDetails() {
        return hideDetails;
    }

    /**
     * Returns whether this TestResultItem is abnormal.
     *
     * @return
     *            Boolean representation of abnormal status.
     */
    public Boolean getAbnormal() {
        return abnormal;
    }

    /**
     * Gets the Name of this TestResult
     *
     * @return The Name of this TestResult
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the ObjectID for this TestResultItem
     *
     * @return ObjectID for this TestResultItem
     */
    public String getObjectId() {
        return objectId;
    }

    /**
     * Gets the Provider who ordered this result.
     * @return
     *          the ordering provider
     */
    public String getOrderedBy() {
        return orderedBy;
    }

    @Override
    public TestResultOrganization getOrganization() {
        return organization;
    }

    /**
     * Gets the Body of the result that will be displayed as a preview on the result card.
     *
     * @return
     *          Body of the result preview
     */
    public String getPreviewBody() {
        return previewBody;
    }

    /**
     * Will return a url from which we can attempt to pull this provider's picture.
     * @return This provider's image url
     */
    @Override
    public String getImageURL() {
        return previewProviderPhotoUrl;
    }

    /**
     * Get the ID for the preview provider
     *
     * @return
     *          previewProviderId
     */
    @Override
    public String getProviderID() {
        return previewProviderId;
    }

    /**
     * Gets if the provider id is encrypted
     *
     * @return
     *          false
     */
    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }

    /**
     * The name of the provider as specified in the PreviewName field of the test result.
     *
     * @return Preview provider's name
     */
    public String getPreviewName() {
        return previewName;
    }

    /**
     * Will return whether this provider's image is stored on blob
     * @return True if the image is on blob
     */
    @Override
    public boolean hasImageOnBlob() {
        // Treated as false if the JSON omitted HasPreviewProviderPhotoOnBlob
        // and the object was not rebuilt from a Parcel.
        return Boolean.TRUE.equals(hasPreviewProviderPhotoOnBlob);
    }

    public Date getResultDate() {
        return resultDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(name);
        dest.writeString(dateText);
        dest.writeString(orderedBy);
        dest.writeString(status);
        dest.writeString(abnormal ? "TRUE" : "FALSE");
        // The enum is written with Java serialization and read back with readSerializable, which
        // keeps the constant identity.
        dest.writeSerializable(resultType);
        dest.writeString(resultTimeNull ? "TRUE" : "FALSE");
        dest.writeString(read ? "TRUE" : "FALSE");
        dest.writeString(Boolean.TRUE.equals(hasPreviewProviderPhotoOnBlob) ? "TRUE" : "FALSE");
        dest.writeString(hideDetails ? "TRUE" : "FALSE");
        // Stored as a string of epoch milliseconds, with "" standing for null, to match the Parcel
        // constructor.
        dest.writeString(resultDate != null ? resultDate.getTime() + "" : "");
        dest.writeString(previewBody);
        dest.writeString(previewName);
        dest.writeString(previewProviderPhotoUrl);
        dest.writeString(previewProviderId);
        dest.writeParcelable(organization, flags);
    }
}
