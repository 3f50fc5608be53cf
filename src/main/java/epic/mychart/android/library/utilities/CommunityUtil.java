/*
 * Maps the server's consent number to an enum, and loads an organization's logo into an image view
 * through the core ImageLoader, tied to the session's patient context.
 */
package epic.mychart.android.library.utilities;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import android.widget.ImageView;
import android.graphics.drawable.BitmapDrawable;
import android.content.Context;

/**
 * The user's consent to share records with other organizations.
 */
public final class CommunityUtil {
    public enum CommunityConsentStatus {
        NoStatus, Consented, Declined;

        /** The status with the server's value, or NoStatus. */
        public static CommunityConsentStatus fromValue(int value) {
            // Index 0 is NoStatus anyway; 1 gives Consented, 2 gives Declined, and negatives or
            // values of 3 and up give NoStatus.
            return value > 0 && value < values().length ? values()[value] : NoStatus;
        }
    }

    private CommunityUtil() {
    }

    /** Shows the organization's logo, when it has one. */
    public static void loadOrganizationLogo(Context context, OrganizationInfo organization, final ImageView imageView) {
        final String url = organization.getLogoUrl();
        // Without a URL the view is left unchanged, so it keeps whatever image it already had.
        if (url == null || url.isEmpty()) {
            return;
        }
        ImageLoader.loadImage(context, (IImageDataSource) () -> url, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable image, IImageDataSource source) {
                imageView.setImageDrawable(image);
            }

            // A failed load changes nothing, so the view keeps its earlier image.
            @Override
            public void onImageLoadFailed(IImageDataSource source) {
            }
        }, SessionStore.getPatientContext());
    }
}
