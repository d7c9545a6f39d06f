/*
 * A plain value holder set once by its constructor; nothing in it checks type, index or amount.
 */
package unnamed;

/**
 * One reward of a RewardBundle: amount units of entry index of the table that type names.
 */
public final class EffectTemplate {
    public int type;
    public int index;
    public int amount;

    public EffectTemplate(final int type, final int index, final int amount) {
        this.type = type;
        this.index = index;
        this.amount = amount;
    }
}
