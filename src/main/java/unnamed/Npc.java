/*
 * Builds a scripted figure from a resource that plays one action a single time; setPosition then
 * sets its row and shows a chosen step.
 */
package unnamed;

/**
 * A person placed by a script (opcode 38): its resource plays the given action once.
 */
public final class Npc extends GameObject {
    public Resource resource;

    public Npc(final String src, final int action, final int x) {
        this.x = x;
        this.resource = new Resource("/" + src);
        // A loop count of 1 makes the action stop on its last step.
        this.resource.setAction(action, 1);
        this.sprite = this.resource;
    }

    /**
     * Places it at row y, showing step frame of its action.
     */
    public final void setPosition(final int y, final int frame) {
        this.y = y;
        this.resource.frame = frame;
    }
}
