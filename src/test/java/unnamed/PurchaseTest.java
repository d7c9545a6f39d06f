/*
 * Exercises the purchase flow end to end. It covers the chooser opened by the right soft key, the
 * SmsGameCanvas dialog and what paying or declining does. It also checks PaymentCodes parsing
 * against crafted config files in a separate class loader. Paying is simulated by setting
 * SmsGameCanvas.lastResult to 2 before returning to the game canvas. Because the tests share game
 * state, PurchaseMenu.purchased is reset by hand wherever a test depends on it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import cat.platform.j2me.MainLet;

public class PurchaseTest {
    @BeforeClass
    public static void start() {
        Emu.start();
    }

    private static SmsGameCanvas dialog() {
        // Waits up to 5 seconds for the dialog to become the current Displayable.
        Emu.waitFor(() -> MainLet.instance.display.getCurrent() instanceof SmsGameCanvas);
        return (SmsGameCanvas) MainLet.instance.display.getCurrent();
    }

    /** The dialog answers as a paid phone would, which only a test may make it do. */
    private static void pay() {
        dialog();
        // 2 marks the dialog as paid. After the canvas returns, the game pauses at screen code
        // 1000 and '0' resumes it.
        SmsGameCanvas.lastResult = 2;
        MainLet.instance.display.setCurrent(MainLet.instance.canvas);
        Emu.waitFor(() -> Engine.instance.screenCode == 1000);
        Emu.key(48);
    }

    private static void decline() {
        dialog();
        // The right soft key closes the dialog unpaid.
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitFor(() -> Engine.instance.screenCode == 1000);
        Emu.key(48);
    }

    /** A new game, its elder answered with "Vào rừng": quest "Gửi bánh" (opcode 20). */
    private static void gift() throws Exception {
        Emu.newGame();
        Emu.key(Emu.FIRE);
        // Reads Engine's private choice index and moves down until the third answer, index 2, is
        // selected.
        while (((Integer) Emu.field(Engine.instance, "choice")).intValue() != 2) {
            Emu.key(Emu.DOWN);
        }
        Emu.key(Emu.FIRE);
    }

    /** The chooser's row r chosen with the arrows. */
    private static void row(final int r) throws Exception {
        // Moves only down, relying on the cursor wrapping to reach a smaller row.
        while (((Integer) Emu.field(Engine.instance.purchaseMenu, "cursor")).intValue() != r) {
            Emu.key(Emu.DOWN);
        }
    }

    @Test
    public void theChooserOpensTheDialogForEachRowAndComesBackUnpaid() throws Exception {
        Emu.world();
        Emu.key(Emu.SOFT_RIGHT);
        // The chooser is screen code 9 with state 7. UP from row 0 wraps to row 1, so it has two
        // rows.
        assertEquals(9, Engine.instance.screenCode);
        assertEquals(7, PurchaseMenu.state);
        row(1);
        Emu.key(Emu.UP);
        assertEquals(0, Emu.field(Engine.instance.purchaseMenu, "cursor"));
        Emu.key(Emu.UP);
        assertEquals(1, Emu.field(Engine.instance.purchaseMenu, "cursor"));
        Emu.key(Emu.FIRE);
        // Row 1 opens the dialog in state 2, and row 0 in state 1.
        assertEquals(2, PurchaseMenu.state);
        decline();
        row(0);
        Emu.key(Emu.FIRE);
        assertEquals(1, PurchaseMenu.state);
        final String[] text = (String[]) Emu.field(dialog(), "text");
        // the SMS is built from /dcn.bin with the ids of game.jad, to 12345 or 45678
        final String shown = String.join(" ", text);
        assertTrue(shown, shown.contains("DJ1234N") || shown.contains("VB000JY"));
        // -1 means the dialog has no answer yet.
        assertEquals(-1, SmsGameCanvas.lastResult);
        decline();
        assertEquals(7, PurchaseMenu.state);
        // After both declines, money is still the starting 5000.
        assertEquals(5000, GameData.money);
        Emu.key(Emu.SOFT_RIGHT);
        assertEquals(-1, Engine.instance.screenCode);
    }

    @Test
    public void paidPurchasesGiveMoneyAndEquipmentAndTheActivationIsRecorded() throws Exception {
        Emu.world();
        Emu.key(Emu.SOFT_RIGHT);
        row(0);
        Emu.key(Emu.FIRE);
        pay();
        // Paying for row 0 adds 20000 to the starting 5000.
        assertEquals(25000, GameData.money);
        assertEquals(-1, Engine.instance.screenCode);
        Emu.key(Emu.SOFT_RIGHT);
        row(1);
        Emu.key(Emu.FIRE);
        pay();
        // Paying for row 1 gives one of each of these heroes entries, and entry 2 is not among
        // them.
        final int[] unlocked = { 1, 3, 7, 9, 13, 15, 19, 21 };
        for (int i = 0; i < unlocked.length; ++i) {
            assertEquals(1, GameData.heroes[unlocked[i]].getCount());
        }
        assertEquals(0, GameData.heroes[2].getCount());
        // Cleared so that the gift quest asks for payment.
        PurchaseMenu.purchased = false;
        gift();
        assertEquals(0, PurchaseMenu.state);
        pay();
        assertTrue(PurchaseMenu.purchased);
        assertEquals(-1, Engine.instance.screenCode);
        PurchaseMenu.purchased = false;
        // Clearing the flag and reloading it from storage shows the purchase was recorded.
        PurchaseMenu.loadRecord();
        assertTrue(PurchaseMenu.purchased);
        // once bought, the quest no longer asks
        gift();
        assertEquals(-1, Engine.instance.screenCode);
        assertEquals(1, GameData.jobTemplates[1].status);
    }

    @Test
    public void theGiftQuestUnpaidShowsTheCancelledNoticeAndAsksAgainNextTime() throws Exception {
        // Cleared so that this test does not depend on the one before it.
        PurchaseMenu.purchased = false;
        gift();
        assertEquals(1, GameData.jobTemplates[1].status);
        decline();
        // Declining the gift shows state 10, then returns to the world; purchased stays false, so
        // the next gift asks again in state 0.
        assertEquals(10, PurchaseMenu.state);
        Emu.waitFor(() -> Engine.instance.screenCode == -1);
        assertFalse(PurchaseMenu.purchased);
        gift();
        dialog();
        assertEquals(0, PurchaseMenu.state);
        decline();
        Emu.waitFor(() -> Engine.instance.screenCode == -1);
    }

    /** Calls PaymentCodes in a loader that finds config as /dcn.bin. */
    private static Object codes(final String config, final String method, final Object... args) throws Exception {
        // The temp directory comes first in the search path, so its dcn.bin is found as /dcn.bin.
        // With a null parent, PaymentCodes is loaded fresh, so its static state starts new on
        // every call.
        final File dir = Files.createTempDirectory("dcn").toFile();
        final Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "dcn.bin")), "UTF-8");
        w.write(config);
        w.close();
        final URL classes = PaymentCodes.class.getProtectionDomain().getCodeSource().getLocation();
        final ClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL(), classes }, null);
        // Runs the first public method with that name as a static call.
        for (Method m : loader.loadClass("unnamed.PaymentCodes").getMethods()) {
            if (m.getName().equals(method)) {
                try {
                    return m.invoke(null, args);
                }
                catch (InvocationTargetException ex) {
                    // Rethrows the method's own exception so tests can catch its real type.
                    throw (Exception) ex.getCause();
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    @Test
    public void paymentCodesPickListEntriesTogetherAndPadShortCodes() throws Exception {
        // decoded: codes "AB|1;DE|2", destinations "12;45", short code only for the second
        final String[] route = (String[]) codes("DJSMSCode1:DE|4;GH|5x\nDJSMSDest1:45;78x\nDJSMSDesc1:Một;Hai\n"
                + "DJSMSShortCode1:0;1\n", "buildSmsRoute", "1", "2", "3", "4");
        // Either list entry may be chosen, so the expected array depends on which destination came
        // back.
        final boolean first = route[0].equals("12");
        assertArrayEquals(first ? new String[] { "12", "AB12341", "1", "Một", "false" }
                : new String[] { "45", "DE0001y", "1", "Hai", "false" }, route);
    }

    @Test
    public void paymentCodesStripTheXOfAnEncodedRouteAndRefuseAMissingCode() throws Exception {
        // decoded: code "GH|1", destination "X456"
        final String[] route = (String[]) codes("DJSMSCode2:JK|4x\nDJSMSDest2:A789x\nDJSMSDesc2:Quà\n",
                "buildSmsRoute", "1", "2", "3", "4");
        assertArrayEquals(new String[] { "456", "GH", "2", "Quà", "true" }, route);
        // A config with no code entry must throw IllegalArgumentException with this message.
        try {
            codes("DJSMSDesc1:Quà\n", "buildSmsRoute", "1", "2", "3", "4");
            fail();
        }
        catch (IllegalArgumentException ex) {
            assertEquals("Phải cung cấp ít nhất một mã phí!", ex.getMessage());
        }
    }

    @Test
    public void theShippedConfigGivesTheGatewayRouteAndNumbersAreChecked() {
        // Checks the route built from the shipped config. isNumeric accepts a leading minus but
        // rejects letters, null, and 99999999999, which exceeds the int range.
        assertArrayEquals(new String[] { "1234", "GM1234N-s1" }, PaymentCodes.buildGatewayRoute("1", "2", "3", "4", "s1"));
        assertTrue(PaymentCodes.isNumeric("-12"));
        assertFalse(PaymentCodes.isNumeric("12a"));
        assertFalse(PaymentCodes.isNumeric(null));
        assertFalse(PaymentCodes.isNumeric("99999999999"));
    }
}
