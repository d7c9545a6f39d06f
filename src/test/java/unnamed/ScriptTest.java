/*
 * Each test builds a short script with Sc, runs it in the emulated game and then checks static
 * game state, often after waitEnd has seen the script finish. Emu.start runs once for the class,
 * and most tests call Emu.world first, so each script starts in a world screen. Jump targets in
 * the scripts are block indexes counted from 0 in the order of the op calls.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptTest {
    /**
     * Shared empty array for a script with no globals or an opcode without strings.
     */
    private static final String[] NONE = new String[0];

    @BeforeClass
    public static void start() {
        Emu.start();
    }

    /**
     * Polls until the runner no longer lists the script, which is when it has ended.
     */
    private static void waitEnd(final ScriptContext script) {
        Emu.waitFor(() -> !ScriptRunner.scripts.contains(script));
    }

    @Test
    public void variablesJumpsDelaysAndCalls() throws Exception {
        Emu.world();
        // Block indexes count from 0: b is 5 * 3 - 2 = 13 from the postfix a 3 * 2 -, so op 73 on
        // b and 13 jumps to block 5 and skips bad = 1.
        final ScriptContext s = new Sc(NONE, new String[] { "r", "0" })
                .op(0, "a", 5)
                .op(4, new String[] { "b", "a", "3", "*", "2", "-" })
                .op(30, "r", 4, 4)
                .op(73, "b", 13, 5)
                .op(0, "bad", 1)
                .op(1, "a", 5, 7)
                .op(0, "c", 1)
                .op(2, "a", 4, 9)
                .op(3, "a", 5, 10)
                .op(0, "bad", 2)
                .op(65, "hp", 1)
                .op(64, "php", 1)
                .op(13, 120)
                .op(61, "18")
                .op(61, "a")
                .op(66)
                .op(14, 21)
                .op(0, "bad", 3)
                .op(67, "c")
                .op(49, 0)
                .op(52)
                .op(62, "x")
                .op(4, new String[] { "y", "x", "x", "+" })
                .op(63)
                .run("t_flow");
        // the delay holds the script for a few ticks
        assertNull(ScriptCommands.findGlobalVariable("y"));
        // r is a local declared as 0, so it is found through the script rather than the globals;
        // op 30 has already left it at 4.
        assertEquals(4, ScriptCommands.findVariable(s, "r").getValue());
        waitEnd(s);
        assertEquals(5, Sc.global("a"));
        assertEquals(13, Sc.global("b"));
        assertNull(ScriptCommands.findGlobalVariable("bad"));
        assertNull(ScriptCommands.findGlobalVariable("c"));
        assertEquals(100, Sc.global("hp"));
        assertEquals(GameData.player.hp, Sc.global("php"));
        // The call pushes 18 and then a; x receives 5, the value of a, so x x + gives 10.
        assertEquals(10, Sc.global("y"));
        assertFalse(s.loopEnabled);
    }

    @Test
    public void localsComeBeforeGlobalsAndTheEvaluatorReadsNumbersVariablesAndItems() throws Exception {
        Emu.world();
        // A global a of 7 against the script's local a of 1: g = a + 1 coming out as 2 shows the
        // local wins.
        GameData.cache.put("a", new Variable("a", 7));
        // Three of this item are held, so its name Bom lửa reads as 3 in m = 3 * 2 = 6, and
        // assigning to that name sets the count to 6 - 1 = 5.
        GameData.weaponTemplates[0].add(3);
        // Worked values: h = (10 - 4) / 3 = 2; the unknown name in k reads as 0, giving 0 + 5 = 5;
        // n = (2 - 5) * 2 = -6.
        final ScriptContext s = new Sc(NONE, new String[] { "a", "1" })
                .op(4, new String[] { "g", "a", "1", "+" })
                .op(30, "newR", 6, 6)
                .op(4, new String[] { "h", "10", "4", "-", "3", "/" })
                .op(4, new String[] { "k", "nothing", "5", "+" })
                .op(4, new String[] { "n", "2", "5", "-", "2", "*" })
                .op(4, new String[] { "m", "Bom lửa", "2", "*" })
                .op(4, new String[] { "Bom lửa", "m", "1", "-" })
                .run("t_eval");
        waitEnd(s);
        assertEquals(2, Sc.global("g"));
        assertEquals(2, Sc.global("h"));
        assertEquals(5, Sc.global("k"));
        assertEquals(-6, Sc.global("n"));
        assertEquals(6, Sc.global("newR"));
        assertEquals(6, Sc.global("m"));
        assertEquals(5, GameData.weaponTemplates[0].getCount());
    }

    @Test
    public void aLabelThatNamesNothingJumpsAndAReturnWithAnEmptyStackEnds() throws Exception {
        Emu.world();
        // nothing reads as 0, equal to the 0 in op 73, so it jumps to block 2; block 4 is the op
        // 63 return, which with nothing stacked ends the script before after is set.
        final ScriptContext s = new Sc()
                .op(73, "nothing", 0, 2)
                .op(0, "skipped", 1)
                .op(1, "Diệt sói", 0, 4)
                .op(0, "same", 1)
                .op(63)
                .op(0, "after", 1)
                .run("t_jumps");
        waitEnd(s);
        assertNull(ScriptCommands.findGlobalVariable("skipped"));
        // quest 0 is untaken (status 0), so the jump on "differs" is not taken
        assertEquals(1, Sc.global("same"));
        assertNull(ScriptCommands.findGlobalVariable("after"));
    }

    @Test
    public void dialogsMessagesAndStatusHoldTheScriptAndShowTheirText() throws Exception {
        Emu.world();
        // Long enough to need wrapping, so lines ends up with more than one entry.
        final String longText = "Một câu rất dài để xem chữ được ngắt thành nhiều dòng trong hộp thoại ở dưới màn hình";
        final ScriptContext s = new Sc()
                .op(68, 3, 50)
                .op(69, new String[] { "FF8000", "000000" }, 0)
                .op(9, longText, 1, 0)
                .op(9, "Không ai", -1, 0)
                .op(11, new String[] { "cue", "Hộp thư" })
                .op(17, new String[] { "Đang đi", "trạng thái", "Tiêu đề" })
                .op(27, "Tựa", 10, 20)
                .op(13, 400)
                .op(18)
                .run("t_text");
        // Checked before any key is pressed, while the first dialog holds the script.
        assertTrue(GameData.dialogShown);
        assertEquals(3, Engine.textSpeed);
        assertEquals(50, Engine.soundVolume);
        assertEquals(0xFF8000, ScriptCommands.colors[0]);
        assertEquals('D', ScriptCommands.place);
        assertTrue(ScriptCommands.lines[0].startsWith("Lão làng："));
        assertTrue(ScriptCommands.lines.length > 1);
        for (int k = 0; k < ScriptCommands.lines.length; ++k) {
            // Every wrapped line fits the screen width less one margin on each side.
            assertTrue(GameData.font.stringWidth(ScriptCommands.lines[k]) <= GameData.screenWidth - 2 * Engine.margin);
        }
        assertNotNull(Engine.dialogImage);
        Emu.sleep(200);
        assertTrue(GameData.dialogShown);
        // Each FIRE dismisses the current text and lets the script go on to the next block that
        // shows one.
        Emu.key(Emu.FIRE);
        // -1: no speaker and no portrait
        assertTrue(GameData.dialogShown);
        assertArrayEquals(new String[] { "Không ai" }, ScriptCommands.lines);
        assertNull(Engine.dialogImage);
        Emu.key(Emu.FIRE);
        assertTrue(GameData.messageShown);
        assertNotNull(Engine.instance.messageBox);
        assertArrayEquals(new String[] { "Hộp thư" }, ScriptCommands.lines);
        Emu.key(Emu.FIRE);
        assertTrue(GameData.statusShown);
        assertEquals("trạng thái", GameData.statusText);
        assertEquals("Tiêu đề", GameData.title);
        assertEquals("Tựa", ScriptCommands.title);
        waitEnd(s);
        assertFalse(GameData.statusShown);
        // Put back by hand, since these statics outlive this test and the next tests read them.
        ScriptCommands.colors[0] = 0xFFFFFF;
        Engine.textSpeed = 2;
    }

    @Test
    public void onlyTheFirstLeadingCharacterPlacesTheText() {
        // The leading D is taken as the place and dropped; the T after it stays part of the line.
        ScriptCommands.showMessage(null, "DTrời tối", GameData.screenWidth);
        assertEquals('D', ScriptCommands.place);
        assertArrayEquals(new String[] { "Trời tối" }, ScriptCommands.lines);
    }

    @Test
    public void aChoiceStoresTheNumberOfTheOptionPicked() throws Exception {
        Emu.world();
        // op 73 is block 2 and jumps to block 5 when input is 2, passing over picked = 9 and the
        // op 52 that would end the script.
        final ScriptContext s = new Sc()
                .op(15, new String[] { "Chọn", "Một", "Hai", "Ba" })
                .op(19, NONE)
                .op(73, "input", 2, 5)
                .op(0, "picked", 9)
                .op(52)
                .op(0, "picked", 2)
                .run("t_choice");
        assertTrue(GameData.choicesShown);
        assertArrayEquals(new String[] { "Một", "Hai", "Ba" }, GameData.options);
        assertEquals("Chọn", ScriptCommands.lines[0]);
        // One DOWN from the first option picks the second, stored as 2, so options count from 1.
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        waitEnd(s);
        assertEquals(2, Sc.global("input"));
        assertEquals(2, Sc.global("picked"));
    }

    @Test
    public void questsChangeStatusAndQueueTheirNotices() throws Exception {
        Emu.world();
        GameData.events.removeAllElements();
        // Job 0's tracker starts at 3 and is expected back at 0 once the script has run.
        GameData.jobTemplates[0].tracker.setValue(3);
        final ScriptContext s = new Sc()
                .op(20, 0)
                .op(20, 0)
                .op(21, 0)
                .op(47, 2)
                .op(35, "Giữ", 1)
                .run("t_quest");
        waitEnd(s);
        assertEquals(2, GameData.jobTemplates[0].status);
        assertEquals(0, GameData.jobTemplates[0].tracker.getValue());
        assertEquals(3, GameData.jobTemplates[2].status);
        // Three notices in order: taken, completed, then the held Message2.
        assertEquals(3, GameData.events.size());
        assertEquals("Nhận nhiệm vụ:Diệt sói", ((Message) GameData.events.elementAt(0)).text);
        assertEquals("Nhiệm vụDiệt sóiHoàn thành", ((Message) GameData.events.elementAt(1)).text);
        final Message2 held = (Message2) GameData.events.elementAt(2);
        assertTrue(held.held);
        // Drops the first two notices so the held one is at the head; it outlasts 200 ms and goes
        // only when FIRE is pressed.
        GameData.events.removeElementAt(0);
        GameData.events.removeElementAt(0);
        Emu.sleep(200);
        assertTrue(GameData.events.contains(held));
        Emu.key(Emu.FIRE);
        assertFalse(GameData.events.contains(held));
    }

    @Test
    public void actorsMoveTurnHideAndWaitForTheirAnimation() throws Exception {
        final Screen world = Emu.world();
        // Each move lands 8 pixels past the given point: op 8 to 64, 48 gives 72, 56, op 46 to 0,
        // 0 gives 8, 8, and op 23 with 3, 3 puts an inactive actor at 3 * 16 + 8 = 56.
        final ScriptContext s = new Sc()
                .op(38, "npc", 100, 100, 0, 7, 0, 1)
                .op(0, "shown", 1)
                .op(5, 7, 32, 48)
                .op(6, 7, 10, 0)
                .op(7, 7, 2)
                .op(28, 7, 4)
                .op(8, 7, 64, 48)
                .op(0, "at", 1)
                .op(46, 7, 0, 0)
                .op(42, 7, 0)
                .op(44, 7, 2)
                .op(53, 7, 1)
                .op(23, 3, 3, 0)
                .run("t_actors");
        final GameObject npc = world.display.actors.findActor(7);
        // Still at its spawn point while its animation holds the script.
        assertEquals(100, npc.x);
        // the script waits for the person's animation before it goes on
        assertNull(ScriptCommands.findGlobalVariable("shown"));
        Emu.waitFor(() -> ScriptCommands.findGlobalVariable("at") != null);
        assertEquals(72, npc.x);
        assertEquals(56, npc.y);
        assertEquals(2, npc.direction);
        assertEquals(4, npc.speed);
        waitEnd(s);
        assertEquals(8, npc.x);
        assertEquals(8, npc.y);
        assertFalse(npc.value);
        assertEquals(2, npc.layer);
        assertTrue(npc.layerSet);
        // Op 23 adds a separate Actor rather than moving npc, so it is searched for by position.
        boolean placed = false;
        for (int k = 0; k < world.display.actors.size(); ++k) {
            final Object o = world.display.actors.elementAt(k);
            placed |= o instanceof Actor && ((Actor) o).x == 56 && ((Actor) o).y == 56 && !((Actor) o).active;
        }
        assertTrue(placed);
    }

    @Test
    public void theCameraScrollsTenAStepFollowsATargetAndTheViewOpens() throws Exception {
        final Screen world = Emu.world();
        // Puts the player at a known point and gives the loop 100 ms before the camera is
        // measured.
        Emu.place(24, 24);
        Emu.sleep(100);
        final Display2 d = world.display;
        final ScriptContext s = new Sc()
                .op(70, 1)
                .op(26, 128 + 100, 160)
                .op(0, "scrolled", 1)
                .op(43, 100)
                .op(72, 0, 100, 240, 120)
                .op(0, "opened", 1)
                .run("t_camera");
        assertTrue(d.cameraLocked);
        // With the camera locked by op 70, op 26 has moved it one step of 10 toward 228, 160.
        assertEquals(10, d.scrollX);
        Emu.waitFor(() -> ScriptCommands.findGlobalVariable("scrolled") != null);
        final GameObject wolf = d.actors.findActor(100);
        // Once op 43 follows actor 100, the view keeps it 120 pixels right of its left edge.
        Emu.waitFor(() -> d.scrollX == wolf.x - 120);
        waitEnd(s);
        assertEquals(100, GameData.cameraTarget);
        assertEquals(Engine.instance.targetY, Engine.instance.viewY);
        assertEquals(Engine.instance.targetH, Engine.instance.viewH);
    }

    @Test
    public void monstersLayersAndMapsComeFromScripts() throws Exception {
        final Screen world = Emu.world();
        ScriptContext s = new Sc()
                .op(24, "", 0, 5, 6, 150, 2, 1, 0, 1)
                .op(24, "", 1, -1, -1, 151, 0, 0, 9, 1)
                .op(39, 0, 0, 0)
                .op(39, 2, 0, 0)
                .run("t_spawn");
        waitEnd(s);
        final Actor a = (Actor) world.display.actors.findActor(150);
        // Tiles are 16 pixels and the actor sits at the tile centre: tile 5, 6 gives 88, 104.
        assertEquals(5 * 16 + 8, a.x);
        assertEquals(6 * 16 + 8, a.y);
        final Actor b = (Actor) world.display.actors.findActor(151);
        // Tile -1, -1 leaves the spot to the game; the test checks only that it is passable and in
        // the upper-left quarter.
        assertTrue(world.display.isPassable(b.x, b.y));
        assertTrue(b.x < world.display.maxScrollX / 2 && b.y < world.display.maxScrollY / 2);
        assertFalse(b.active);
        assertEquals(9, b.shotCycle);
        assertFalse(world.display.lowerObjects[0].value);
        assertFalse(world.display.upperObjects[0].value);
        assertTrue(world.display.middleObjects[0].value);
        // Op 50 moves to stage 1 with the player on tile 2, 4, that is 40, 72.
        s = new Sc().op(50, 1, 2, 4).run("t_map");
        waitEnd(s);
        assertEquals(1, world.stage.index);
        assertEquals(2 * 16 + 8, GameData.player.x);
        assertEquals(4 * 16 + 8, GameData.player.y);
        // stage 1's script holds its message box: set it aside
        ScriptRunner.scripts.removeAllElements();
        GameData.messageShown = false;
        // Op 48 is given only the stage index, so the x of 3 * 16 + 8 = 56 comes from stage 0
        // itself.
        s = new Sc().op(48, 0).run("t_map0");
        assertEquals(0, world.stage.index);
        assertEquals(3 * 16 + 8, GameData.player.x);
        // Cleared again so stage scripts do not carry into later tests.
        ScriptRunner.scripts.removeAllElements();
    }

    @Test
    public void effectsAndCuesPlayAndTheScriptWaitsWhenAsked() throws Exception {
        final Screen world = Emu.world();
        GameData.messageQueue.removeAllElements();
        // played is set only after the first cue ends; the looping cue lap keeps going through the
        // 2000 ms delay until op 74 names it.
        final ScriptContext s = new Sc()
                .op(57, "fx", 10, 20, 1, 0, 0, 1, 5, 0, 0, 0, 0)
                .op(59, new String[] { "cue", "nhac" }, 0, 1, 0, 0, 1)
                .op(0, "played", 1)
                .op(59, new String[] { "cue", "lap" }, -1, 2, 1, 2, 0)
                .op(59, new String[] { "A10", "bo" }, 0, 3, 0, 0, 1)
                .op(13, 2000)
                .op(74, "lap")
                .run("t_cue");
        assertEquals(1, world.effects.size());
        // The first cue's sound is queued at once, while the effect is still showing.
        assertEquals("nhac", ((Sound) GameData.messageQueue.elementAt(0)).name);
        assertNull(ScriptCommands.findGlobalVariable("played"));
        Emu.waitFor(() -> world.effects.size() == 0);
        Emu.waitFor(() -> ScriptCommands.findGlobalVariable("played") != null);
        Emu.waitFor(() -> GameData.messageQueue.size() == 1);
        final Sound loop = (Sound) GameData.messageQueue.elementAt(0);
        assertEquals("lap", loop.name);
        Emu.sleep(1000);
        // Still playing after a second, and finished only once op 74 has run and the script has
        // ended.
        assertFalse(loop.resource.isFinished());
        waitEnd(s);
        assertTrue(loop.resource.isFinished());
        assertEquals(0, GameData.messageQueue.size());
    }

    @Test
    public void stateControlAndViewOpcodes() throws Exception {
        Emu.world();
        // After op 34 and op 58 with 0 the private state is 0, and FIRE then leaves the player's
        // energy no lower than it was.
        ScriptContext s = new Sc().op(34, 0).op(58, 0).run("t_state");
        waitEnd(s);
        assertEquals(0, Emu.field(Engine.instance, "state"));
        final int energy = GameData.player.energy;
        Emu.key(Emu.FIRE);
        assertTrue(GameData.player.energy >= energy);
        s = new Sc().op(33).op(45, 200).op(58, 1).run("t_state2");
        waitEnd(s);
        assertEquals(200, Emu.field(Engine.instance, "state"));
        assertEquals(Boolean.TRUE, Emu.field(Engine.instance, "controlEnabled"));
        s = new Sc().op(33).run("t_state3");
        waitEnd(s);
        // A lone op 33 leaves state at -1, so the 200 from the run before does not persist.
        assertEquals(-1, Emu.field(Engine.instance, "state"));
    }

    @Test
    public void scriptsOpenAndCloseScreensAndMenus() throws Exception {
        Emu.world();
        // These scripts are not waited on: each screen check runs as soon as run returns.
        new Sc().op(40, "", 3).run("t_menu");
        assertTrue(Engine.instance.menu.isOpen());
        assertEquals(3, Engine.instance.menu.tab);
        new Sc().op(41).run("t_menu2");
        assertFalse(Engine.instance.menu.isOpen());
        Engine.instance.menu.open();
        new Sc().op(36).run("t_menu3");
        assertFalse(Engine.instance.menu.isOpen());
        new Sc().op(37, 1, 0, 1).op(0, "left", 1).run("t_shop");
        assertEquals(5, Engine.instance.screenCode);
        // Op 37 with catalogue 1 and entries 0 and 1 lists heroes 0 and 1, in that order.
        assertArrayEquals(new Item[] { GameData.heroes[0], GameData.heroes[1] }, Engine.instance.shopScreen.items);
        Emu.key(Emu.SOFT_RIGHT);
        // SOFT_RIGHT leaves the shop for screen -1, and only then does the script go on to set
        // left.
        assertEquals(-1, Engine.instance.screenCode);
        Emu.waitFor(() -> ScriptCommands.findGlobalVariable("left") != null);
        new Sc().op(56).run("t_over");
        assertEquals(1, Engine.instance.screenCode);
        assertEquals(13, Engine.instance.ui.screen);
        // Back to the world before the next screen opcode.
        Engine.instance.switchScreen(-1);
        new Sc().op(54).run("t_over2");
        assertEquals(16, Engine.instance.ui.screen);
        Engine.instance.switchScreen(-1);
        new Sc().op(22, 1).run("t_open");
        assertEquals(1, Engine.instance.screenCode);
    }

    @Test
    public void aRewardBundleAddsEachRewardToItsTableWithANotice() {
        Emu.world();
        GameData.events.removeAllElements();
        final RewardBundle bundle = new RewardBundle();
        // Each template is table, index, amount: 0 is weaponTemplates, 1 heroes, 2 consumables, 3
        // shopItems; table 9 adds nothing and queues no notice, so five rewards give four notices.
        bundle.rewards = new EffectTemplate[] { new EffectTemplate(0, 1, 2), new EffectTemplate(1, 4, 1),
                new EffectTemplate(2, 0, 3), new EffectTemplate(3, 13, 1), new EffectTemplate(9, 0, 1) };
        bundle.assets = new ActionTemplate[0];
        bundle.pending = new PendingEntry[0];
        bundle.grant();
        assertEquals(2, GameData.weaponTemplates[1].getCount());
        assertEquals(1, GameData.heroes[4].getCount());
        assertEquals(3, GameData.consumables[0].getCount());
        assertEquals(1, GameData.shopItems[13].getCount());
        assertEquals(4, GameData.events.size());
        // The first notice names weapon 1 and its amount of 2.
        assertEquals("Nhận mụcThuốc hồi máu x 2", ((Message) GameData.events.elementAt(0)).text);
    }
}
