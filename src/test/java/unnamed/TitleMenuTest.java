/*
 * Opens the title menu on a given screen with Emu.menu and presses keys, checking the screen
 * number each key leads to. Horizontal keys move through the carousel and wrap at its ends,
 * vertical keys step between neighbours, and SOFT_RIGHT goes back. The last test hides the canvas
 * so the engine waits in screen code 1000 until a key arrives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import cat.platform.j2me.MainLet;

public class TitleMenuTest {
    @BeforeClass
    public static void start() {
        Emu.start();
    }

    @Test
    public void logoThenSoundPromptThenCarouselThatWraps() {
        final MenuScreen ui = Emu.menu(14);
        Emu.key(Emu.FIRE);
        assertEquals(2, ui.screen);
        assertTrue(Engine.instance.soundOn);
        // LEFT from 2 wraps to 7, the other end of the carousel.
        Emu.key(Emu.LEFT);
        assertEquals(7, ui.screen);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.DOWN);
        assertEquals(3, ui.screen);
        Emu.key(Emu.UP);
        assertEquals(2, ui.screen);
    }

    @Test
    public void loadListsAbsentSlotsAndShowsTheNoticeForAnEmptyOne() throws Exception {
        final MenuScreen ui = Emu.menu(3);
        Emu.key(Emu.FIRE);
        assertEquals(8, ui.screen);
        assertEquals("Không lưu", GameData.slotNames[2]);
        Emu.key(Emu.DOWN);
        assertEquals(1, Emu.field(ui, "selectedIndex"));
        Emu.key(Emu.UP);
        // Two UPs from index 1 wrap past 0 to 2, the last of three slots.
        Emu.key(Emu.UP);
        assertEquals(2, Emu.field(ui, "selectedIndex"));
        // Slot 2 holds no save, so FIRE shows notice screen 17, which returns to the list by
        // itself.
        Emu.key(Emu.FIRE);
        assertEquals(17, ui.screen);
        Emu.waitFor(() -> ui.screen == 8);
        Emu.key(Emu.SOFT_RIGHT);
        assertEquals(3, ui.screen);
    }

    @Test
    public void soundScreenTogglesTheSound() {
        final MenuScreen ui = Emu.menu(9);
        final boolean before = GameData.soundEnabled;
        Emu.key(Emu.FIRE);
        // Each FIRE flips the flag, and Engine.soundOn follows it.
        assertEquals(!before, GameData.soundEnabled);
        assertEquals(GameData.soundEnabled, Engine.instance.soundOn);
        Emu.key(Emu.FIRE);
        assertEquals(before, Engine.instance.soundOn);
        Emu.key(Emu.SOFT_RIGHT);
        assertEquals(4, ui.screen);
    }

    @Test
    public void helpTurnsPagesAndGoesBack() {
        final MenuScreen ui = Emu.menu(10);
        // the pages stay within 1..pageCount (one page at 240x320)
        Emu.key(Emu.RIGHT);
        // With one page, pageCount - 1 is 0, so RIGHT stays on page 0.
        assertEquals(Math.min(1, MenuScreen.pageCount - 1), ui.pageIndex);
        Emu.key(Emu.LEFT);
        // Two LEFTs from at most 1 reach 0 and stop there.
        Emu.key(Emu.LEFT);
        assertEquals(0, ui.pageIndex);
        Emu.key(Emu.FIRE);
        assertEquals(5, ui.screen);
    }

    @Test
    public void aboutScrollsAndGoesBack() throws Exception {
        final MenuScreen ui = Emu.menu(11);
        // The text scrolls up by itself, so scrollY falls within 200 ms.
        final int y = ((Integer) Emu.field(ui, "scrollY")).intValue();
        Emu.sleep(200);
        assertTrue(((Integer) Emu.field(ui, "scrollY")).intValue() < y);
        Emu.key(Emu.SOFT_RIGHT);
        assertEquals(6, ui.screen);
    }

    @Test
    public void exitDialogGoesBackOnTheRightSoftKey() {
        final MenuScreen ui = Emu.menu(12);
        Emu.key(Emu.SOFT_RIGHT);
        assertEquals(7, ui.screen);
    }

    @Test
    public void hidingTheCanvasPausesUntilAKey() {
        final MenuScreen ui = Emu.menu(4);
        MainLet.instance.display.setCurrent(new Form("x"));
        Emu.waitFor(() -> Engine.instance.screenCode == 1000);
        MainLet.instance.display.setCurrent(MainLet.instance.canvas);
        Emu.sleep(200);
        // Showing the canvas again does not resume: the pause holds until a key.
        assertEquals(1000, Engine.instance.screenCode);
        assertEquals(4, ui.screen);
        Emu.key(Emu.DOWN);
        assertEquals(1, Engine.instance.screenCode);
        // the key that resumes is handed on to the menu too
        assertEquals(5, ui.screen);
    }
}
