/*
 * An owned-item record whose count is the stack size: add and remove clamp it to 0 through 99,
 * unlock only raises it, and setValue stores it as given. readFrom fills the text fields and the
 * icon from a stream, and toString builds a one-line shop description from the name, the price and
 * the description.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An inventory entry: type 0 weapon templates, 1 equipment, 2 consumables, 3 shop items. index is
 * its position in its table. A stack holds at most 99.
 */
public class Item implements ValueHolder {
    public int index;
    public int type;
    public int price;
    public int iconIndex;
    public String name;
    public String description;
    private int count;

    public Item(final int index) {
        this.index = index;
        this.name = "";
    }

    public Item(final int index, final int type, final String name, final String description, final int price) {
        this(index);
        this.type = type;
        this.name = name;
        this.description = description;
        this.price = price;
    }

    /**
     * Reads the name, the description and the icon index.
     */
    public void readFrom(final DataInputStream stream) throws IOException {
        this.name = stream.readUTF();
        this.description = stream.readUTF();
        this.iconIndex = stream.readByte();
    }

    public final int getCount() {
        return this.count;
    }

    public final void add(final int amount) {
        // Caps after adding: a stack of 95 plus 10 becomes 99.
        this.count = Math.min(99, this.count + amount);
    }

    public final void remove(final int amount) {
        // Floors at 0: a stack of 3 minus 5 becomes 0.
        this.count = Math.max(0, this.count - amount);
    }

    /**
     * A purchase makes the item owned: the stack becomes at least amount.
     */
    public final void unlock(final int amount) {
        // A stack of 3 asked for 1 stays 3; an empty one asked for 1 becomes 1.
        if (this.count < amount) {
            this.count = amount;
        }
    }

    /**
     * Script opcode 4 sets the stack size.
     */
    public final void setValue(final int value) {
        // Unlike add and remove, the value is stored as given, with no 0 to 99 bound.
        this.count = value;
    }

    public String toString() {
        final StringBuffer buffer = new StringBuffer();
        // The line is the name, a separator, the fixed price label, the price and a closing mark,
        // then the description and another mark only when the description is non-null.
        buffer.append(this.name + '\uff0c');
        buffer.append("Mua Giá:");
        buffer.append(this.price);
        buffer.append('\u3002');
        if (this.description != null) {
            buffer.append(this.description);
            buffer.append('\u3002');
        }
        return buffer.toString();
    }
}
