/*
 * Draws and drives the tab bar of the in-game menu. open loads the backdrop on first use, update
 * moves the selected tab or closes the menu on key input, paint draws the header panel, the
 * backdrop and the captions, and release frees the backdrop.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The in-game menu: a row of the MenuTabs.tabNames captions, over the backdrop that src names
 * ("" for none). Left and right choose a tab; the right soft key closes it.
 */
public final class Menu {
    private String src;
    private Resource backdrop;
    private boolean open;
    public int tab;

    public Menu(final String src, final int tab) {
        this.src = src;
        this.tab = tab;
    }

    public final void open() {
        // The backdrop loads once, on the first open with a non-empty src, and stays loaded across
        // close until release.
        if (this.backdrop == null && this.src.length() > 0) {
            this.backdrop = new Resource("/" + this.src);
        }
        this.open = true;
    }

    public final void close() {
        this.open = false;
    }

    public final void release() {
        if (this.backdrop != null) {
            this.backdrop.dispose();
            this.backdrop = null;
        }
    }

    public final boolean isOpen() {
        return this.open;
    }

    public final void update() {
        final int count = MenuTabs.tabNames.length;
        if (GameData.isLeftKey()) {
            // Adding count - 1 instead of subtracting one keeps the remainder non-negative, so
            // with 4 tabs, tab 0 wraps to 3.
            this.tab = (this.tab + count - 1) % count;
        }
        else if (GameData.isRightKey()) {
            this.tab = (this.tab + 1) % count;
        }
        else if (GameData.isRightSoftKey()) {
            this.close();
        }
    }

    public final void paint(final Graphics g) {
        // The header holds two caption rows: two font heights plus 8 pixels.
        final int h = (GameData.fontHeight << 1) + 8;
        Painter.drawPanel(g, Painter.frameCorner, Painter.frameEdge, 0, 0, GameData.screenWidth, h, 3740945);
        if (this.backdrop != null) {
            this.backdrop.draw(g, GameData.screenWidth >> 1, h >> 1);
        }
        g.setFont(GameData.font);
        final int w = GameData.screenWidth / MenuTabs.tabNames.length;
        for (int i = 0; i < MenuTabs.tabNames.length; ++i) {
            g.setColor(i == this.tab ? 0xFFD040 : 0xC0C0C0);
            // Each caption is centred in an equal slice of the width; odd indexes sit one font
            // height lower, so neighbouring captions alternate between the two rows.
            g.drawString(MenuTabs.tabNames[i], i * w + (w >> 1), 4 + (i & 1) * GameData.fontHeight,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }
}
