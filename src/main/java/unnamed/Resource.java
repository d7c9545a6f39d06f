/*
 * Loads a sprite sheet and its action tables once, then plays one action at a time. setAction
 * picks the action and the loop count, setLoop narrows the repeating steps, and each draw both
 * shows the current step and advances the clock, so an action moves on only while it is being
 * drawn. isFinished reports the end.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * An animation read from a resource file (layout in the README): sprites cut from one image, and
 * actions that show sprites one after another. Each draw shows the current step and advances the
 * clock; an action plays a number of times (-1 for ever) and is then finished. A missing file gives
 * an empty resource that draws nothing and is finished at once.
 */
public final class Resource {
    private Drawable[] sprites;
    private byte[][] steps;
    private byte[][] ticks;
    /**
     * Index into steps of the playing action, or -1 after reset.
     */
    private int action;
    /**
     * The loop count as asked for, kept to spot a repeated request; loops holds the count still
     * left.
     */
    private int requested;
    private int loops;
    /**
     * Draws spent so far on the current step.
     */
    private int tick;
    private int loopStart;
    private int loopEnd;
    public int frame;

    public Resource(final String path) {
        this(path, false);
    }

    /**
     * A looping resource starts playing its first action for ever.
     */
    public Resource(final String path, final boolean looping) {
        // Empty defaults keep draw and setAction working when the file cannot be read.
        this.sprites = new Drawable[0];
        this.steps = new byte[0][];
        try {
            final DataInputStream dis = Random.openStream(path);
            final String imagePath = dis.readUTF();
            final javax.microedition.lcdui.Image image = imagePath.length() == 0 ? null : Random.loadImage(imagePath);
            this.sprites = new Drawable[dis.readByte()];
            for (int i = 0; i < this.sprites.length; ++i) {
                // Each sprite is a list of frames of six shorts; each action step read below pairs
                // a sprite index with the number of draws it lasts.
                final Frame[] frames = new Frame[dis.readByte()];
                for (int k = 0; k < frames.length; ++k) {
                    frames[k] = new Frame(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(),
                            dis.readShort(), dis.readShort());
                }
                this.sprites[i] = new Drawable(image, frames);
            }
            this.steps = new byte[dis.readByte()][];
            this.ticks = new byte[this.steps.length][];
            for (int i = 0; i < this.steps.length; ++i) {
                this.steps[i] = new byte[dis.readByte()];
                this.ticks[i] = new byte[this.steps[i].length];
                for (int k = 0; k < this.steps[i].length; ++k) {
                    this.steps[i][k] = dis.readByte();
                    this.ticks[i][k] = dis.readByte();
                }
            }
            dis.close();
        }
        catch (IOException ex) {
            // a missing or short file leaves what was read so far
        }
        // -1 keeps the request below from matching the shortcut in setAction, so the clock is
        // always reset.
        this.action = -1;
        this.setAction(0, looping ? -1 : 1);
    }

    /**
     * Plays action a loops times (-1 for ever, 0 stops it). Asking again for the action that is
     * playing, with the same count, lets it go on.
     */
    public final void setAction(final int a, final int loops) {
        if (a == this.action && loops == this.requested) {
            return;
        }
        this.action = a;
        this.requested = loops;
        // A missing or empty action gets no loops, so it is finished at once.
        this.loops = a < this.steps.length && this.steps[a] != null && this.steps[a].length > 0 ? loops : 0;
        this.frame = 0;
        this.tick = 0;
        this.loopStart = 0;
        // By default the whole action repeats: with 4 steps, loopEnd is 3.
        this.loopEnd = this.loops == 0 ? 0 : this.steps[a].length - 1;
    }

    /**
     * After the first pass, only the steps from start to end repeat.
     */
    public final void setLoop(final int start, final int end) {
        // Ignored when nothing is playing or the range falls outside the action.
        if (this.loops != 0 && start <= end && end < this.steps[this.action].length) {
            this.loopStart = start;
            this.loopEnd = end;
        }
    }

    public final boolean isFinished() {
        return this.loops == 0;
    }

    /**
     * Forgets the action, so the next one asked for starts from its first step.
     */
    public final void reset() {
        this.action = -1;
    }

    public final void start() {
        // Because of the repeat shortcut, start does not restart action 0 if it is already playing
        // once; call reset first to restart it.
        this.setAction(0, 1);
    }

    public final Drawable getSprite(final int index) {
        return this.sprites[index];
    }

    public final void draw(final Graphics g, final int x, final int y) {
        if (this.action < 0 || this.action >= this.steps.length || this.steps[this.action] == null
                || this.steps[this.action].length == 0) {
            return;
        }
        // frame can be set from outside, so a value past the end wraps to the first step.
        if (this.frame >= this.steps[this.action].length) {
            this.frame = 0;
        }
        final int sprite = this.steps[this.action][this.frame];
        if (sprite < this.sprites.length) {
            this.sprites[sprite].draw(g, x, y);
        }
        // Example: 3 steps of 2 ticks each, played once, show each step for two draws. After the
        // sixth draw loops reaches 0 and frame stays on the last step. A count of -1 is never
        // decremented.
        if (this.loops != 0 && ++this.tick >= this.ticks[this.action][this.frame]) {
            this.tick = 0;
            if (++this.frame > this.loopEnd) {
                if (this.loops > 0) {
                    --this.loops;
                }
                this.frame = this.loops == 0 ? this.loopEnd : this.loopStart;
            }
        }
    }

    public final void dispose() {
        // Only the sprites are dropped: draw still runs the step clock but finds no sprite at any
        // index from 0 up.
        this.sprites = new Drawable[0];
    }
}
