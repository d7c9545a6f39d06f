/*
 * Plain geometry for one sprite piece, read by Drawable.draw: the source rectangle (srcX, srcY, w,
 * h) and its offset (x, y) from the anchor.
 */
package unnamed;

/**
 * One piece of a sprite: a w x h region cut at (srcX, srcY) from the image, placed at (x, y) from
 * the sprite's anchor.
 */
public final class Frame {
    public int x;
    public int y;
    public int w;
    public int h;
    public int srcX;
    public int srcY;

    public Frame(final int x, final int y, final int w, final int h, final int srcX, final int srcY) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.srcX = srcX;
        this.srcY = srcY;
    }
}
