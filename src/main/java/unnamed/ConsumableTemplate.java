/*
 * An Item built with 2 fixed as Item's second constructor argument.
 */
package unnamed;

public final class ConsumableTemplate extends Item {
    public ConsumableTemplate(final int index, final String name, final String description, final int price) {
        super(index, 2, name, description, price);
    }
}
