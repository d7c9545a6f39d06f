/*
 * A GameObject whose own update replaces the distance-based movement. Once the delay runs out,
 * each tick adds (vx, vy) and counts age, and isOver decides when the effect has ended.
 */
package unnamed;

/**
 * An animation played in the world (script opcode 57): it waits delay ticks, then moves by (vx,
 * vy) a tick while its action plays loops times, and ends after duration ticks or, with duration 0,
 * when the action has played. A screen effect is placed on the screen, not on the map; a held one
 * stays on its last step. The ninth int is read and not kept.
 */
public final class Effect extends GameObject {
    private int vx;
    private int vy;
    private int duration;
    private int delay;
    private int age;
    public boolean screen;
    private boolean held;

    public Effect(final int x, final int y, final int vx, final int vy, final int action, final int loops,
            final int duration, final int delay, final int unused, final boolean screen, final boolean held,
            final Resource sprite, final int frame) {
        this.x = x;
        this.y = y;
        this.vx = vx;
        this.vy = vy;
        this.duration = duration;
        this.delay = delay;
        this.screen = screen;
        this.held = held;
        this.sprite = sprite;
        // A loop count of 0 is treated as 1, so the action plays at least once.
        sprite.setAction(action, loops == 0 ? 1 : loops);
        sprite.frame = frame;
    }

    public final boolean isWaiting() {
        return this.delay > 0;
    }

    public final void update(final Screen world) {
        // While waiting the effect neither moves nor ages, so duration counts only the ticks after
        // the delay: delay 3 with duration 5 ends on the eighth update.
        if (this.delay > 0) {
            --this.delay;
            return;
        }
        ++this.age;
        this.x += this.vx;
        this.y += this.vy;
    }

    public final boolean isOver() {
        return !this.held && (this.duration > 0 ? this.age >= this.duration : this.sprite.isFinished());
    }
}
