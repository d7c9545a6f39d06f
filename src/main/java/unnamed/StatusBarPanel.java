/*
 * Draws and drives a heads-up bar with three gauges, two quick-use item slots bound to the star
 * and pound keys, a row of level icons and two soft-key labels. load must run before drawStatus or
 * update, because it creates the icon resources and loads the ShopScreen images they use; unload
 * releases them. update counts the icons from progress, refills an emptied slot with the best
 * owned template, and applies a slot's template when its key is pressed. Every element is shifted
 * left by offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatusBarPanel implements Lifecycle {
    private Engine owner;
    private Resource topIcon;
    private Resource bottomIcon;
    private int pendingCount;
    private int offset;
    private boolean leftEnabled;
    private boolean rightEnabled;
    private int leftIndex;
    private int rightIndex;

    public StatusBarPanel(Engine owner) {
        // offset is twice the character width; a width of 6 gives 12, so the gauges start at x =
        // 58.
        this.offset = GameData.charWidth << 1;
        this.owner = owner;
    }

    public final void drawStatus(Graphics g) {
        // The clip width scales energy to 120 px, and the full 120 px fill then shows only that
        // part: energy 30 of a maximum of 60 gives 60 px.
        g.setClip(70 - this.offset, 294, GameData.player.energy * 120 / GameData.player.getMax(1), 8);
        g.setColor(255, 0, 0);
        g.fillRect(70 - this.offset, 294, 120, 8);
        // Restores a full-screen clip, using viewWidth as the width, so the outline is not cut.
        g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
        g.setColor(0, 0, 0);
        g.drawRect(70 - this.offset, 294, 120, 8);
        // Shows progress within the current hundred: progress 250 gives 50, which is 60 px.
        g.setClip(70 - this.offset, 302, GameData.player.progress % 100 * 120 / 100, 8);
        g.setColor(0, 255, 0);
        g.fillRect(70 - this.offset, 303, 120, 8);
        g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
        g.setColor(0, 0, 0);
        g.drawRect(70 - this.offset, 303, 120, 8);
        // The icon sheet holds 21 equal-width frames side by side, and a template's iconIndex
        // selects the frame.
        int iconWidth = ShopScreen.iconsImage.getWidth() / 21;
        int iconHeight = ShopScreen.iconsImage.getHeight();
        int iconX = 0;
        int srcX = 0;
        if (this.leftEnabled) {
            iconX = 190 - this.offset;
            srcX = GameData.weaponTemplates[this.leftIndex].iconIndex * iconWidth;
            Painter.drawRegion(g, ShopScreen.iconsImage, iconX, 300, srcX, 0, iconWidth, iconHeight);
            ShopScreen.drawNumber(g, GameData.weaponTemplates[this.leftIndex].getCount(), iconX + 18 - 2, 316, 1);
        }
        if (this.rightEnabled) {
            iconX = 212 - this.offset;
            srcX = GameData.weaponTemplates[this.rightIndex].iconIndex * iconWidth;
            Painter.drawRegion(g, ShopScreen.iconsImage, iconX, 300, srcX, 0, iconWidth, iconHeight);
            ShopScreen.drawNumber(g, GameData.weaponTemplates[this.rightIndex].getCount(), iconX + 18 - 2, 316, 1);
        }

        // Draws pendingCount icons 18 px apart, using the count from the last update.
        for (int i = 0; i < this.pendingCount; ++i) {
            int x = 100 - this.offset;
            this.topIcon.draw(g, x + i * 18, 272);
        }
        if (this.pendingCount > 0) {
            int x = 80 - this.offset;
            this.bottomIcon.draw(g, x, 278);
        }

        // Equipment defense is subtracted from both hp and maxHp: hp 80, maxHp 100 and defense 20
        // give 60 / 80 * 120 = 90 px.
        int hpValue = GameData.player.hp - (GameData.player.equipment == null ? 0 : GameData.player.equipment.defense);
        g.setClip(70 - this.offset, 310, hpValue * 120 / (GameData.player.maxHp - (GameData.player.equipment == null ? 0 : GameData.player.equipment.defense)), 8);
        g.setColor(0, 0, 255);
        g.fillRect(70 - this.offset, 310, 120, 8);
        g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
        g.setColor(0, 0, 0);
        g.drawRect(70 - this.offset, 310, 120, 8);
        // Frames for the two item slots, labelled with their keys above.
        g.drawRect(190 - this.offset, 298, 18, 18);
        g.drawRect(212 - this.offset, 298, 18, 18);
        g.drawString("*", 190 - this.offset, 283, 0);
        g.drawString("#", 212 - this.offset, 283, 0);
        g.drawString("Menu", 3, GameData.viewHeight - GameData.fontHeight, 0);
        // Right soft-key label, placed assuming it is two characters wide.
        g.drawString("\u5546\u57ce", GameData.viewWidth - 3 - (GameData.charWidth << 1), GameData.viewHeight - GameData.fontHeight, 0);
    }

    public final void update() {
        // Keeps the icons' animation playing, using the count from the previous update, before it is
        // recomputed below.
        if (this.pendingCount > 0) {
            this.topIcon.setAction(0, -1);
            this.bottomIcon.setAction(0, -1);
        }
        // One icon per full hundred of progress: 250 gives 2.
        int level = GameData.player.progress / 100;
        this.pendingCount = level;
        // A slot whose template count reaches 0 is disabled and can be refilled below in the same
        // update.
        if (GameData.weaponTemplates[this.leftIndex].getCount() <= 0) {
            this.leftEnabled = false;
        }

        if (GameData.weaponTemplates[this.rightIndex].getCount() <= 0) {
            this.rightEnabled = false;
        }

        // Pick the owned template with the highest attack level for the left slot.
        if (!this.leftEnabled) {
            int best = 0;
            int bestId = 0;

            for (int i = 0; i < GameData.weaponTemplates.length; ++i) {
                // The strict comparison keeps the earliest template on a tie. Level 0 is never
                // chosen, so the slot stays disabled when nothing qualifies. The chosen id is
                // later used as an index into weaponTemplates.
                if (GameData.weaponTemplates[i].getCount() > 0 && best < GameData.weaponTemplates[i].attackLevel) {
                    best = GameData.weaponTemplates[i].attackLevel;
                    bestId = GameData.weaponTemplates[i].id;
                }
            }

            if (best > 0) {
                this.leftEnabled = true;
                this.leftIndex = bestId;
            }
        }

        // Pick the owned template with the highest defense level for the right slot.
        if (!this.rightEnabled) {
            int best = 0;
            int bestId = 0;

            for (int i = 0; i < GameData.weaponTemplates.length; ++i) {
                // Same selection as the left slot, using defenseLevel.
                if (GameData.weaponTemplates[i].getCount() > 0 && best < GameData.weaponTemplates[i].defenseLevel) {
                    best = GameData.weaponTemplates[i].defenseLevel;
                    bestId = GameData.weaponTemplates[i].id;
                }
            }

            if (best > 0) {
                this.rightEnabled = true;
                this.rightIndex = bestId;
            }
        }

        // The star key uses the left slot. The pound key uses the right slot, and only when star is
        // not pressed.
        if (GameData.isStarKey()) {
            if (this.leftEnabled) {
                GameData.player.applySkill(GameData.weaponTemplates[this.leftIndex]);
                Engine.closeMenu();
            }
        } else if (GameData.isPoundKey() && this.rightEnabled) {
            GameData.player.applySkill(GameData.weaponTemplates[this.rightIndex]);
            Engine.closeMenu();
        }

    }

    public final void load() {
        // Both icon resources are created here, and update and drawStatus use them without null
        // checks.
        this.topIcon = new Resource("/U_Icon03");
        this.bottomIcon = new Resource("/U_Icon04");
        ShopScreen.loadImages();
    }

    public final void unload() {
        // The fields are nulled after dispose, so unload must not run again before another load.
        this.topIcon.dispose();
        this.topIcon = null;
        this.bottomIcon.dispose();
        this.bottomIcon = null;
        ShopScreen.releaseImages();
    }
}
