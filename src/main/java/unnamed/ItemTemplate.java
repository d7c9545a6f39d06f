/*
 * Stores a dialog speaker's shown title and portrait resource name; the constructor takes a
 * three-string record and keeps only the first two.
 */
package unnamed;

/**
 * A speaker for script dialogs: the name shown before the text and the portrait resource ("" for
 * none).
 */
public final class ItemTemplate {
    public String title;
    public String resourceName;

    /**
     * The third string of the record is read and not kept.
     */
    public ItemTemplate(final String title, final String resourceName, final String unused) {
        this.title = title;
        this.resourceName = resourceName;
    }
}
