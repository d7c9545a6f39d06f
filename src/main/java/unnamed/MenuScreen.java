/*
 * Runs the game's front end as one state machine on the int screen: logo slides (0), a sound
 * prompt (14), a six-entry main menu (2 to 7), the sub-screens those entries open (8 to 12), and
 * screens 13, 16 and 17. update reads the key state and moves screen between these values. paint
 * draws whatever screen now holds, and for the logo sequence it also advances screen itself,
 * handing off to the sound prompt. Help and about text is wrapped into lines once, in the
 * constructor, and help is split into pages whose count is kept in the static pageCount.
 * loadResources must run before any screen that draws the menu backdrop, and release frees those
 * images again before the game or a saved slot is started.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen implements Lifecycle {
    private Image[] logoImages;
    private Image menuImage;
    private Image menuBarImage;
    private Image arrowImage;
    private Resource animation;
    private Engine engine;
    /**
     * Current screen id. It is 0 on construction, so the logo sequence runs first. Values 2 to 7
     * are the main menu entries, and each opens screen + 5 when confirmed.
     */
    public int screen;
    /**
     * Set by update for one frame after a left/up or right/down step in the main menu.
     * paintBackdrop uses these flags to choose which part of the arrow image to show.
     */
    private boolean leftArrowActive;
    private boolean rightArrowActive;
    /**
     * Number of logo images found by loadLogoImages. It is static, so it is shared across
     * instances.
     */
    private static int logoCount = 1;
    /**
     * Counts update calls while screen 17 is showing.
     */
    private int timer = 0;
    /**
     * Save slot highlighted on screen 8, kept in 0..2 by modulo-3 stepping.
     */
    private int selectedIndex;
    private int textColor;
    private int highlightColor;
    private static String[] aboutLines;
    /**
     * Top y of the first about line. Painting screen 11 moves it up by scrollSpeed each frame.
     */
    private int scrollY;
    private int scrollSpeed;
    private static String[] helpLines;
    private static int textX = 25;
    private static int margin = 10;
    /**
     * Help page shown on screen 10, clamped to 0..pageCount-1 and reset to 0 on leaving.
     */
    public int pageIndex;
    /**
     * Computed by buildHelpLines, so it is valid only once a MenuScreen has been constructed.
     */
    public static int pageCount;
    private int frameCounter;
    private int logoIndex;
    /**
     * Each logo stays for 21 paints: frameCounter counts 0 to 19 with the logo held, and the paint
     * that sees 20 advances.
     */
    private static int logoFrameDelay = 20;
    private int animFrame;
    private int particleCount;
    /**
     * Parallel per-particle arrays, all of length particleCount, filled by loadResources and
     * cleared by release.
     */
    private boolean[] particleMirrored;
    private boolean[] particleFlash;
    private int[] particleX;
    private int[] particleY;
    private int[] particleType;
    private int[] particleSize;

    /**
     * Only stores the engine and builds the text; images are not loaded until loadResources.
     * GameData.screenHeight, screenWidth, font and fontHeight must already be set, since the
     * starting scroll position and the line wrapping use them.
     */
    public MenuScreen(Engine engine) {
        this.textColor = -16366485;
        this.highlightColor = -4590;
        // Starts the about text one line above the bottom margin. With a 320-pixel screen, margin
        // 10 and a 16-pixel font, scrollY is 294.
        this.scrollY = GameData.screenHeight - margin - GameData.fontHeight;
        this.scrollSpeed = 4;
        this.engine = engine;
        // Rebuilding the help lines also recomputes the static pageCount, so each new instance
        // resets it for the current screen and font.
        helpLines = buildHelpLines();
        aboutLines = buildAboutLines();
    }

    /**
     * Splits the help text into '|'-separated pieces, wraps each piece to fit between textX on
     * both sides, and flattens the results in order into one array. As a side effect it sets
     * pageCount from how many wrapped lines fit on a page.
     */
    private static String[] buildHelpLines() {
        String text = "H\u01b0\u1edbng d\u1eabn | l\u1ea1i m\u1ec1m ch\u00ednh: \u0111\u1ec3 x\u00e1c \u0111\u1ecbnh/Menu | quy\u1ec1n softkey: tr\u1ea3 v\u1ec1 | ph\u00edm \u0111i\u1ec1u h\u01b0\u1edbng ho\u1eb7c c\u00e1c ph\u00edm s\u1ed12/8/4/6 L\u00ean / xu\u1ed1ng / tr\u00e1i / ph\u1ea3i | ph\u00edm \u0111i\u1ec1u h\u01b0\u1edbng ho\u1eb7c c\u00e1c ph\u00edm s\u1ed1 5: t\u1ea5n c\u00f4ng | 1 ph\u00edm: vi\u1ec7c ph\u00e1t h\u00e0nh c\u00e1c k\u1ef9 n\u0103ng | ph\u00edm s\u1ed1 0: b\u1eadt ho\u1eb7c t\u1eaft thanh s\u1ee9c kh\u1ecfe c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng | d\u00e2n: Xem t\u00ecnh h\u00ecnh.http://wap.example";
        String[] lines = Random.split(text, "|");
        Vector result = new Vector();

        for(int i = 0; i < lines.length; ++i) {
            // The available width is screenWidth less 2 * textX; with a 240-pixel screen that is
            // 190 pixels.
            String[] wrapped = Random.wrap(GameData.font, lines[i], GameData.screenWidth - (textX << 1));

            for(int j = 0; j < wrapped.length; ++j) {
                String line = wrapped[j];
                result.addElement(line);
                System.err.println(line);
            }
        }

        String[] output = new String[result.size()];
        result.copyInto(output);
        // Page height excludes the top and bottom margins and one font line for the heading.
        // paintHelp uses the same formula. Example: height 320, margin 10 and font 16 give (320 -
        // 20 - 16) / 16 = 17 lines.
        int linesPerPage = (GameData.screenHeight - (margin << 1) - GameData.fontHeight) / GameData.fontHeight;
        // Ceiling division: 40 lines at 17 per page gives 2 full pages plus 1 for the remaining 6,
        // so 3, while 34 lines gives exactly 2. No lines gives 0 pages.
        pageCount = output.length / linesPerPage + (output.length % linesPerPage == 0 ? 0 : 1);
        return output;
    }

    /**
     * Same split-and-wrap as buildHelpLines, but without paging, since the about screen scrolls
     * instead.
     */
    private static String[] buildAboutLines() {
        String text = "Phi\u00ean b\u1ea3n: | V1.0 |vi\u00ea\u0323t ho\u0301a by Minh Khoa | wap:http://wap.example | \u0110i\u1ec7n tho\u1ea1i:0100000000 |EMAIL:contact@mail.example| Acme cam k\u1ebft cho s\u1ef1 ph\u00e1t tri\u1ec3n c\u1ee7a tr\u00f2 ch\u01a1i \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng v\u00e0 ch\u1ea5t l\u01b0\u1ee3ng vip";
        String[] lines = Random.split(text, "|");
        Vector result = new Vector();

        for(int i = 0; i < lines.length; ++i) {
            String[] wrapped = Random.wrap(GameData.font, lines[i], GameData.screenWidth - (textX << 1));

            for(int j = 0; j < wrapped.length; ++j) {
                result.addElement(wrapped[j]);
            }
        }

        String[] output = new String[result.size()];
        result.copyInto(output);
        return output;
    }

    /**
     * Loads the backdrop animation and the menu, arrow and menu bar images, then seeds
     * particleCount particles with random positions and flags.
     */
    public final void loadResources() {
        this.animation = new Resource("/ymr", true);
        this.menuImage = Random.loadImage("/menu.png");
        this.arrowImage = Random.loadImage("/jt.png");
        this.menuBarImage = Random.loadImage("/menuban.png");
        Random.loadImage("/firestar_01.png");
        Random.loadImage("/firestar_02.png");
        // 32 particles; each parallel array gets this length.
        this.particleCount = 32;
        this.particleX = new int[this.particleCount];
        this.particleY = new int[this.particleCount];
        this.particleMirrored = new boolean[this.particleCount];
        this.particleType = new int[this.particleCount];
        this.particleSize = new int[this.particleCount];
        this.particleFlash = new boolean[this.particleCount];

        for(int i = 0; i < this.particleX.length; ++i) {
            this.particleX[i] = Random.randomInt() % GameData.screenWidth;
            // Y is offset by screenHeight, so when randomInt is non-negative the particle starts
            // at or below the bottom edge.
            this.particleY[i] = Random.randomInt() % GameData.screenHeight + GameData.screenHeight;
            // Mirrored when rng.nextInt() is even; a negative odd value gives -1, which also fails
            // the test.
            this.particleMirrored[i] = Random.rng.nextInt() % 2 == 0;
            this.particleType[i] = Random.randomInt() % 2;
            this.particleSize[i] = 1 + Random.randomInt() % 2;
            // Flashing only when rng.nextInt() is a multiple of 4.
            this.particleFlash[i] = Random.rng.nextInt() % 4 == 0;
        }

    }

    /**
     * Collects logo0.png, logo1.png and so on, in order, into logoImages, stopping at the first
     * missing file after logo0 or after 99 tries. A missing logo0 does not stop the loop: it only
     * sets screen to 14, and the search goes on to logo1.
     */
    private void loadLogoImages() {
        Vector images = new Vector();

        for(int i = 0; i < 99; ++i) {
            Image img = null;

            try {
                img = Image.createImage("/logo" + i + ".png");
            } catch (IOException e) {
                // a missing logo file leaves img null
            }

            if (img == null) {
                if (i != 0) {
                    break;
                }

                this.screen = 14;
            } else {
                images.addElement(img);
            }
        }

        // logoCount can be 0 here, for example when neither logo0 nor logo1 exists. In that case
        // paint is already on screen 14 and never indexes the empty array.
        logoCount = images.size();
        this.logoImages = new Image[logoCount];
        images.copyInto(this.logoImages);
        // The Vector is emptied so that only logoImages keeps the images.
        images.removeAllElements();
    }

    /**
     * Handles one frame of input for the current screen, changing screen, menu state or sound.
     * Each screen checks keys in a fixed priority; in the main menu, left or up wins over right or
     * down, which wins over fire.
     */
    public final void update() {
        switch(this.screen) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // Both arrow flags are cleared first, so they stay set only for the frame that
                // made a step.
                this.leftArrowActive = false;
                this.rightArrowActive = false;
                // Left or up steps left and right or down steps right, wrapping within 2..7.
                if (!GameData.isLeftKey() && !GameData.isUpKey()) {
                    if (!GameData.isRightKey() && !GameData.isDownKey()) {
                        // Fire confirms. Entry 2 frees the menu and starts the game, and entries 3
                        // to 7 open screen + 5.
                        if (GameData.isFireKey()) {
                            switch(this.screen) {
                                case 2:
                                    // Menu images are released before the game animation is reset
                                    // and started and GameStatus.state is set to 2.
                                    this.release();
                                    this.engine.animation.reset();
                                    this.engine.animation.start();
                                    GameStatus.state = 2;
                                    break;
                                case 3:
                                    this.screen = 8;
                                    break;
                                case 4:
                                    this.screen = 9;
                                    break;
                                case 5:
                                    this.screen = 10;
                                    break;
                                case 6:
                                    this.screen = 11;
                                    break;
                                case 7:
                                    this.screen = 12;
                                    break;
                                default:
                                    break;
                            }
                        }

                        break;
                    }

                    this.rightArrowActive = true;
                    // Example: moving right from 7 gives 8, which wraps to 2.
                    ++this.screen;
                    if (this.screen > 7) {
                        this.screen = 2;
                    }

                    break;
                }

                this.leftArrowActive = true;
                // Example: moving left from 2 gives 1, which wraps to 7.
                --this.screen;
                if (this.screen < 2) {
                    this.screen = 7;
                }

                break;
            case 8:
                if (!GameData.isLeftKey() && !GameData.isUpKey()) {
                    if (!GameData.isRightKey() && !GameData.isDownKey()) {
                        if (!GameData.isFireKey() && !GameData.isSelectKey()) {
                            if (GameData.isRightSoftKey()) {
                                this.screen = 3;
                            }

                            break;
                        }

                        // Confirming a slot that holds a save releases the menu and loads that
                        // slot; an empty slot shows screen 17 instead.
                        if (GameData.slotExists[this.selectedIndex]) {
                            this.release();
                            ScriptCommands.loadGame(this.engine, this.selectedIndex);
                            break;
                        }

                        this.screen = 17;
                        break;
                    }

                    // Down or right moves to the next slot, and slot 2 wraps to 0.
                    this.selectedIndex = (this.selectedIndex + 1) % 3;
                    break;
                }

                // Adding 2 mod 3 steps back one slot without going negative: 0 becomes 2, and 1
                // becomes 0.
                this.selectedIndex = (this.selectedIndex + 2) % 3;
                break;
            case 9:
                // Only fire or select toggles sound; the right soft key returns to menu entry 4.
                if (!GameData.isFireKey() && !GameData.isSelectKey()) {
                    if (GameData.isRightSoftKey()) {
                        this.screen = 4;
                    }

                    break;
                }

                // The assignment flips soundEnabled first, and sound then follows the new value.
                // Case 9 paints this same flag as sound on or off.
                if (GameData.soundEnabled = !GameData.soundEnabled) {
                    this.engine.enableSound();
                    break;
                }

                this.engine.disableSound();
                break;
            case 10:
                // Up or left pages back and down or right pages forward, each clamped to the valid
                // range, so extra presses at either end do nothing.
                if (!GameData.isUpKey() && !GameData.isLeftKey()) {
                    if (!GameData.isDownKey() && !GameData.isRightKey()) {
                        if (GameData.isFireKey() || GameData.isSelectKey() || GameData.isRightSoftKey()) {
                            // pageIndex is reset so that help reopens on its first page.
                            this.pageIndex = 0;
                            this.screen = 5;
                            break;
                        }

                        break;
                    }

                    if (this.pageIndex < pageCount - 1) {
                        ++this.pageIndex;
                    }

                    break;
                }

                if (this.pageIndex > 0) {
                    --this.pageIndex;
                }

                break;
            case 11:
                // Leaving the about screen resets the scroll to its starting position. The speed
                // set here is 2, where the constructor set 4.
                if (GameData.isRightSoftKey()) {
                    this.screen = 6;
                    this.scrollY = GameData.screenHeight - margin - GameData.fontHeight;
                    this.scrollSpeed = 2;
                    break;
                }

                break;
            case 12:
                // Select quits through the engine; the right soft key goes back to menu entry 7.
                if (GameData.isSelectKey()) {
                    Engine.instance.quit();
                    break;
                }

                if (GameData.isRightSoftKey()) {
                    this.screen = 7;
                    break;
                }

                break;
            case 13:
                // Select goes back to the main menu and the right soft key quits; screen 16 below
                // behaves the same way.
                if (GameData.isSelectKey()) {
                    this.screen = 2;
                    break;
                }

                if (GameData.isRightSoftKey()) {
                    Engine.instance.quit();
                    break;
                }

                break;
            case 14:
                // Fire or select turns sound on and the right soft key turns it off. Either way
                // the main menu follows, and any other key leaves the prompt waiting.
                if (!GameData.isFireKey() && !GameData.isSelectKey()) {
                    if (GameData.isRightSoftKey()) {
                        this.engine.disableSound();
                        this.screen = 2;
                        break;
                    }

                    break;
                }

                this.engine.enableSound();
                this.screen = 2;
                break;
            case 15:
            default:
                break;
            case 16:
                if (GameData.isSelectKey()) {
                    this.screen = 2;
                    break;
                }

                if (GameData.isRightSoftKey()) {
                    Engine.instance.quit();
                    break;
                }
                break;
            case 17:
                // After 21 updates on screen 17, timer is reset and the slot list returns.
                ++this.timer;
                if (this.timer > 20) {
                    this.screen = 8;
                    this.timer = 0;
                }
        }

        // Reached after every case, including screens that handle no input.
        Engine.clearInput();
    }

    /**
     * Draws the current screen. Screens 0 and 11 also change state while painting: the logo
     * sequence advances screen to 14, and the about text moves its scroll position, so the paint
     * rate sets their speed. Screens 1 and 15 draw nothing.
     */
    public final void paint(Graphics g) {
        switch(this.screen) {
            case 0:
                if (this.logoImages == null) {
                    // Logo images are loaded lazily on the first paint of screen 0.
                    this.loadLogoImages();
                }
                // a missing logo0 has switched to the sound prompt
                if (this.screen != 0) {
                    return;
                }

                g.setColor(16777215);
                g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
                // Anchor 3 is HCENTER | VCENTER, so the logo is centred on the screen.
                g.drawImage(this.logoImages[this.logoIndex], GameData.screenWidth >> 1, GameData.screenHeight >> 1, 3);
                if (this.frameCounter < logoFrameDelay) {
                    ++this.frameCounter;
                    return;
                }

                this.frameCounter = 0;
                if (this.logoIndex < logoCount - 1) {
                    // Each logo is dropped once shown, since it is never drawn again.
                    this.logoImages[this.logoIndex] = null;
                    ++this.logoIndex;
                    return;
                }

                // After the last logo the array is dropped and the sound prompt follows.
                this.logoImages = null;
                this.screen = 14;
                return;
            case 1:
            case 15:
            default:
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // Main menu entries draw only the backdrop, whose strip shows the entry for the
                // current screen.
                this.paintBackdrop(g);
                return;
            case 8:
                this.paintBackdrop(g);
                // Top of a box six font lines tall, centred vertically. With height 320 and a
                // 16-pixel font, y = (320 - 96) >> 1 = 112.
                int y = GameData.screenHeight - GameData.fontHeight * 6 >> 1;
                int boxTop = y;
                short boxPadding = 10;
                // The box is as wide as the title string plus 10 pixels and is centred
                // horizontally.
                int boxWidth = GameData.font.stringWidth("Cho dù để đọc các kho lưu trữ?") + boxPadding;
                int boxLeft = GameData.screenWidth - boxWidth >> 1;
                int height = GameData.fontHeight * 6;
                Painter.drawPanel(g, Painter.frameCorner, Painter.frameEdge, boxLeft, y, boxWidth, height, 3740945);
                g.setColor(this.textColor);
                // The title sits half a line below the box top, and each slot name one line lower,
                // in slotNames order; the one at selectedIndex uses highlightColor.
                y += GameData.fontHeight >> 1;
                g.drawString("Cho dù để đọc các kho lưu trữ?", GameData.screenWidth >> 1, y, 17);

                for(int slot = 0; slot < GameData.slotNames.length; ++slot) {
                    y += GameData.fontHeight;
                    if (slot == this.selectedIndex) {
                        g.setColor(this.highlightColor);
                    } else {
                        g.setColor(this.textColor);
                    }

                    g.drawString(GameData.slotNames[slot], GameData.screenWidth >> 1, y, 17);
                }

                g.setColor(this.textColor);
                // Anchors 36 (LEFT | BOTTOM) and 40 (RIGHT | BOTTOM) put the two softkey labels at
                // the box's lower corners, half a line above its bottom edge.
                g.drawString("Là", boxLeft + 10, boxTop + height - (GameData.fontHeight >> 1), 36);
                g.drawString("Không có", boxLeft + boxWidth - 10, boxTop + height - (GameData.fontHeight >> 1), 40);
                return;
            case 9:
                this.paintBackdrop(g);
                y = GameData.screenHeight - GameData.fontHeight * 6 >> 1;
                boxTop = y;
                // This box spans the middle half of the screen.
                int x = GameData.screenWidth >> 2;
                int width = GameData.screenWidth >> 1;
                height = GameData.fontHeight * 6;
                String headerText = "B\u1ea5m s\u1ed1 5 \u0111\u1ec3 chuy\u1ec3n \u0111\u1ed5i";
                Painter.drawPanel(g, Painter.frameCorner, Painter.frameEdge, x, y, width, height, 3740945);
                y += GameData.fontHeight << 1;
                g.setColor(this.textColor);
                // x here is width, which equals screenWidth / 2, so anchor 17 (HCENTER | TOP)
                // centres the text.
                g.drawString(GameData.soundEnabled ? "Âm thanh Mở" : "\u00c2m thanh t\u0103\u0301t", width, y, 17);
                g.setColor(this.textColor);
                g.drawString(headerText, GameData.screenWidth >> 1, boxTop + height - (GameData.fontHeight >> 1), 33);
                return;
            case 10:
                this.paintHelp(g);
                return;
            case 11:
                Painter.drawPanel(g, Painter.frameCorner, Painter.frameEdge, 0, 0, GameData.screenWidth, GameData.screenHeight, 3740945);
                // Scrolls up scrollSpeed pixels per paint; once the last line has passed above the
                // top, the text restarts at the bottom. Example: 10 lines at 16 pixels wrap when
                // scrollY drops below -160.
                this.scrollY -= this.scrollSpeed;
                if (this.scrollY < -GameData.fontHeight * aboutLines.length) {
                    this.scrollY = GameData.screenHeight;
                }

                g.setColor(-16649993);
                g.drawString("Giới", GameData.screenWidth >> 1, margin, 17);
                g.drawString("Quay lại", GameData.screenWidth - 5, GameData.screenHeight - 5, 40);
                // Clipping below the heading hides lines as they scroll up past it; the
                // full-screen clip is restored afterwards.
                g.setClip(0, margin + GameData.fontHeight, GameData.screenWidth, GameData.screenHeight);
                y = this.scrollY;

                for(int line = 0; line < aboutLines.length; ++line) {
                    // Only lines wholly above the bottom line slot are drawn. Once y passes that
                    // slot, the remaining lines are lower still, so the loop stops.
                    if (y > 0 && y < GameData.screenHeight - GameData.fontHeight) {
                        g.drawString(aboutLines[line], textX, y, 20);
                    } else if (y > GameData.screenHeight - GameData.fontHeight) {
                        break;
                    }

                    y += GameData.fontHeight;
                }

                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                return;
            case 12:
                this.paintBackdrop(g);
                // Same centred box and softkey labels as screen 8, with one question line two
                // lines below the top.
                y = GameData.screenHeight - GameData.fontHeight * 6 >> 1;
                boxTop = y;
                boxPadding = 10;
                boxWidth = GameData.font.stringWidth("Cho dù để đọc các kho lưu trữ?") + boxPadding;
                boxLeft = GameData.screenWidth - boxWidth >> 1;
                height = GameData.fontHeight * 6;
                Painter.drawPanel(g, Painter.frameCorner, Painter.frameEdge, boxLeft, y, boxWidth, height, 3740945);
                g.setColor(this.textColor);
                y += GameData.fontHeight << 1;
                g.drawString("Có phải trong trò chơi?", GameData.screenWidth >> 1, y, 17);
                g.setColor(this.textColor);
                g.drawString("Là", boxLeft + 10, boxTop + height - (GameData.fontHeight >> 1), 36);
                g.drawString("Không có", boxLeft + boxWidth - 10, boxTop + height - (GameData.fontHeight >> 1), 40);
                return;
            case 13:
                g.setColor(-16777216);
                g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
                g.setColor(-1);
                // Anchor 33 is HCENTER | BOTTOM, which puts the message's bottom edge at the
                // screen centre.
                Painter.drawText(g, "Trò chơi trên!", GameData.screenWidth >> 1, GameData.screenHeight >> 1, 33);
                Painter.drawText(g, "Quay lại menu", 0, GameData.screenHeight, 36);
                Painter.drawText(g, "Trong số các trò chơi", GameData.screenWidth, GameData.screenHeight, 40);
                return;
            case 14:
                g.setColor(-16777216);
                g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
                g.setColor(-1);
                String text = "M\u01a1\u0309 \u00e2m thanh?";
                int textY = GameData.screenHeight >> 1;
                // This local textX shadows the static field of the same name.
                int textX = GameData.screenWidth >> 1;
                // Anchor 65 is HCENTER | BASELINE.
                g.drawString(text, textX, textY, 65);
                g.drawString("Là", 0, GameData.screenHeight, 36);
                g.drawString("Không có", GameData.screenWidth, GameData.screenHeight, 40);
                return;
            case 16:
                g.setColor(-16777216);
                g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
                g.setColor(-1);
                // Only the two softkey labels are drawn over the black fill.
                Painter.drawText(g, "Quay lại menu", 0, GameData.screenHeight, 36);
                Painter.drawText(g, "Trong số các trò chơi", GameData.screenWidth, GameData.screenHeight, 40);
                break;
            case 17:
                this.paintBackdrop(g);
                y = GameData.screenHeight - GameData.fontHeight * 6 >> 1;
                boxPadding = 10;
                boxWidth = GameData.font.stringWidth("Cho dù để đọc các kho lưu trữ?") + boxPadding;
                boxLeft = GameData.screenWidth - boxWidth >> 1;
                height = GameData.fontHeight * 6;
                Painter.drawPanel(g, Painter.frameCorner, Painter.frameEdge, boxLeft, y, boxWidth, height, 3740945);
                g.setColor(this.textColor);
                // Screen 17 shows its message inside the same box for the 21 updates counted in
                // update.
                g.drawString("Bạn đăng nhập có sản phẩm nào", boxLeft + 10, y + height - GameData.fontHeight - 10, 36);
        }

    }

    /**
     * Draws page pageIndex of helpLines below a heading, with a back label and a page counter such
     * as 2/3 at the bottom.
     */
    public final void paintHelp(Graphics g) {
        Painter.drawPanel(g, Painter.frameCorner, Painter.frameEdge, 0, 0, GameData.screenWidth, GameData.screenHeight, 3740945);
        g.setFont(GameData.font);
        g.setColor(-16649993);
        g.drawString("Trợ giúp", GameData.screenWidth >> 1, margin, 17);
        g.drawString("Quay lại", GameData.screenWidth - 5, GameData.screenHeight - 5, 40);
        // Must match the formula in buildHelpLines, or pageCount would disagree with the pages
        // drawn here.
        int linesPerPage = (GameData.screenHeight - (margin << 1) - GameData.fontHeight) / GameData.fontHeight;

        for(int i = this.pageIndex * linesPerPage; i < helpLines.length && i < (this.pageIndex + 1) * linesPerPage; ++i) {
            // The first line on each page sits one font line below the margin, leaving room for
            // the heading.
            g.drawString(helpLines[i], textX, margin + (i - this.pageIndex * linesPerPage + 1) * GameData.fontHeight, 20);
        }

        Painter.drawLabel(g, this.pageIndex + 1 + "/" + pageCount, GameData.screenWidth >> 1, GameData.screenHeight - 13, 0, 1, 2);
    }

    /**
     * Draws the menu backdrop: the animation centred on screen, then the menu bar, the two arrows
     * and the strip of menuImage for the current entry. The Graphics origin is moved up 38 pixels
     * while the bar items are drawn and moved back at the end. The caller's clip is saved and put
     * back. Needs loadResources to have run, and release not to have run since.
     */
    private void paintBackdrop(Graphics g) {
        this.animation.setAction(0, -1);
        this.animation.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        g.translate(0, -38);
        // menuImage is read as six equal-height strips stacked vertically, one per entry.
        int frameHeight = this.menuImage.getHeight() / 6;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(GameData.screenWidth - 100 >> 1, GameData.screenHeight - 30, 100, 30);
        // animFrame cycles through 0 to 23.
        this.animFrame = (this.animFrame + 1) % 24;
        // Bar items are drawn 38 pixels higher on screen than their y values, because of the
        // translate.
        int arrowY = GameData.screenHeight - 5;
        g.setClip(10, GameData.screenHeight - 7, this.menuBarImage.getWidth(), this.menuBarImage.getHeight());
        g.drawImage(this.menuBarImage, 10, GameData.screenHeight - 7, 20);
        // Each arrow is drawn through a 24 by 29 window just outside the 100-pixel strip area. The
        // left image sits at its window only when leftArrowActive, and otherwise 24 pixels further
        // left. The mirrored right image moves 24 pixels left only when rightArrowActive. So a
        // different 24-pixel column of arrowImage shows in the active side's window.
        if (this.leftArrowActive) {
            g.setClip((GameData.viewWidth - 100) / 2 - 24, arrowY, 24, 29);
            g.drawImage(this.arrowImage, (GameData.viewWidth - 100) / 2 - 24, arrowY, 0);
            g.setClip((GameData.viewWidth + 100) / 2, arrowY, 24, 29);
            g.drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), Sprite.TRANS_MIRROR, (GameData.viewWidth + 100) / 2, arrowY, 0);
        } else if (this.rightArrowActive) {
            g.setClip((GameData.viewWidth - 100) / 2 - 24, arrowY, 24, 29);
            g.drawImage(this.arrowImage, (GameData.viewWidth - 100) / 2 - 48, arrowY, 0);
            g.setClip((GameData.viewWidth + 100) / 2, arrowY, 24, 29);
            g.drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), Sprite.TRANS_MIRROR, (GameData.viewWidth + 100) / 2 - 24, arrowY, 0);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        } else {
            g.setClip((GameData.viewWidth - 100) / 2 - 24, arrowY, 24, 29);
            g.drawImage(this.arrowImage, (GameData.viewWidth - 100) / 2 - 48, arrowY, 0);
            g.setClip((GameData.viewWidth + 100) / 2, arrowY, 24, 29);
            g.drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), Sprite.TRANS_MIRROR, (GameData.viewWidth + 100) / 2, arrowY, 0);
        }

        // vertical offset of the current entry inside the stacked menu image
        int stripOffset = 0;
        switch(this.screen) {
            case 2:
                stripOffset = 0;
                break;
            case 3:
            case 8:
                stripOffset = frameHeight;
                break;
            case 4:
            case 9:
                stripOffset = frameHeight << 1;
                break;
            case 5:
            case 10:
                stripOffset = frameHeight * 3;
                break;
            case 6:
            case 11:
                stripOffset = frameHeight << 2;
                break;
            case 7:
            case 12:
                stripOffset = frameHeight * 5;
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
        // The clip is one frame tall and the image is raised by stripOffset, so only the current
        // entry's strip shows.
        g.setClip((GameData.screenWidth - 100) / 2, GameData.screenHeight - 2, 100, this.menuImage.getHeight() / 6);
        g.drawImage(this.menuImage, (GameData.screenWidth - 100) / 2, GameData.screenHeight - 2 - stripOffset, 20);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        // Undoes the earlier translate so that later drawing uses the normal origin.
        g.translate(0, 38);
    }

    /**
     * Drops menuImage, disposes the animation and drops the particle arrays. The null check skips
     * dispose on a repeat call. Afterwards, backdrop screens cannot be painted until loadResources
     * runs again.
     */
    public final void release() {
        this.menuImage = null;
        if (this.animation != null) {
            this.animation.dispose();
            this.animation = null;
        }

        this.particleMirrored = null;
        this.particleX = null;
        this.particleY = null;
        this.particleType = null;
        this.particleSize = null;
        this.particleFlash = null;
    }
}
