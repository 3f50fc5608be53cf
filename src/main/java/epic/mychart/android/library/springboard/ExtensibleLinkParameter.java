/*
 * An immutable name/value pair; ExtensibleLinkLoader writes each one as a Name and a Value inside
 * the request's Parameters element.
 */
package epic.mychart.android.library.springboard;

/**
 * A name and value the server puts into a feature's link.
 */
public class ExtensibleLinkParameter {
    private final String name;
    private final String value;

    public ExtensibleLinkParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
