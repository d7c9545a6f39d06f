/*
 * Paints a sprite by cutting each Frame's region from one shared Image and placing it relative to
 * the given anchor. Frames are drawn in array order, so later frames cover earlier ones.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite of a Resource: its frames, drawn in order around an anchor.
 */
public final class Drawable {
    private Image image;
    private Frame[] frames;

    public Drawable(final Image image, final Frame[] frames) {
        this.image = image;
        this.frames = frames;
    }

    public final Frame[] getFrames() {
        return this.frames;
    }

    public final void draw(final Graphics g, final int x, final int y) {
        // With no image the sprite paints nothing, while getFrames still returns its frames.
        if (this.image == null) {
            return;
        }
        for (int i = 0; i < this.frames.length; ++i) {
            final Frame f = this.frames[i];
            Painter.drawRegion(g, this.image, x + f.x, y + f.y, f.srcX, f.srcY, f.w, f.h);
        }
    }
}
