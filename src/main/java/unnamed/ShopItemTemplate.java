/*
 * Type 3 is the shop table's index in ScriptCommands.itemTables. Of the extra constructor values,
 * only the icon is kept beyond what Item stores.
 */
package unnamed;

public final class ShopItemTemplate extends Item {
    /**
     * The last int of the record is read and not kept.
     */
    public ShopItemTemplate(final int index, final String name, final String description, final int price,
            final int iconIndex, final int unused) {
        super(index, 3, name, description, price);
        this.iconIndex = iconIndex;
    }
}
