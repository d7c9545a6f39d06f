/*
 * A mutable name and int pair. Changing name does not rekey GameData.cache, which still maps the
 * old name to this object. reset is the same as setValue(0).
 */
package unnamed;

/**
 * A named int used by scripts, either global (in GameData.cache) or local to a script.
 */
public final class Variable implements ValueHolder {
    public String name;
    private int value;

    public Variable(final String name, final int value) {
        this.name = name;
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(final int value) {
        this.value = value;
    }

    public final void reset() {
        this.value = 0;
    }
}
