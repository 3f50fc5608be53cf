/*
 * Adapts the SDK's ImageProvider to the core library's provider image view. setImage wraps the
 * provider in an IProviderImageDataSource and hands it, together with the name and the patient
 * context from SessionStore, to the superclass. The two load methods are alternate entry points
 * that do exactly the same thing.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;

import epic.mychart.android.library.images.ImageProvider;
import epic.mychart.android.library.images.ProviderImageSettings;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * The SDK's provider picture: the photo of an ImageProvider (a message's sender, a recipient, an
 * appointment's provider), or the first letter of the name while there is none.
 */
public class ProviderImageView extends com.brivitra.patientengagement.core.ui.ProviderImageView {
    public ProviderImageView(Context context) {
        super(context);
    }

    public ProviderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProviderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Photos are on for the organization and the provider has a picture. */
    public static boolean shouldShowImage(ImageProvider provider) {
        // isEnabled is checked first. A null provider, or one without an image resource, gives
        // false.
        return ProviderImageSettings.isEnabled() && provider != null && provider.getImageResource() != null;
    }

    public void loadProviderImage(ImageProvider provider, String name) {
        setImage(provider, name);
    }

    public void loadRecipientImage(ImageProvider recipient, String name) {
        setImage(recipient, name);
    }

    public void setImage(final ImageProvider provider, String name) {
        // A null provider passes a null source on to the superclass.
        IProviderImageDataSource source = provider == null ? null : new IProviderImageDataSource() {
            // Each getter reads the provider when the superclass calls it, not when the source is
            // built.
            @Override
            public boolean hasImageOnBlob() {
                return provider.hasProviderPhoto();
            }

            @Override
            public String getProviderID() {
                return provider.getImageText();
            }

            @Override
            public IOrganizationInfo getOrganization() {
                return provider.getOrganizationInfo();
            }

            @Override
            public boolean isProviderIdEncrypted() {
                // IDs are always reported as not encrypted.
                return false;
            }

            @Override
            public String getImageURL() {
                return provider.getImageUrl();
            }
        };
        // The current patient context is read from SessionStore on every call.
        setProviderImage(source, name, SessionStore.getPatientContext());
    }
}
