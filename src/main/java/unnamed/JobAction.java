/*
 * Reads one quest action record; the caller says whether a name comes before the value, and an
 * unnamed read leaves name untouched, null on a new object.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A quest action: set the variable name to value. Record: UTF name (only when named), int value.
 */
public final class JobAction {
    public String name;
    public int value;

    public final void read(final DataInputStream dis, final boolean named) throws IOException {
        if (named) {
            this.name = dis.readUTF();
        }
        this.value = dis.readInt();
    }
}
