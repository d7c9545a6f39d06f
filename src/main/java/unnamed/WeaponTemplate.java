/*
 * Item type 0, index 0 of ScriptCommands.itemTables. The id goes to Item as its index and is also
 * kept in its own field. Levels, damage and heal are stored as given, with no range check.
 */
package unnamed;

/**
 * A usable item of type 0 for the HUD's quick slots. attackLevel and defenseLevel choose the slot;
 * using one hits every monster in sight for damage and heals heal hp.
 */
public final class WeaponTemplate extends Item {
    public int id;
    public int attackLevel;
    public int defenseLevel;
    public int damage;
    public int heal;

    public WeaponTemplate(final int id, final String name, final String description, final int price,
            final int iconIndex, final int attackLevel, final int defenseLevel, final int damage, final int heal) {
        super(id, 0, name, description, price);
        this.id = id;
        this.iconIndex = iconIndex;
        this.attackLevel = attackLevel;
        this.defenseLevel = defenseLevel;
        this.damage = damage;
        this.heal = heal;
    }
}
