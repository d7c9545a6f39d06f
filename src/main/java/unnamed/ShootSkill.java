/*
 * An actor that shoots sprite projectiles at its target. fire aims from 30 pixels below the top of
 * the actor's height toward the target's mid-height. It picks one of sixteen direction frames from
 * the slope and launches a Projectile only on the first call of each shotCycle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShootSkill extends Actor
{
    private int angleScale;
    private int speedDivisor;
	private int[] angleThresholds;

    public ShootSkill(final GameObject attacker, ActorTemplate template, StageData scene) {
        super(attacker, template, scene);
		this.angleScale = 4096;
		this.speedDivisor = 1;
		this.angleThresholds = new int[] { -20591, -6130, -2736, -814, 814, 2736, 6130, 20591 };
        this.setState(0);
        this.rangeLimit = 240;
    }
    
    public final String getActionName() {
        return "Thay đổi nó";
    }
    
    public final void drawAt(Graphics g, int camX, int camY) {
        this.sprite.draw(g, this.x - camX, this.y - camY);
    }
    
    public final void fire(Display2 screen) {
        this.sprite.setAction(0, -1);
        int distance = this.getDistance(this.target);
        // Targets closer than 32 pixels are ignored, and the shot counter does not move.
        if (distance < 32) {
            return;
        }
        int slot = this.findSlot(this.target);
        if (slot != -1) {
            if (this.shotCounter == 0) {
                // There is one projectile step per 16 pixels, with at least one; a distance of 40
                // gives 2 steps.
                int steps = distance / 16;
                if (steps == 0) {
                    steps = 1;
                }
                Resource effectSprite = new Resource("/" + this.template.spritePath);
                int index = this.angleIndex(this.target.x - this.x, this.target.y - this.target.height / 2 - (this.y - this.height + 30)) / this.speedDivisor;
                effectSprite.setAction(index + 1, -1);
                Engine.instance.game.projectiles.add(new Projectile(this.x, this.y - this.height + 30, this.target.x, this.target.y - this.target.height / 2, steps, Random.randomBetween(this.getStat(3), this.getStat(4)), this.power, 2, effectSprite, index + 1), true);
            }
            // The counter moves on every call that finds a slot, so with shotCycle 3 shots leave
            // on calls 1, 4 and 7.
            this.shotCounter = (this.shotCounter + 1) % this.shotCycle;
        }
    }
    
    // Maps the slope dy/dx to a direction frame; left-facing shots use the upper eight
    private int angleIndex(int dx, int dy) {
        // The slope is dy times 4096 over dx, with a dx of 0 treated as 1. dx 100 and dy 10 give
        // 409, which passes the first four thresholds and stops at 814, giving index 4. With dx
        // -100 the slope is -409, which gives 4 + 8 = 12.
        int slope = dy * this.angleScale / ((dx == 0) ? 1 : dx);
		int i = 0;
        while (i < this.angleThresholds.length) {
            if (slope >= this.angleThresholds[i]) {
				++i;
            }
            else {
                int index = i;
                if (dx < 0) {
                    index += 8;
                }
                return index;
            }
        }
        // A slope at or above every threshold ends the loop here and yields 0, whatever the sign
        // of dx.
        return 0;
    }
}
