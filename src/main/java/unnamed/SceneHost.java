package unnamed;

/**
 * Marks the canvas that runs a Scene in its loop thread.
 */
public interface SceneHost {
}
