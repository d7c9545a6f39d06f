/*
 * Each subclass decides what stop does; Sound ends its resource's first action.
 */
package unnamed;

/**
 * An entry of GameData.messageQueue that script opcode 74 stops by name.
 */
public abstract class SoundEntry {
    public String name;

    public abstract void stop();
}
