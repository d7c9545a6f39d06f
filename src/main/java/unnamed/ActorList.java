/*
 * A Vector of GameObjects that sets each object's visibility as it is added and finds an object by
 * its id.
 */
package unnamed;

import java.util.Vector;

/**
 * The objects of one kind in the world (actors, projectiles or effects).
 */
public final class ActorList extends Vector {
    public final void add(final GameObject object, final boolean visible) {
        object.value = visible;
        this.addElement(object);
    }

    /**
     * The object with this id, or null.
     */
    public final GameObject findActor(final int id) {
        // A linear scan that returns the first match, so with duplicate ids the earliest added
        // wins; objects never given an id carry -1.
        for (int i = 0; i < this.size(); ++i) {
            final GameObject object = (GameObject) this.elementAt(i);
            if (object.id == id) {
                return object;
            }
        }
        return null;
    }
}
