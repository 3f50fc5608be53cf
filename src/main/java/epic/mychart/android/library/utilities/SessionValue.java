package epic.mychart.android.library.utilities;

/**
 * Holds a single value stored in {@link epic.mychart.android.library.utilities.SessionStore}.
 */
public class SessionValue {

    /**
     * Holds one stored value. It may be null.
     */
    private Object value;

    public SessionValue(Object value) {
        setValue(value);
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
