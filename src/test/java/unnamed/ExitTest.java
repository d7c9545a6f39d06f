/*
 * Opens title screen 7, confirms with FIRE twice, then waits until the emulator's current MIDlet
 * is no longer MainLet. Nothing can run after it, since the MIDlet is gone.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import cat.platform.j2me.MainLet;

/**
 * Runs last: the MIDlet is gone afterwards.
 */
public class ExitTest {
    @BeforeClass
    public static void start() {
        Emu.start();
    }

    @Test
    public void exitEndsTheMidlet() {
        Emu.menu(7);
        Emu.key(Emu.FIRE);
        Emu.key(Emu.FIRE);
        Emu.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof MainLet));
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MainLet);
    }
}
