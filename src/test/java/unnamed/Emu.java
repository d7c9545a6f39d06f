/*
 * Test helper around one shared MicroEmulator run. start boots the MIDlet headless once and waits
 * for the title screen. key and hold inject key events with pauses so the game loop sees them.
 * menu, newGame and world reset the game into known scenes through the static Engine and GameData
 * singletons. Every test shares that state, so each one must build its own scene first.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import cat.platform.j2me.MainLet;

/**
 * Runs the game's MIDlet once in MicroEmulator for all tests and presses its keys.
 */
final class Emu {
    /**
     * Negative codes are the device's game and soft keys. Tests also pass character codes: 42 is
     * '*', 35 is '#', 48 is '0' and 52 is '4'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static DisplayAccess display;

    /**
     * synchronized together with the null check, so the emulator boots only once even if several
     * classes start it.
     */
    static synchronized void start() {
        if (display != null) {
            return;
        }
        Headless.main(new String[] { "--appclassloader", "system", "--device", "device/device.xml",
                "--propertiesjad", "game.jad", "cat.platform.j2me.MainLet" });
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Returns only once Engine.instance exists and its ui shows screen 14, or throws after 5
        // seconds.
        waitFor(() -> Engine.instance != null && Engine.instance.ui.screen == 14);
    }

    /** A key as the phone delivers it, then time for the game to act on it. */
    static void key(final int code) {
        // Held for 60 ms, then 140 ms of quiet, so each key costs about 200 ms before the next
        // one.
        display.keyPressed(code);
        sleep(60);
        display.keyReleased(code);
        sleep(140);
    }

    static void hold(final int code, final int ms) {
        display.keyPressed(code);
        sleep(ms);
        display.keyReleased(code);
        sleep(100);
    }

    static void sleep(final int ms) {
        try {
            Thread.sleep(ms);
        }
        catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    static void waitFor(final BooleanSupplier condition) {
        // A 5-second deadline polled every 20 ms. On timeout the AssertionError fails the calling
        // test.
        final long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    /** The title menu on the given screen. */
    static MenuScreen menu(final int screen) {
        final Engine e = Engine.instance;
        // a test that stopped while a dialog was shown leaves it up
        if (MainLet.instance.display.getCurrent() != MainLet.instance.canvas) {
            MainLet.instance.display.setCurrent(MainLet.instance.canvas);
            sleep(100);
        }
        // Opens the title menu and forces its screen number directly instead of navigating to it.
        e.openScreen(1, -1);
        e.ui.screen = screen;
        sleep(100);
        return e.ui;
    }

    /** A new game from the title menu, up to stage 0's first dialog. */
    static Screen newGame() {
        menu(2);
        key(FIRE);
        // Waits for state 3, the world shown (screen code -1) and stage 0's first dialog up.
        waitFor(() -> GameStatus.state == 3 && Engine.instance.screenCode == -1 && GameData.dialogShown);
        return Engine.instance.game;
    }

    /** A new game with stage 0's script stopped and the player free to act. */
    static Screen world() {
        final Screen world = newGame();
        // Removing the running scripts and the dialog flag frees the player, while the actors the
        // script already spawned stay.
        ScriptRunner.scripts.removeAllElements();
        GameData.dialogShown = false;
        Engine.instance.setControlEnabled(true);
        sleep(100);
        return world;
    }

    /** The player at pixel (x, y), still. */
    static PlayerData place(final int x, final int y) {
        final PlayerData player = GameData.player;
        // Only the position changes; hp, energy and everything else keep their current values.
        player.x = x;
        player.y = y;
        return player;
    }

    static Object field(final Object owner, final String name) throws Exception {
        final Field f = owner.getClass().getDeclaredField(name);
        // getDeclaredField searches only the object's exact class, not its superclasses.
        // setAccessible opens private fields to the test.
        f.setAccessible(true);
        return f.get(owner);
    }
}
