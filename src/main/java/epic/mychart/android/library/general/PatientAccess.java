/*
 * Wraps one login-model PatientAccess record and adds the values the app can change during the
 * session: a nickname, a photo and a NowContextId, none of which are written back to the record.
 * The index is the patient's place in the session list and is fixed when the object is built.
 * Display values fall back in steps: nickname, then preferred name, then name. Photos are decoded
 * when first asked for and then cached. Web-service URLs and the self check consult SessionStore's
 * signed-in user. Equality and hashing use the account ID alone.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.utilities.SessionStore;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * A patient the signed-in user can see, at its place in the session's patient list.
 */
public class PatientAccess implements IWPPatient, IPEPatient, IPEPatientIndex {
    /**
     * The server's record for this patient. The account ID, WPRID and identifier all come from its
     * account ID.
     */
    private final com.brivitra.patientengagement.authentication.login.models.PatientAccess access;
    private final int index;
    private String nickname;
    private Uri photoUri;
    private Bitmap photo;
    /**
     * Starts as the record's value and can be replaced by setNowContextId without changing the
     * record.
     */
    private String nowContextId;

    /** The user's own record. */
    public PatientAccess(AuthenticateResponse user) {
        // The user's own record is built from the user's server information and always sits at
        // index 0.
        this(new com.brivitra.patientengagement.authentication.login.models.PatientAccess(user.getServerInfo()), 0);
    }

    public PatientAccess(com.brivitra.patientengagement.authentication.login.models.PatientAccess access, int index) {
        this.access = access;
        this.index = index;
        this.nowContextId = access.getNowContextID();
    }

    @Override
    public String getAccountId() {
        return access.getAccountID();
    }

    @Override
    public String getName() {
        return access.getName();
    }

    public String getPreferredName() {
        return access.getDisplayName();
    }

    @Override
    public String getNickname() {
        // A blank nickname is skipped like a missing one. For example, nickname " ", preferred
        // name "Sam" and name "Samuel" give "Sam".
        if (!StringUtils.isNullOrWhiteSpace(nickname)) {
            return nickname;
        }
        return StringUtils.isNullOrWhiteSpace(getPreferredName()) ? getName() : getPreferredName();
    }

    public String getStatus() {
        return access.getStatus();
    }

    /** The patient refused the user access to the record. */
    public boolean isRefused() {
        // The comparison ignores case, so "Refused" and "REFUSED" both count; a null status is not
        // refused.
        return "refused".equalsIgnoreCase(access.getStatus());
    }

    /** The user's own record. */
    public boolean isSelf() {
        AuthenticateResponse user = SessionStore.getUser();
        // Needs a signed-in user who is a patient and whose account ID matches; with no user in
        // SessionStore the result is false.
        return user != null && user.isPatient() && Objects.equals(user.getAccountId(), getAccountId());
    }

    /** The security points granted for this patient. */
    public Collection<String> getCodes() {
        // Missing feature information or a null list gives a new empty list, so hasSecurityPoint
        // never sees null.
        List<String> codes = access.getFeatureInformation() == null ? null : access.getFeatureInformation().getEnabledFeatures();
        return codes == null ? new ArrayList<>() : codes;
    }

    @Override
    public String getWPRID() {
        return access.getAccountID();
    }

    public void setPhotoUri(Uri uri) {
        photoUri = uri;
        // Clearing the cached bitmap makes the next getPhoto decode the new URI.
        photo = null;
    }

    /** The photo the user picked for the patient, else the one from the server. */
    public Bitmap getPhoto(Context context, boolean retrieveWithInitialsIfPhotoNotAvailable) {
        // The URI is tried only while nothing is cached. A failure to open or decode the stream,
        // or decodeStream returning null, falls back to the server's photo bytes.
        if (photo == null && photoUri != null) {
            try (InputStream in = context.getContentResolver().openInputStream(photoUri)) {
                photo = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                photo = null;
            }
        }
        if (photo == null && access.getPhoto() != null) {
            // If these bytes do not decode either, the result is null.
            photo = BitmapFactory.decodeByteArray(access.getPhoto(), 0, access.getPhoto().length);
        }
        return photo;
    }

    @Override
    public Bitmap getPhoto(Context context) {
        return getPhoto(context, false);
    }

    @Override
    public int getPatientIndex() {
        return index;
    }

    @Override
    public String getIdentifier() {
        return access.getAccountID();
    }

    @Override
    public String getNickname(Context context, boolean b) {
        return getNickname();
    }

    @Override
    public String getFullname() {
        // Falls back to the name only when the legal name is null; an empty legal name is returned
        // as it is.
        return access.getLegalName() == null ? getName() : access.getLegalName();
    }

    @Override
    public int getColor(Context context) {
        return personColor(context, IPETheme.BrandedColor.PERSON_COLOR_1);
    }

    @Override
    public int getTextColor(Context context) {
        return personColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_1);
    }

    private int personColor(Context context, IPETheme.BrandedColor first) {
        // Picks one of seven consecutive branded colours, starting at the given first one, so
        // BrandedColor must list the seven person colours in a row. floorMod keeps the offset in
        // 0..6 even for negative indexes; for example, colour index 9 gives offset 2 and -1 gives
        // offset 6.
        return MyChartTheme.getInstance().getBrandedColor(context, IPETheme.BrandedColor.values()[first.ordinal() + Math.floorMod(access.getColorIndex(), 7)]);
    }

    @Override
    public List<? extends IPEAlert> getAlerts() {
        return new ArrayList<>();
    }

    /** The patient's home deployment, else the user's. */
    @Override
    public String getWebServiceUrl(UrlType urlType) {
        // A blank home URL counts as unset; with no signed-in user the result is null.
        if (!StringUtils.isNullOrWhiteSpace(access.getHomeURL())) {
            return access.getHomeURL();
        }
        return SessionStore.getUser() == null ? null : SessionStore.getUser().getWebServiceUrl(urlType);
    }

    @Override
    public boolean hasSecurityPoint(String securityPoint) {
        return getCodes().contains(securityPoint);
    }

    @Override
    public boolean isAdmitted() {
        return access.isAdmitted();
    }

    @Override
    public boolean isInED() {
        return access.isInED();
    }

    @Override
    public String getNowContextId() {
        return nowContextId;
    }

    @Override
    public void setNowContextId(String nowContextId) {
        this.nowContextId = nowContextId;
    }

    @Override
    public void updateColorIndex(int i) {
    }

    @Override
    public void updateNickname(String s) {
        nickname = s;
    }

    @Override
    public void updatePhoto(Bitmap bitmap) {
        photo = bitmap;
    }

    /** The same patient: the same account. */
    @Override
    public boolean equals(Object o) {
        // Index, nickname and photo are ignored, so the same account at another index is equal.
        return o instanceof PatientAccess && Objects.equals(((PatientAccess) o).getAccountId(), getAccountId());
    }

    @Override
    public int hashCode() {
        // Hashes the same account ID that equals compares, so equal patients share a hash; a null
        // ID hashes to 0.
        return Objects.hashCode(getAccountId());
    }
}
