/*
 * Adds the hp cap, the attack energy, the progress and the equipment to the player; applySkill
 * spends a quick-slot item on the player and on every monster in view.
 */
package unnamed;

/**
 * The player's meters. hp is the life (its cap, maxHp, is stat 1); energy fills by one a tick up
 * to the same cap and each attack costs ATTACK_COST of it; progress grows by the exp of each
 * monster beaten.
 */
public final class PlayerData extends PlayerObject {
    public static final int ATTACK_COST = 10;
    public int maxHp;
    public int energy;
    public int progress;
    public Equipment equipment;

    /**
     * The full value of a stat: 1 is the hp cap.
     */
    public final int getMax(final int index) {
        return index == 1 ? this.maxHp : this.getStat(index);
    }

    /**
     * Uses one unit of a quick-slot item: every monster in sight loses its damage and the player
     * gains its heal, up to the cap.
     */
    public final void applySkill(final WeaponTemplate item) {
        // An empty stack does nothing; otherwise one unit is removed before any effect.
        if (item.getCount() <= 0) {
            return;
        }
        item.remove(1);
        // Healing stops at the cap: hp 90, a cap of 100 and a heal of 25 give 100. Damaged
        // monsters may drop below 0 here, and Screen.update removes them.
        this.hp = Math.min(this.maxHp, this.hp + item.heal);
        final Screen world = Engine.instance.game;
        for (int i = 0; i < world.display.actors.size(); ++i) {
            final GameObject o = (GameObject) world.display.actors.elementAt(i);
            if (o instanceof Actor && world.display.isInView(o)) {
                o.hp -= item.damage;
            }
        }
    }
}
