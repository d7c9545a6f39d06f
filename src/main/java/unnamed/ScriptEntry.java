/*
 * Plain holder filled once by its constructor. Nothing here checks that blockIndex names an
 * existing block.
 */
package unnamed;

/**
 * A label of a compiled script: its name, its kind and the block it points to.
 */
public final class ScriptEntry {
    public String name;
    public int type;
    public int blockIndex;

    public ScriptEntry(final String name, final int type, final int blockIndex) {
        this.name = name;
        this.type = type;
        this.blockIndex = blockIndex;
    }
}
