package epic.mychart.android.library.springboard;

/**
 * A feature an organization adds to the app (a link to a page or to another app), by its key.
 */
public class CustomFeature {
    public enum WPFeatureType {
        UNKNOWN, APP
    }

    private final String key;

    public CustomFeature(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
