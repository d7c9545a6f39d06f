/*
 * End-to-end checks of play in the running emulator. Each test builds its scene through Emu, then
 * either presses keys or calls game objects directly. It asserts on the shared GameData, Engine
 * and world state. Positions use 16-pixel cells, so the centre of cell c is c * 16 + 8.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import cat.platform.j2me.MainLet;

public class GameTest {
    @BeforeClass
    public static void start() {
        Emu.start();
    }

    @Test
    public void newGameLoadsStageZeroAndRunsItsScript() {
        final Screen world = Emu.newGame();
        assertEquals(0, world.stage.index);
        assertEquals("Làng", world.stage.name);
        // The player is always actor 0 in the world's actor list.
        assertSame(GameData.player, world.display.actors.findActor(0));
        // Start cell 3 gives pixel 3 * 16 + 8 = 56.
        assertEquals(3 * 16 + 8, GameData.player.x);
        assertEquals(100, GameData.player.hp);
        // stage 0's script put its person in the world and opened the elder's dialog
        assertNotNull(world.display.actors.findActor(5));
        assertEquals("Lão làng：Chào con! Ta là lão làng.", ScriptCommands.lines[0]);
        // Actor 100 is the wolf that the later tests fight.
        assertNotNull(world.display.actors.findActor(100));
    }

    @Test
    public void thePlayerWalksUntilAWallAndTheViewFollows() {
        final Screen world = Emu.world();
        // row 6 is floor from cell 1 to 12, cell 13 is wall
        final PlayerData player = Emu.place(10 * 16 + 8, 6 * 16 + 8);
        Emu.hold(Emu.RIGHT, 1000);
        // The player stops one pixel short of cell 13's left edge: 13 * 16 - 1 = 207.
        assertEquals(13 * 16 - 1, player.x);
        Emu.place(2 * 16 + 8, 16 * 16 + 8);
        Emu.hold(Emu.RIGHT, 3000);
        assertTrue(player.x > 10 * 16);
        // While scrolling, the view keeps the player 120 pixels from its left edge.
        assertEquals(player.x - 120, world.display.scrollX);
        world.display.cameraLocked = true;
        final int scroll = world.display.scrollX;
        // Key 52 is pressed with cameraLocked set; the scroll must stay where it was.
        Emu.hold(52, 500);
        assertEquals(scroll, world.display.scrollX);
        world.display.cameraLocked = false;
    }

    @Test
    public void passableCellsAreTheFloorCellsInsideTheMap() {
        final Display2 d = Emu.world().display;
        // Pixel (16, 16) lies in floor cell (1, 1) and pixel (15, 16) in cell 0. x = -1 and
        // maxScrollX fall outside the map, and cell (5, 3) is wall.
        assertTrue(d.isPassable(16, 16));
        assertFalse(d.isPassable(15, 16));
        assertFalse(d.isPassable(-1, 20));
        assertFalse(d.isPassable(d.maxScrollX, 20));
        assertFalse(d.isPassable(5 * 16, 3 * 16));
    }

    @Test
    public void monstersShootThePlayerAndFallToItsAttacks() {
        final Screen world = Emu.world();
        final Actor wolf = (Actor) world.display.actors.findActor(100);
        final PlayerData player = Emu.place(wolf.x - 100, wolf.y);
        // From 100 pixels away the wolf's shots reach the player, so hp must drop below 100.
        Emu.waitFor(() -> player.hp < 100);
        final int progress = player.progress;
        Emu.place(wolf.x - 36, wolf.y);
        // Up to eight attacks from 36 pixels away. The loop stops early once the wolf has left the
        // actor list.
        for (int i = 0; i < 8 && world.display.actors.contains(wolf); ++i) {
            Emu.key(Emu.FIRE);
        }
        assertFalse(world.display.actors.contains(wolf));
        // Killing the wolf adds 40 progress, and attacking spends energy.
        assertEquals(progress + 40, player.progress);
        assertTrue(player.energy < player.maxHp);
    }

    @Test
    public void aShotHitsOnlyWhatStandsWhereItArrivesOnItsSide() {
        final Screen world = Emu.world();
        final PlayerData player = Emu.place(100, 200);
        final Actor wolf = (Actor) world.display.actors.findActor(100);
        final int wolfHp = wolf.hp;
        final Resource sprite = new Resource("/shot");
        final Projectile miss = new Projectile(0, 0, 100, 150, 1, 7, 1, 2, sprite, 1);
        // This shot ends 50 pixels above the player and leaves hp at 100.
        miss.update(world);
        assertEquals(100, player.hp);
        final Projectile hit = new Projectile(0, 0, 104, 192, 2, 7, 1, 2, sprite, 1);
        // This one hits only on its second update: hp goes from 100 to 92.
        hit.update(world);
        assertEquals(100, player.hp);
        hit.update(world);
        assertEquals(92, player.hp);
        // This shot lands on the wolf and takes 8 hp from it while the player stays at 92.
        new Projectile(0, 0, wolf.x, wolf.y - 8, 1, 7, 1, 1, sprite, 1).update(world);
        assertEquals(92, player.hp);
        assertEquals(wolfHp - 8, wolf.hp);
    }

    @Test
    public void quickSlotsTakeTheOwnedItemsWithTheHighestLevelsAndStarAndPoundUseThem() throws Exception {
        final Screen world = Emu.world();
        final StatusBarPanel hud = Engine.instance.statusBar;
        // Owned counts: weapon 0 two, weapon 2 one, weapon 1 one. The HUD picks left slot 2 and
        // right slot 1 from these.
        GameData.weaponTemplates[0].add(2);
        GameData.weaponTemplates[2].add(1);
        GameData.weaponTemplates[1].add(1);
        Emu.sleep(100);
        assertEquals(2, Emu.field(hud, "leftIndex"));
        assertEquals(1, Emu.field(hud, "rightIndex"));
        final Actor wolf = (Actor) world.display.actors.findActor(100);
        Emu.place(wolf.x - 60, wolf.y).hp = 50;
        Emu.sleep(100);
        final int wolfHp = wolf.hp;
        // '*' uses the left slot: weapon 2 is used up and the wolf loses 60 hp.
        Emu.key(42);
        assertEquals(0, GameData.weaponTemplates[2].getCount());
        assertEquals(wolfHp - 60, wolf.hp);
        // the stronger bomb is used up, so the left slot falls back to the other one
        assertEquals(0, Emu.field(hud, "leftIndex"));
        // '#' uses the right slot, healing the player from 50 to above 65. With none of that item
        // left, the right slot is disabled.
        Emu.key(35);
        assertTrue(GameData.player.hp > 65);
        assertEquals(0, GameData.weaponTemplates[1].getCount());
        assertEquals(Boolean.FALSE, Emu.field(hud, "rightEnabled"));
    }

    @Test
    public void theInGameMenuOpensChoosesTabsAndCloses() {
        Emu.world();
        final Menu menu = Engine.instance.menu;
        Emu.key(Emu.SOFT_LEFT);
        assertTrue(menu.isOpen());
        final int tab = menu.tab;
        Emu.key(Emu.RIGHT);
        // The tabs wrap both ways: two LEFT presses from one past the start end one before it.
        assertEquals((tab + 1) % MenuTabs.tabNames.length, menu.tab);
        Emu.key(Emu.LEFT);
        Emu.key(Emu.LEFT);
        assertEquals((tab + MenuTabs.tabNames.length - 1) % MenuTabs.tabNames.length, menu.tab);
        Emu.key(Emu.SOFT_RIGHT);
        assertFalse(menu.isOpen());
    }

    @Test
    public void defeatOffersARevivalThenEndsTheGame() {
        Emu.world();
        // hp 0 brings up the revival dialog in PurchaseMenu state 4. Declining pauses the game at
        // screen code 1000, and '0' resumes into title screen 13. FIRE there moves to screen 2.
        GameData.player.hp = 0;
        Emu.waitFor(() -> MainLet.instance.display.getCurrent() instanceof SmsGameCanvas);
        assertEquals(4, PurchaseMenu.state);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitFor(() -> Engine.instance.screenCode == 1000);
        Emu.key(48);
        Emu.waitFor(() -> Engine.instance.screenCode == 1);
        assertEquals(13, Engine.instance.ui.screen);
        Emu.key(Emu.FIRE);
        assertEquals(2, Engine.instance.ui.screen);
    }

    @Test
    public void hidingTheCanvasPausesTheWorld() {
        Emu.world();
        final PlayerData player = Emu.place(100, 200);
        player.energy = 0;
        // Showing another Displayable pauses the game at screen code 1000. Energy stays 0 while
        // paused and rises only after '0' resumes the game.
        MainLet.instance.display.setCurrent(new Form("x"));
        Emu.waitFor(() -> Engine.instance.screenCode == 1000);
        MainLet.instance.display.setCurrent(MainLet.instance.canvas);
        Emu.sleep(300);
        assertEquals(0, player.energy);
        Emu.key(48);
        assertEquals(-1, Engine.instance.screenCode);
        assertTrue(player.energy > 0);
    }

    @Test
    public void aSavedSlotResumesItsStageAndState() throws Exception {
        // Written in loadGame's layout: two header strings, then stage 1, x 100, y 120, hp 77 and
        // money 12345. Then one variable, diem = 9, and one item: table 1, entry 3, count 2.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("Hùng - Rừng");
        out.writeUTF("Cấp 2");
        out.writeInt(1);
        out.writeInt(100);
        out.writeInt(120);
        out.writeInt(77);
        out.writeInt(12345);
        out.writeShort(1);
        out.writeUTF("diem");
        out.writeInt(9);
        out.writeShort(1);
        out.writeByte(1);
        out.writeShort(3);
        out.writeInt(2);
        // true creates the store if needed. In a new store the first addRecord gets id 1, the
        // record loadGame reads.
        final RecordStore rms = RecordStore.openRecordStore("rpg_1", true);
        rms.addRecord(bytes.toByteArray(), 0, bytes.size());
        rms.closeRecordStore();
        // the slots are read when the game starts; read them again as a new start would
        final Method read = GameData.class.getDeclaredMethod("readSaveSlot", int.class, String.class);
        read.setAccessible(true);
        GameData.slotExists[1] = ((Boolean) read.invoke(null, 1, "rpg_1")).booleanValue();
        assertEquals("Hùng - Rừng", GameData.slotNames[1]);
        final MenuScreen ui = Emu.menu(8);
        // Title screen 8 lists the slots; move down until slot 1 is selected.
        while (((Integer) Emu.field(ui, "selectedIndex")).intValue() != 1) {
            Emu.key(Emu.DOWN);
        }
        Emu.key(Emu.FIRE);
        Emu.waitFor(() -> Engine.instance.screenCode == -1);
        assertEquals(1, Engine.instance.game.stage.index);
        assertEquals(100, GameData.player.x);
        assertEquals(120, GameData.player.y);
        assertEquals(77, GameData.player.hp);
        assertEquals(12345, GameData.money);
        assertEquals(9, ScriptCommands.findGlobalVariable("diem").getValue());
        // Table 1 is GameData.heroes, so entry 3 must hold count 2.
        assertEquals(2, GameData.heroes[3].getCount());
    }
}
