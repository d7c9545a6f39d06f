/*
 * Plain data that an Actor copies when it is built. stats is sized to ConstantTable.statKeys, and
 * Actor reads index 1 as hp, 5 as speed and 6 as range.
 */
package unnamed;

/**
 * What an Actor is made from: its body sprite, its projectile sprite, one int per
 * ConstantTable.statKeys entry, and how it fights.
 */
public class ActorTemplate {
    public String body;
    public String spritePath;
    public int[] stats = new int[ConstantTable.statKeys.length];
    public boolean active;
    public boolean visible;
    public int shotCycle;
    public int power;
    public int height;
    public int exp;
}
