/*
 * Reads one quest condition record in a fixed order: the UTF name first, then the four-byte value.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A quest condition: the variable name must hold value. Record: UTF name, int value.
 */
public final class JobCondition {
    public String name;
    public int value;

    public final void read(final DataInputStream dis) throws IOException {
        this.name = dis.readUTF();
        this.value = dis.readInt();
    }
}
