package androidx.databinding;

/**
 * Stand-in for the data-binding runtime (androidx.databinding, not served here): an object whose
 * properties can be watched.
 */
public interface Observable {
    void addOnPropertyChangedCallback(OnPropertyChangedCallback callback);

    void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback);

    abstract class OnPropertyChangedCallback {
        /** propertyId is a BR id; 0 (BR._all) means any property. */
        public abstract void onPropertyChanged(Observable sender, int propertyId);
    }
}
