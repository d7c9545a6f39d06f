/*
 * Loads one equipment record from a binary stream and turns it into a one-line description for the
 * shop. readFrom must run before toString, because toString reads the stats, price and name that
 * readFrom and the Item base fill in. Parts of the text are joined with a full-width comma, and
 * the price and description each end with an ideographic full stop.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Equipment extends Item implements ConstantTable
{
	public int kind;
	/**
	 * Sized to the stat key table, with one int per key; readFrom fills it in that key order.
	 */
	public int[] stats = new int[ConstantTable.statKeys.length];
	/** The defence it gives when worn: stats[11]. */
	public int defense;

    static {
        String[] kindLabels = { "Vũ khí", "Quần áo", "Đ\u00e2\u0300u", "Giày dép", "4", "5", "6", "7" };
    }

    public Equipment(final int index) {
		super(index);
		// Type 1 decides which GameData store ShopScreen updates when this item is bought or sold.
		this.type = 1;
    }

	@Override
    public final void readFrom(final DataInputStream stream) throws IOException {
		super.readFrom(stream);
        this.kind = stream.readByte();
        // This byte is read and dropped so that the price int after it stays aligned.
        stream.readByte();
		this.price = stream.readInt();
        int i = 0;
        while (i < this.stats.length) {
			this.stats[i] = stream.readInt();
			++i;
        }
		// The stat table needs at least 12 keys, or this read throws
		// ArrayIndexOutOfBoundsException.
		this.defense = this.stats[11];
    }

    @Override
    public final String toString() {
        final StringBuffer buffer = new StringBuffer();
        if (!this.name.equals("")) {
            buffer.append(this.name + '\uff0c');
        }
        if (this.stats[0] != 0) {
            buffer.append("Yêu cầu Level:");
            buffer.append(this.stats[0]);
            buffer.append('\uff0c');
        }
        // Only one stat tied to the kind is shown: kind 0 shows stats[4], 1 shows stats[11], 2
        // shows stats[1], and 3 shows stats[9] with a per-mille sign. Other kinds, and zero
        // values, add nothing.
        switch (this.kind) {
        case 0: {
            if (this.stats[4] != 0) {
                buffer.append("Tấn công:");
                buffer.append(this.stats[4]);
                buffer.append('\uff0c');
                break;
            }
            break;
        }
        case 1: {
            if (this.stats[11] != 0) {
                buffer.append("Phòng thu\u0309:");
                buffer.append(this.stats[11]);
                buffer.append('\uff0c');
                break;
            }
            break;
        }
        case 2: {
            if (this.stats[1] != 0) {
                buffer.append("Giơ\u0301i ha\u0323n HP\uff1a");
                buffer.append(this.stats[1]);
                buffer.append('\uff0c');
                break;
            }
            break;
        }
        case 3: {
            if (this.stats[9] != 0) {
                buffer.append("Đô\u0323 Hot\uff1a");
                buffer.append(this.stats[9]);
                buffer.append("\u2030\uff0c");
                break;
            }
            break;
        }
        }
		if (this.price != 0) {
            buffer.append("Mua Giá:");
			buffer.append(this.price);
            buffer.append('\u3002');
		}
        if (this.description != null) {
            buffer.append(this.description);
            buffer.append('\u3002');
        }
        return buffer.toString();
    }

}
