/*
 * ScriptCommands.findValueHolder returns either a Variable or an Item through this type.
 */
package unnamed;

/**
 * Anything that script opcode 4 can store a number into.
 */
public interface ValueHolder {
    void setValue(int value);
}
