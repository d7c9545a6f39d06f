/*
 * Builds a monster from an ActorTemplate and decides when it may shoot. findSlot requires the
 * monster to be active and a living target to lie within rangeLimit, measured by getDistance.
 * Subclasses supply fire.
 */
package unnamed;

/**
 * A monster. It stands where it was put and, while active, fires at its target (the player) once
 * every shotCycle ticks when the target is within rangeLimit.
 */
public abstract class Actor extends GameObject {
    public ActorTemplate template;
    public GameObject target;
    public boolean active;
    public int power;
    public int rangeLimit;
    public int shotCounter;
    public int shotCycle;
    public int state;

    /**
     * The stage is the one the monster lives on; its stats come from the template alone.
     */
    public Actor(final GameObject target, final ActorTemplate template, final StageData stage) {
        this.target = target;
        this.template = template;
        // The body name becomes a root resource path, so a body of "bat" loads "/bat".
        this.sprite = new Resource("/" + template.body);
        this.hp = template.stats[1];
        // Speed and shotCycle are kept at 1 or more even when the template holds 0 or a negative
        // value.
        this.speed = Math.max(1, template.stats[5]);
        this.rangeLimit = template.stats[6];
        this.active = template.active;
        this.value = template.visible;
        this.shotCycle = Math.max(1, template.shotCycle);
        this.power = template.power;
        this.height = template.height;
    }

    /**
     * Distance in pixels along both axes.
     */
    public final int getDistance(final GameObject other) {
        // For example, (10, 0) and (13, 4) are 3 + 4 = 7 apart, and rangeLimit is compared against
        // this sum.
        return Math.abs(other.x - this.x) + Math.abs(other.y - this.y);
    }

    /**
     * 0 when the target can be shot at now, -1 when it is gone, beaten or out of range.
     */
    public final int findSlot(final GameObject other) {
        return this.active && other != null && other.hp > 0 && this.getDistance(other) <= this.rangeLimit ? 0 : -1;
    }

    public final int getStat(final int index) {
        // Indexes follow the order of ConstantTable.statKeys, and an index outside the array
        // throws.
        return this.template.stats[index];
    }

    /**
     * State s shows action s of the sprite.
     */
    public final void setState(final int s) {
        this.state = s;
        this.setAnimation(s);
    }

    public abstract void fire(Display2 screen);
}
