/*
 * Moves a shot along a straight line, one step per update, and applies its hit once, on arrival.
 * Screen calls update each tick and drops the shot when isOver turns true.
 */
package unnamed;

/**
 * A shot flying from where it was fired to a point in steps ticks. When it arrives it hits what
 * stands there: the player for side 2, a monster otherwise, for damage plus power.
 */
public final class Projectile extends GameObject {
    private int fromX;
    private int fromY;
    private int toX;
    private int toY;
    private int steps;
    private int step;
    private int damage;
    private int power;
    private int side;

    public Projectile(final int x, final int y, final int toX, final int toY, final int steps, final int damage,
            final int power, final int side, final Resource sprite, final int frame) {
        this.x = this.fromX = x;
        this.y = this.fromY = y;
        this.toX = toX;
        this.toY = toY;
        this.steps = steps;
        this.damage = damage;
        this.power = power;
        this.side = side;
        // the sprite already shows the direction frame
        this.sprite = sprite;
    }

    public final boolean isOver() {
        return this.step >= this.steps;
    }

    public final void update(final Screen world) {
        ++this.step;
        // Multiplying before dividing lands the last step exactly on the target: from 0 to 30 in 4
        // steps gives 7, 15, 22 and 30.
        this.x = this.fromX + (this.toX - this.fromX) * this.step / this.steps;
        this.y = this.fromY + (this.toY - this.fromY) * this.step / this.steps;
        // Only the arrival step tests for a hit.
        if (this.step < this.steps) {
            return;
        }
        for (int i = 0; i < world.display.actors.size(); ++i) {
            final GameObject o = (GameObject) world.display.actors.elementAt(i);
            final boolean wanted = this.side == 2 ? o == GameData.player : o instanceof Actor;
            // hit when the point lies within the object's 16-pixel-wide body
            if (wanted && o.hp > 0 && Math.abs(o.x - this.toX) <= 8 && this.toY <= o.y && this.toY >= o.y - o.height) {
                o.hp -= this.damage + this.power;
                // Only the first match in list order is hit.
                return;
            }
        }
    }
}
