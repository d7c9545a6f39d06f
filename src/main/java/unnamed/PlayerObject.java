/*
 * Holds the player's mp and a stats array sized to ConstantTable.statKeys, with accessors.
 */
package unnamed;

/**
 * The player in the world. Its stats are those of the stage it is on.
 */
public class PlayerObject extends GameObject {
    public int mp;
    public int[] stats = new int[ConstantTable.statKeys.length];

    public final int getStat(final int index) {
        return this.stats[index];
    }

    /**
     * Shows step f of the current action.
     */
    public final void setFrame(final int f) {
        // Does nothing before a sprite is set.
        if (this.sprite != null) {
            this.sprite.frame = f;
        }
    }
}
