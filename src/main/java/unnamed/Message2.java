/*
 * Adds a held flag to a script notice; its countdown still starts at 60.
 */
package unnamed;

/**
 * A script notice (opcode 35). A held one stays until the player presses fire.
 */
public final class Message2 extends Message {
    public boolean held;

    public Message2(final String text, final boolean held) {
        super(text);
        this.held = held;
    }
}
