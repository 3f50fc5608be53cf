package epic.mychart.android.library.utilities;

/**
 * The user's consent to share records with other organizations.
 */
public final class CommunityUtil {
    public enum CommunityConsentStatus {
        NoStatus, Consented, Declined;

        /** The status with the server's value, or NoStatus. */
        public static CommunityConsentStatus fromValue(int value) {
            return value > 0 && value < values().length ? values()[value] : NoStatus;
        }
    }

    private CommunityUtil() {
    }
}
