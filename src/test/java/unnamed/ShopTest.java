/*
 * Opens the shop from a one-block script and drives it with keys, checking money, stock counts and
 * the private mode field that tracks the shop's step. shop hands its ints straight to opcode 37,
 * the first picking the catalogue and the rest the entries, and names the script after that first
 * int; the script sets left only after the shop is closed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShopTest {
    @BeforeClass
    public static void start() {
        Emu.start();
    }

    /** A new game with the shop of opcode 37 open on the given catalogue and entries. */
    private static ShopScreen shop(final int... catalogue) throws Exception {
        Emu.world();
        new Sc().op(37, catalogue).op(0, "left", 1).run("t_shop_" + catalogue[0]);
        assertEquals(5, Engine.instance.screenCode);
        return Engine.instance.shopScreen;
    }

    private static int mode(final ShopScreen shop) throws Exception {
        return ((Integer) Emu.field(shop, "mode")).intValue();
    }

    @Test
    public void buyingTakesThePriceAndAddsOneUpToNinetyNine() throws Exception {
        // Money starts at 5000 and weapon 0 costs 300: 5000 - 300 = 4700.
        final ShopScreen shop = shop(0, 0, 1, 2, 3);
        Emu.key(Emu.FIRE);
        assertEquals(2, mode(shop));
        Emu.key(Emu.FIRE);
        assertEquals(4700, GameData.money);
        assertEquals(1, GameData.weaponTemplates[0].getCount());
        Emu.key(Emu.RIGHT);
        // At 99 the buy is refused and nothing is charged; at 98 it goes through to 99 and costs
        // another 300, leaving 4400.
        GameData.weaponTemplates[1].setValue(99);
        Emu.key(Emu.FIRE);
        assertEquals(4700, GameData.money);
        assertEquals(99, GameData.weaponTemplates[1].getCount());
        Emu.key(Emu.LEFT);
        GameData.weaponTemplates[0].setValue(98);
        Emu.key(Emu.FIRE);
        assertEquals(99, GameData.weaponTemplates[0].getCount());
        assertEquals(4400, GameData.money);
    }

    @Test
    public void sellingPaysATenthAHundredthForShopItemsAndEmptiesTheStack() throws Exception {
        final ShopScreen shop = shop(1, 0);
        GameData.heroes[1].add(3);
        GameData.shopItems[0].add(2);
        // DOWN then FIRE opens selling; mode 9 confirms, and the third FIRE sells the whole stack
        // of 3.
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        assertEquals(5, mode(shop));
        Emu.key(Emu.FIRE);
        assertEquals(9, mode(shop));
        Emu.key(Emu.FIRE);
        // equipment 1 costs 600: 60 a unit
        assertEquals(5000 + 180, GameData.money);
        assertEquals(0, GameData.heroes[1].getCount());
        assertEquals(5, mode(shop));
        Emu.key(Emu.FIRE);
        // Ten short of the cap: two units at 10 make 20, and money stops at 99999999.
        GameData.money = 99999990;
        Emu.key(Emu.FIRE);
        // shop item 0 costs 1000: 10 a unit, and money stops at 99999999
        assertEquals(99999999, GameData.money);
        assertEquals(0, GameData.shopItems[0].getCount());
    }

    @Test
    public void tooLittleMoneyShowsTheNoticeAndLeavingGoesBackToTheWorld() throws Exception {
        final ShopScreen shop = shop(0, 2);
        // Too little for weapon 2, so the buy ends in mode 8 and nothing is added.
        GameData.money = 100;
        Emu.key(Emu.FIRE);
        Emu.key(Emu.FIRE);
        assertEquals(8, mode(shop));
        assertEquals(0, GameData.weaponTemplates[2].getCount());
        Emu.key(Emu.SOFT_LEFT);
        assertEquals(2, mode(shop));
        Emu.key(Emu.SOFT_RIGHT);
        assertEquals(11, mode(shop));
        Emu.key(Emu.SOFT_RIGHT);
        assertEquals(-1, Engine.instance.screenCode);
        // Leaving drops the per-screen sprites but keeps the shared icons image.
        assertNull(Emu.field(shop, "uiSprites"));
        assertNotNull(ShopScreen.iconsImage);
        Emu.waitFor(() -> ScriptCommands.findGlobalVariable("left") != null);
        assertFalse(GameData.dialogShown);
    }
}
