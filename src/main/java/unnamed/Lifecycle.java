/*
 * Declares the single per-tick hook that an open screen implements.
 */
package unnamed;

/**
 * A screen that the Engine runs once per tick while it is open.
 */
public interface Lifecycle {
    void update();
}
