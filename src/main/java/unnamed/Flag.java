/*
 * The base of GameObject; Display2 draws only the objects whose value is true.
 */
package unnamed;

/**
 * Something in the world that can be shown or hidden: value is true while it is visible.
 */
public class Flag {
    public boolean value;
}
