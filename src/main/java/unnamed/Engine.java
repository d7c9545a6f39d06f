/*
 * Drives the game each tick, with update and paint dispatching on screenCode. In the world,
 * updateWorld gives the one-shot key in GameData.keyCode to the first open layer: a choice, a
 * dialog, the menu, a held message or a soft key; otherwise the key moves or attacks. It then
 * advances the status bar, the Screen, the scripts, the event queue and the view, and checks for
 * defeat. Screens change through openScreen, which unloads the shop's assets when leaving it.
 * resetGame rebuilds all shared GameData state.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The scene that the GameCanvas runs. It owns the screens and the world and runs the one that is
 * open: screenCode -1 the world, 1 the MenuScreen, 5 the ShopScreen, 9 the PurchaseMenu (1000 is
 * the GameCanvas's pause overlay). A key pressed is handed to the next update in GameData.keyCode,
 * and clearInput at the end of that update clears it, so one press acts once.
 */
public final class Engine implements Scene {
    public static Engine instance;
    /** Characters of script text shown per tick; 0 shows it all at once. */
    public static int textSpeed = 2;
    public static byte soundVolume = 100;
    /** Space between a script text box and the screen's edge. */
    public static int margin = 8;
    /** Ticks since the current script text appeared. */
    public static int textDelay;
    /** 0 puts the dialog portrait on the left, 1 on the right. */
    public static int dialogType;
    public static Resource dialogImage;
    public int screenCode;
    /** The world is drawn inside the view, which widens each tick toward the target (the screen). */
    public int viewX;
    public int viewY;
    public int viewW;
    public int viewH;
    /**
     * Where the view rectangle is heading; step moves each of its values 8 pixels a tick toward
     * this.
     */
    public int targetX;
    public int targetY;
    public int targetW;
    public int targetH;
    public Screen game;
    public Screen currentScreen;
    public MenuScreen ui;
    public ShopScreen shopScreen;
    public PurchaseMenu purchaseMenu;
    public StatusBarPanel statusBar;
    public ScriptRunner runner;
    public Menu menu;
    public Resource messageBox;
    /** The opening that plays before a new game. */
    public Resource animation;
    public boolean soundOn;
    /** -1 shows the world; 0 to 255 cover it in that grey (0 black, 255 white). */
    private int state;
    /**
     * When false the player cannot attack or walk, but choices, dialogs and menus still take keys.
     */
    private boolean controlEnabled;
    /**
     * The last key pressed, waiting to become GameData.keyCode at the start of the next update; a
     * second press before then replaces it.
     */
    private int pendingKey;
    /**
     * The key held for walking, kept across ticks until that same key is released.
     */
    private int heldKey;
    /**
     * Zero-based index of the highlighted option; it is answered as index + 1 and reset to 0 after
     * answering.
     */
    private int choice;
    /**
     * Set once a defeat has opened the revive offer, and cleared whenever the player's hp is above
     * 0.
     */
    private boolean reviveOffered;

    public Engine() {
        Engine.instance = this;
        this.viewW = this.targetW = GameData.viewWidth;
        this.viewH = this.targetH = GameData.viewHeight;
        this.state = -1;
        this.controlEnabled = true;
        this.ui = new MenuScreen(this);
        // The menu's images are loaded up front because screenCode starts at 1.
        this.ui.loadResources();
        this.screenCode = 1;
        this.shopScreen = new ShopScreen(this);
        this.purchaseMenu = new PurchaseMenu(this);
        this.statusBar = new StatusBarPanel(this);
        this.runner = new ScriptRunner(this);
        this.menu = new Menu("", 0);
        this.animation = new Resource("/ymr");
        PurchaseMenu.loadRecord();
    }

    public final void keyPressed(final int keyCode) {
        this.pendingKey = keyCode;
        this.heldKey = keyCode;
    }

    public final void keyReleased(final int keyCode) {
        // Releasing a key other than the one held keeps the walk going: press up, press right,
        // release up, and right still walks.
        if (this.heldKey == keyCode) {
            this.heldKey = 0;
        }
    }

    public final void update() {
        // Code 1000 is the pause overlay: nothing advances, and a pending key waits until the
        // overlay closes.
        if (this.screenCode == 1000) {
            return;
        }
        if (this.pendingKey != 0) {
            GameData.keyCode = this.pendingKey;
            this.pendingKey = 0;
        }
        switch (this.screenCode) {
            case 1:
                this.ui.update();
                if (GameStatus.state == 2) {
                    // the menu has let go of its images: the opening plays in the world's place
                    this.screenCode = -1;
                }
                break;
            case 5:
                this.shopScreen.update();
                break;
            case 9:
                this.purchaseMenu.update();
                break;
            default:
                this.updateWorld();
        }
    }

    private void updateWorld() {
        // During the opening, input is thrown away, and the first update after the animation
        // finishes starts a new game.
        if (GameStatus.state == 2) {
            if (this.animation.isFinished()) {
                this.newGame();
            }
            clearInput();
            return;
        }
        final PlayerData player = GameData.player;
        // The branches are tried in order and only the first that applies takes the key, so an
        // open choice or dialog blocks the menu, the soft keys and movement.
        if (GameData.choicesShown) {
            // a script's choice: up and down pick an option, fire answers with its number
            if (GameData.isUpKey() && this.choice > 0) {
                --this.choice;
            }
            else if (GameData.isDownKey() && this.choice < GameData.options.length - 1) {
                ++this.choice;
            }
            else if (GameData.isFireKey()) {
                GameData.chosenOption = this.choice + 1;
                GameData.choicesShown = false;
                this.choice = 0;
            }
        }
        else if (GameData.dialogShown || GameData.messageShown) {
            if (GameData.isFireKey()) {
                GameData.dialogShown = false;
                GameData.messageShown = false;
            }
        }
        else if (this.menu.isOpen()) {
            this.menu.update();
        }
        else if (GameData.events.size() > 0 && GameData.events.elementAt(0) instanceof Message2
                && ((Message2) GameData.events.elementAt(0)).held && GameData.isFireKey()) {
            GameData.events.removeElementAt(0);
        }
        else if (GameData.isLeftSoftKey()) {
            this.menu.open();
        }
        else if (GameData.isRightSoftKey()) {
            // Opens the purchase chooser and returns at once, so the world does not advance on
            // this tick.
            this.openScreen(9, 7);
            clearInput();
            return;
        }
        else if (this.controlEnabled) {
            if (GameData.isFireKey()) {
                this.game.attack();
            }
            // Walking reads heldKey, not the one-shot keyCode, so the player keeps moving while
            // the key is down. Each negative code shares a case with the number key of the same
            // direction, and the last argument is the facing (3 up, 0 down, 1 left, 2 right).
            switch (this.heldKey) {
                case -1:
                case Canvas.KEY_NUM2:
                    this.game.walk(0, -1, 3);
                    break;
                case -2:
                case Canvas.KEY_NUM8:
                    this.game.walk(0, 1, 0);
                    break;
                case -3:
                case Canvas.KEY_NUM4:
                    this.game.walk(-1, 0, 1);
                    break;
                case -4:
                case Canvas.KEY_NUM6:
                    this.game.walk(1, 0, 2);
                    break;
            }
        }
        // Runs even when a choice, dialog or menu took the key, so the world and the scripts keep
        // going behind them.
        this.statusBar.update();
        this.game.update();
        this.runner.runAll();
        // Only the front event counts down; the rest wait until it is removed, so events show one
        // after another.
        if (GameData.events.size() > 0) {
            final Message m = (Message) GameData.events.elementAt(0);
            if (!(m instanceof Message2 && ((Message2) m).held) && --m.ticks <= 0) {
                GameData.events.removeElementAt(0);
            }
        }
        if (ScriptCommands.titleTicks > 0) {
            --ScriptCommands.titleTicks;
        }
        this.viewX = step(this.viewX, this.targetX);
        this.viewY = step(this.viewY, this.targetY);
        this.viewW = step(this.viewW, this.targetW);
        this.viewH = step(this.viewH, this.targetH);
        // Defeat is handled only if the world is still the open screen after this tick's updates,
        // any of which may have opened another screen.
        if (player.hp > 0) {
            this.reviveOffered = false;
        }
        else if (this.screenCode == -1) {
            // the first defeat offers a revive; a defeat with the offer turned down ends the game
            if (!this.reviveOffered) {
                this.reviveOffered = true;
                // Opens PurchaseMenu state 4, and openScreen also opens its purchase dialog
                // because 4 is below 7.
                this.openScreen(9, 4);
            }
            else {
                // Screen 13 is set before the MenuScreen opens, so the menu comes up on that
                // screen.
                this.ui.screen = 13;
                this.openScreen(1, -1);
            }
        }
        clearInput();
    }

    private static int step(final int value, final int target) {
        // Moves 8 pixels toward the target without passing it: going from 0 toward 20 gives 8, 16,
        // then 20, and a value already at the target stays.
        return value < target ? Math.min(target, value + 8) : Math.max(target, value - 8);
    }

    /**
     * Starts a game from nothing: money, variables, items, quests and scripts as at the start, a
     * new player and a new world, with the HUD and the world shown.
     */
    public final void resetGame() {
        // GameStatus.state 3 marks a running game; state 2 is the opening, which updateWorld and
        // paintWorld treat specially.
        GameStatus.state = 3;
        GameData.money = 5000;
        GameData.cache.clear();
        ScriptRunner.scripts.removeAllElements();
        // Scripts are cleared and the defaults registered again, so no script from an earlier game
        // survives.
        ScriptRunner.clearCache();
        ScriptRunner.registerDefaults();
        GameData.events.removeAllElements();
        GameData.messageQueue.removeAllElements();
        GameData.dialogShown = GameData.messageShown = GameData.choicesShown = GameData.statusShown = false;
        GameData.scrollDistanceX = GameData.scrollDistanceY = 0;
        final Item[][] tables = ScriptCommands.itemTables();
        for (int t = 0; t < tables.length; ++t) {
            for (int i = 0; i < tables[t].length; ++i) {
                tables[t][i].setValue(0);
            }
        }
        for (int i = 0; i < GameData.jobTemplates.length; ++i) {
            GameData.jobTemplates[i].status = 0;
            GameData.jobTemplates[i].tracker.reset();
        }
        final PlayerData player = new PlayerData();
        player.id = 0;
        player.sprite = new Resource("/hero");
        GameData.player = player;
        // The status bar loads its resources only for the first game; later resets reuse them.
        if (this.game == null) {
            this.statusBar.load();
        }
        this.game = this.currentScreen = new Screen();
        this.state = -1;
        this.controlEnabled = true;
        this.reviveOffered = false;
        this.menu.close();
        this.screenCode = -1;
    }

    /**
     * Stage 0 with full hp and energy.
     */
    private void newGame() {
        this.resetGame();
        this.game.setMapIndex(0);
        GameData.player.hp = GameData.player.energy = GameData.player.maxHp;
    }

    public final void paint(final Graphics g) {
        switch (this.screenCode) {
            case 1:
                this.ui.paint(g);
                break;
            case 5:
                this.shopScreen.paint(g);
                break;
            case 9:
                // With no game yet, the purchase menu is drawn alone; otherwise the world shows
                // behind it.
                if (this.game != null) {
                    this.paintWorld(g);
                }
                this.purchaseMenu.paint(g);
                break;
            default:
                this.paintWorld(g);
        }
    }

    private void paintWorld(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        // While the opening plays, it is drawn centred in place of the world, the HUD and the
        // text.
        if (GameStatus.state == 2) {
            this.animation.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            return;
        }
        // Clipping to the view rectangle hides the world outside it, so the world is revealed
        // gradually as step widens the view toward its target.
        g.setClip(this.viewX, this.viewY, this.viewW, this.viewH);
        if (this.state == -1) {
            this.game.paint(g);
        }
        else {
            g.setColor(this.state & 0xFF, this.state & 0xFF, this.state & 0xFF);
            g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        }
        // The clip goes back to the full view before the HUD, menu and text, so they are not cut
        // by the world's view.
        g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
        this.statusBar.drawStatus(g);
        if (this.menu.isOpen()) {
            this.menu.paint(g);
        }
        this.paintText(g);
        if (GameData.events.size() > 0) {
            final String text = ((Message) GameData.events.elementAt(0)).text;
            // The banner is as wide as the text plus a margin on each side, and centred: text 100
            // pixels wide with margin 8 gives w 116, at x 62 on a 240-pixel screen.
            final int w = GameData.font.stringWidth(text) + (margin << 1);
            Painter.drawPanel(g, Painter.frameCorner, Painter.frameEdge, (GameData.screenWidth - w) >> 1, margin, w,
                    GameData.fontHeight + margin, 3740945);
            g.setColor(ScriptCommands.colors[0]);
            g.drawString(text, GameData.screenWidth >> 1, margin + (margin >> 1), Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Script text: the dialog, message box, status or choice that holds the script, revealed
     * textSpeed characters a tick, and the title of opcode 27.
     */
    private void paintText(final Graphics g) {
        g.setFont(GameData.font);
        if (ScriptCommands.titleTicks > 0) {
            g.setColor(ScriptCommands.colors[1]);
            g.drawString(ScriptCommands.title, ScriptCommands.titleX, ScriptCommands.titleY, Graphics.TOP | Graphics.LEFT);
        }
        // The title above is drawn even with no box open; everything below needs one of the four
        // script boxes to be shown.
        if (!GameData.dialogShown && !GameData.messageShown && !GameData.statusShown && !GameData.choicesShown) {
            return;
        }
        final String[] lines = ScriptCommands.lines;
        final String[] options = GameData.choicesShown ? GameData.options : new String[0];
        // Status adds two rows, the title line before the text and the status line after the
        // options: 3 lines, 2 options and status give 7 rows.
        final int rows = lines.length + options.length + (GameData.statusShown ? 2 : 0);
        final int h = rows * GameData.fontHeight + (margin << 1);
        final int x = margin;
        final int w = GameData.screenWidth - (margin << 1);
        // 'D' puts the box's bottom 52 pixels above the screen's bottom, 'T' puts the box at the
        // top margin, and anything else centres it vertically.
        final int y = ScriptCommands.place == 'D' ? GameData.screenHeight - 52 - h
                : ScriptCommands.place == 'T' ? margin : (GameData.screenHeight - h) >> 1;
        if (GameData.messageShown && this.messageBox != null) {
            this.messageBox.draw(g, GameData.screenWidth >> 1, y);
        }
        if (GameData.dialogShown && dialogImage != null) {
            dialogImage.draw(g, dialogType == 0 ? x + 24 : x + w - 24, y);
        }
        Painter.drawPanel(g, Painter.frameCorner, Painter.frameEdge, x, y, w, h, 3740945);
        int row = y + margin;
        if (GameData.statusShown) {
            g.setColor(ScriptCommands.colors[1]);
            g.drawString(GameData.title == null ? "" : GameData.title, x + margin, row, Graphics.TOP | Graphics.LEFT);
            row += GameData.fontHeight;
        }
        // The count of characters shown grows with each paint and carries across lines. With
        // textSpeed 2 the third paint shows 6, which fills a 4-character first line and the first
        // 2 characters of the next.
        int shown = textSpeed <= 0 ? Integer.MAX_VALUE : ++textDelay * textSpeed;
        g.setColor(ScriptCommands.colors[0]);
        for (int i = 0; i < lines.length; ++i) {
            final String line = lines[i];
            g.drawString(shown >= line.length() ? line : line.substring(0, shown), x + margin, row,
                    Graphics.TOP | Graphics.LEFT);
            shown = Math.max(0, shown - line.length());
            row += GameData.fontHeight;
        }
        for (int i = 0; i < options.length; ++i) {
            // The highlighted option gets the second colour and a "> " marker; the others get two
            // spaces so the texts line up.
            g.setColor(ScriptCommands.colors[i == this.choice ? 1 : 0]);
            g.drawString((i == this.choice ? "> " : "  ") + options[i], x + margin, row, Graphics.TOP | Graphics.LEFT);
            row += GameData.fontHeight;
        }
        if (GameData.statusShown) {
            g.setColor(ScriptCommands.colors[1]);
            g.drawString(GameData.statusText == null ? "" : GameData.statusText, x + margin, row,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void pause() {
        this.purchaseMenu.onPause();
    }

    public final void resume() {
        if (this.currentScreen != null) {
            this.currentScreen.resume();
        }
        this.purchaseMenu.onResume();
    }

    /**
     * Opens a screen: 1 the MenuScreen with its images, 5 the ShopScreen on its Buy/Sell/Leave
     * menu, 9 the PurchaseMenu in state arg (-1 for 0), whose purchase dialog opens unless the
     * state is the chooser (7); anything else goes back to the world.
     */
    public final void openScreen(final int id, final int arg) {
        // Only a change away from the shop unloads it; reopening the shop keeps its assets.
        if (this.screenCode == 5 && id != 5) {
            this.shopScreen.unload();
            // the HUD draws with the images the shop has just let go
            ShopScreen.loadImages();
        }
        switch (id) {
            case 1:
                this.ui.loadResources();
                this.screenCode = 1;
                break;
            case 5:
                this.shopScreen.loadAssets();
                this.shopScreen.setMode(11);
                this.screenCode = 5;
                break;
            case 9:
                PurchaseMenu.state = arg < 0 ? 0 : arg;
                this.screenCode = 9;
                if (PurchaseMenu.state < 7) {
                    // The dialog gets state + 1, so state 4 opens dialog 5, while state 7 and
                    // above open none.
                    PurchaseMenu.open(PurchaseMenu.state + 1, 2);
                }
                break;
            default:
                this.screenCode = -1;
        }
    }

    public final void switchScreen(final int id) {
        this.openScreen(id, -1);
    }

    /**
     * Shows PurchaseMenu's message: 0 the thanks, 1 the cancelled notice. The message screen then
     * returns to the world, which goes on from there (to the game-over screen after a revive that
     * was not paid).
     */
    public final void showMessage(final int message, final int returnState) {
        // Message 0 becomes PurchaseMenu state 9 and message 1 becomes state 10; screenCode stays
        // as it is.
        PurchaseMenu.state = 9 + message;
    }

    public final void quit() {
        MainLet.instance.canvas.stop();
    }

    public final void enableSound() {
        this.soundOn = true;
    }

    public final void disableSound() {
        this.soundOn = false;
    }

    public final void setState(final int state) {
        this.state = state;
    }

    /**
     * Puts the view back on its target at once.
     */
    public final void refreshView() {
        this.game.display.cameraDirty = true;
    }

    public final void setControlEnabled(final boolean enabled) {
        this.controlEnabled = enabled;
    }

    public static void closeMenu() {
        Engine.instance.menu.close();
    }

    public static void clearInput() {
        GameData.keyCode = 0;
    }
}
