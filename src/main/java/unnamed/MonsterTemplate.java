/*
 * Turns one monster record into the template fields that actors use, packing the numeric stats
 * into the inherited stats array.
 */
package unnamed;

/**
 * A monster record of the monster file. Id, name and description are read and not kept.
 */
public final class MonsterTemplate extends ActorTemplate {
    public MonsterTemplate(final int id, final int level, final String name, final String body, final int hp,
            final int mp, final int minAttack, final int attack, final int speed, final int range,
            final boolean active, final boolean visible, final int shotCycle, final int power, final int height,
            final int exp, final int dodge, final int accuracy, final int hot, final int resist, final int defense,
            final String spritePath, final String description) {
        this.body = body;
        this.spritePath = spritePath;
        // The order fixes the stat indexes: 0 level, 1 hp, 2 mp, 3 minimum attack, 4 attack, 5
        // speed, 6 range, then dodge, accuracy, hot, resist and defense. Only the first twelve
        // slots of stats are written.
        final int[] values = { level, hp, mp, minAttack, attack, speed, range, dodge, accuracy, hot, resist, defense };
        System.arraycopy(values, 0, this.stats, 0, values.length);
        this.active = active;
        this.visible = visible;
        this.shotCycle = shotCycle;
        this.power = power;
        this.height = height;
        this.exp = exp;
    }
}
