/*
 * Stateless drawing helpers on a given Graphics: bordered panels, image regions, text in the game
 * font and boxed labels. Each sets its own colour and font, so the caller's Graphics is left with
 * the last ones used.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers shared by the screens.
 */
public final class Painter {
    /** Colour of a panel's outer border. */
    public static int frameCorner = 0xD8B070;
    /** Colour of a panel's inner border line. */
    public static int frameEdge = 0x804830;

    /**
     * Fills the panel with fill and draws its two border lines.
     */
    public static void drawPanel(final Graphics g, final int corner, final int edge, final int x, final int y,
            final int w, final int h, final int fill) {
        g.setColor(fill);
        g.fillRect(x, y, w, h);
        g.setColor(corner);
        // drawRect covers w + 1 pixels, so w - 1 fits the box: a 100-wide panel at 0 has its outer
        // line on columns 0 to 99 and its inner one on 2 to 97.
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(edge);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
    }

    /**
     * Draws the w x h region at (srcX, srcY) of image with its top-left corner at (x, y).
     */
    public static void drawRegion(final Graphics g, final Image image, final int x, final int y, final int srcX,
            final int srcY, final int w, final int h) {
        // Transform 0 draws the region neither rotated nor mirrored.
        g.drawRegion(image, srcX, srcY, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawText(final Graphics g, final String text, final int x, final int y, final int anchor) {
        g.setFont(GameData.font);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws text centred at x, from y down, in color on a white box with pad pixels around it and a
     * border of the given width.
     */
    public static void drawLabel(final Graphics g, final String text, final int x, final int y, final int color,
            final int border, final int pad) {
        final Font font = GameData.font;
        final int w = font.stringWidth(text) + (pad << 1);
        final int h = font.getHeight() + (pad << 1);
        g.setColor(color);
        // The border is a larger filled box under the white one. With a text width of 40, pad 2
        // and border 1 at x 100, the outer box starts at 77 and is 46 wide, and the white box
        // starts at 78 and is 44 wide.
        g.fillRect(x - (w >> 1) - border, y - pad - border, w + (border << 1), h + (border << 1));
        g.setColor(0xFFFFFF);
        g.fillRect(x - (w >> 1), y - pad, w, h);
        g.setColor(color);
        g.setFont(font);
        g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }
}
