/*
 * The base of every world object: it keeps a position, a pending move and a Resource sprite.
 * Callers set a destination with moveTo, each update covers part of the distance, and drawAt
 * paints the sprite relative to the camera. Subclasses such as Effect replace update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An object in the world at (x, y), its feet. dx and dy are the distance it still has to go, at
 * most speed pixels a tick on each axis. layer 0 is drawn under the middle layer objects, 1 among
 * them and 2 over the upper ones.
 */
public class GameObject extends Flag {
    public int id;
    public int x;
    public int y;
    public int dx;
    public int dy;
    public int speed;
    public int layer;
    public boolean layerSet;
    public int height;
    public int hp;
    public int direction;
    public Resource sprite;

    public GameObject() {
        this.id = -1;
        this.speed = 2;
        this.layer = 1;
        this.height = 16;
        this.value = true;
    }

    public boolean isMoving() {
        return this.dx != 0 || this.dy != 0;
    }

    public final void moveTo(final int x, final int y) {
        // Stores the remaining distance, not the destination, so calling it again mid-move starts
        // over from the current position.
        this.dx = x - this.x;
        this.dy = y - this.y;
    }

    /**
     * Faces 0 down, 1 left, 2 right or 3 up, showing the action of that number.
     */
    public final void setDirection(final int direction) {
        this.direction = direction;
        this.setAnimation(direction);
    }

    public final void setAnimation(final int action) {
        if (this.sprite != null) {
            this.sprite.setAction(action, -1);
        }
    }

    /**
     * Covers up to speed pixels of the distance still to go.
     */
    public void update(final Screen world) {
        // Each axis moves on its own, so a diagonal move covers both axes at once: dx 5 at speed 2
        // moves 2, 2, then 1, and stops with dx at 0.
        final int stepX = Math.min(Math.abs(this.dx), this.speed);
        final int stepY = Math.min(Math.abs(this.dy), this.speed);
        this.x += this.dx < 0 ? -stepX : stepX;
        this.dx += this.dx < 0 ? stepX : -stepX;
        this.y += this.dy < 0 ? -stepY : stepY;
        this.dy += this.dy < 0 ? stepY : -stepY;
    }

    public void drawAt(final Graphics g, final int camX, final int camY) {
        if (this.sprite != null) {
            // The sprite is drawn at the feet's screen position, which is the world position minus
            // the camera.
            this.sprite.draw(g, this.x - camX, this.y - camY);
        }
    }
}
