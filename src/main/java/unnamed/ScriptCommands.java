/*
 * Helpers that script opcodes call, sharing static state with the Engine. Name lookups try the
 * script's locals, then its choices, then the globals in GameData.cache. findValueHolder falls
 * back to an item, and then to a new global at 0. Monster spawns centre a ShootSkill in a cell,
 * aimed at the player. showMessage and showText overwrite the text and title fields on each call.
 * loadGame parses a saved record, resets the game and reruns the stage script, then applies the
 * saved variables and item counts before entering the map.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

/**
 * What script opcodes do beyond ScriptRunner itself: finding variables, items and quests, putting
 * monsters in the world, the script text the Engine shows, and loading a saved game.
 */
public final class ScriptCommands {
    /** The script text on screen, wrapped, and where its box goes ('D' bottom, 'T' top, 0 centre). */
    public static String[] lines = new String[0];
    /**
     * Only showMessage sets this, taking the text's first character when it is one of
     * Characters.prefixChars, and it resets it to 0 otherwise.
     */
    public static char place;
    /** Colours of script text: 0 the text, 1 the title and the chosen option. */
    public static int[] colors = { 0xFFFFFF, 0xFFD040 };
    /** The title of opcode 27, at (titleX, titleY) for titleTicks more updates. */
    public static String title;
    public static int titleX;
    public static int titleY;
    /**
     * showText restarts this at 75 on every call, even while an earlier title is still shown.
     */
    public static int titleTicks;

    /**
     * -1 shows the world; 0 to 255 cover it in that grey, for a scene change.
     */
    public static void applyState(final Engine engine, final int state) {
        // Any int goes to Engine.setState unchanged, with no range check here.
        engine.setState(state);
    }

    /**
     * A monster of template index at cell (x, y), aiming at the player.
     */
    public static Actor createActor(final Screen world, final int x, final int y, final int index) {
        // index must lie inside GameData.monsterTemplates or the array access throws. The monster
        // gets the player as its target and the world's stage.
        final ShootSkill monster = new ShootSkill(GameData.player, GameData.monsterTemplates[index], world.stage);
        // Cell to pixel centre: with 16-pixel cells, cell 3 gives 3 * 16 + 8 = 56, the start x the
        // tests expect.
        monster.x = x * Display2.getViewWidth() + (Display2.getViewWidth() >> 1);
        monster.y = y * Display2.getViewHeight() + (Display2.getViewHeight() >> 1);
        world.display.actors.add(monster, monster.value);
        return monster;
    }

    /**
     * Opcode 24: monster template id at cell (x, y) as actor actorId, facing direction; src names
     * another body sprite ("" keeps the template's), shotCycle another firing rhythm (0 keeps it).
     */
    public static void spawnMonster(final Display2 display, final int x, final int y, final int actorId,
            final int direction, final int id, final boolean active, final String src, final int shotCycle,
            final boolean visible) {
        // The monster always goes into Engine.instance.game's world, whatever display is passed.
        final Actor monster = createActor(Engine.instance.game, x, y, id);
        monster.id = actorId;
        // An empty src keeps the template sprite; otherwise the path is made absolute, so "boss"
        // loads "/boss".
        if (src.length() > 0) {
            monster.sprite = new Resource("/" + src);
        }
        monster.setDirection(direction);
        monster.active = active;
        // Zero or a negative shotCycle keeps the template's firing rhythm.
        if (shotCycle > 0) {
            monster.shotCycle = shotCycle;
        }
        monster.value = visible;
    }

    /**
     * Only the globals are searched. This returns null for a name that was never declared or
     * created.
     */
    public static Variable findGlobalVariable(final String name) {
        return (Variable) GameData.cache.get(name);
    }

    /**
     * The script's own variables first, then the globals.
     */
    public static Variable findVariable(final ScriptContext script, final String name) {
        // The first local with that name wins, so a local hides a choice or a global of the same
        // name.
        for (int i = 0; i < script.localChoices.size(); ++i) {
            final Variable v = (Variable) script.localChoices.elementAt(i);
            if (v.name.equals(name)) {
                return v;
            }
        }
        // Choices come next, and null from both falls through to the globals.
        final Variable v = script.findChoice(name);
        return v != null ? v : findGlobalVariable(name);
    }

    /**
     * A variable found as findVariable does, or a new global set to 0.
     */
    public static Variable getOrCreateVariable(final ScriptContext script, final String name) {
        Variable v = findVariable(script, name);
        // A missing name becomes a global, not a local, so every script sees it afterwards.
        // Putting it in the cache makes a second call return this same object.
        if (v == null) {
            v = new Variable(name, 0);
            GameData.cache.put(name, v);
        }
        return v;
    }

    /**
     * A variable, else an item of that name, else a new global variable.
     */
    public static ValueHolder findValueHolder(final ScriptContext script, final String name) {
        final Variable v = findVariable(script, name);
        if (v != null) {
            return v;
        }
        // Reached only when no variable matched, so a variable named like an item takes precedence
        // over the item.
        final Item item = findItem(name);
        // This never returns null, since the last fallback creates a global at 0.
        return item != null ? (ValueHolder) item : getOrCreateVariable(script, name);
    }

    /**
     * The item of that name in the weapon, equipment, consumable or shop item table, in that order.
     */
    public static Item findItem(final String name) {
        // Each call builds a new outer array, but the four tables inside are the shared GameData
        // arrays.
        final Item[][] tables = itemTables();
        for (int t = 0; t < tables.length; ++t) {
            for (int i = 0; i < tables[t].length; ++i) {
                // Exact, case-sensitive match. The first hit across the tables wins, so a weapon
                // hides a same-named item in a later table.
                if (tables[t][i].name.equals(name)) {
                    return tables[t][i];
                }
            }
        }
        return null;
    }

    /**
     * The item tables by type: 0 weapons, 1 equipment, 2 consumables, 3 shop items.
     */
    public static Item[][] itemTables() {
        // loadGame's saved table bytes index into this order, so reordering it changes which table
        // an existing save writes into.
        return new Item[][] { GameData.weaponTemplates, GameData.heroes, GameData.consumables, GameData.shopItems };
    }

    public static JobTemplate findJob(final int id) {
        // Matches on the id field, not the array position, and returns null when no template has
        // that id.
        for (int i = 0; i < GameData.jobTemplates.length; ++i) {
            if (GameData.jobTemplates[i].id == id) {
                return GameData.jobTemplates[i];
            }
        }
        return null;
    }

    public static JobTemplate findJobByName(final String name) {
        // Exact name match; the first match wins and null means none.
        for (int i = 0; i < GameData.jobTemplates.length; ++i) {
            if (GameData.jobTemplates[i].name.equals(name)) {
                return GameData.jobTemplates[i];
            }
        }
        return null;
    }

    public static void setColor(final int index, final int color) {
        // No range check: index must be 0 or 1, the two entries of colors.
        ScriptCommands.colors[index] = color;
    }

    /**
     * Puts text on screen wrapped to width; a leading Characters.prefixChars character places the
     * box and is not shown; only the first character is taken so.
     */
    public static void showMessage(final ScriptContext script, String text, final int width) {
        // Reset first so that text without a prefix is centred.
        ScriptCommands.place = 0;
        for (int i = 0; i < Characters.prefixChars.length; ++i) {
            // Example: if 'D' is a prefix character, "DHello" sets place to 'D' and shows "Hello".
            // Empty text matches nothing and keeps place at 0.
            if (text.length() > 0 && text.charAt(0) == Characters.prefixChars[i]) {
                ScriptCommands.place = text.charAt(0);
                text = text.substring(1);
                break;
            }
        }
        // Replaces any earlier message outright rather than appending to it.
        ScriptCommands.lines = Random.wrap(GameData.font, text, width);
        // The new message starts its text delay from zero.
        Engine.textDelay = 0;
    }

    /**
     * Shows title at (x, y) for three seconds.
     */
    public static void showText(final Engine engine, final String title, final int x, final int y) {
        ScriptCommands.title = title;
        ScriptCommands.titleX = x;
        ScriptCommands.titleY = y;
        ScriptCommands.titleTicks = 75;
    }

    /**
     * Resumes the game saved in store rpg_slot (layout in the README). A record that cannot be
     * read leaves the title menu open.
     */
    public static void loadGame(final Engine engine, final int slot) {
        try {
            // The store name is the prefix followed by the slot number, "rpg_1" in the tests.
            // false means a missing store throws and ends in the catch.
            final RecordStore rms = RecordStore.openRecordStore(GameData.saveKeyPrefix + slot, false);
            // Only record 1 is read. getRecord returns a copy, so the store can be closed before
            // the bytes are parsed.
            final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rms.getRecord(1)));
            rms.closeRecordStore();
            // Two leading strings are skipped; the test record stores the slot's shown name and a
            // subtitle there.
            dis.readUTF();
            dis.readUTF();
            // Fixed header of five 4-byte ints in this order: stage, pixel x, pixel y, hp, money.
            final int stage = dis.readInt();
            final int x = dis.readInt();
            final int y = dis.readInt();
            final int hp = dis.readInt();
            final int money = dis.readInt();
            // From here on, a read failure has already reset the game, and the catch opens the
            // title menu over it.
            engine.resetGame();
            final PlayerData player = GameData.player;
            // the stage script declares its globals as it loads, so the saved values go in after it
            ScriptRunner.load(GameData.loadStage(stage).scriptPath, player, true);
            // A short count, then name and int pairs. An existing global is updated in place, so
            // every holder of that Variable sees the new value. An unknown name is added.
            for (int i = dis.readShort(); i > 0; --i) {
                final String name = dis.readUTF();
                final int value = dis.readInt();
                final Variable v = findGlobalVariable(name);
                if (v != null) {
                    v.setValue(value);
                }
                else {
                    GameData.cache.put(name, new Variable(name, value));
                }
            }
            final Item[][] tables = itemTables();
            // Each entry is a byte table index in itemTables order, a short entry index and an int
            // value. Example: table 1, entry 3, value 2 sets GameData.heroes[3] to 2. An index out
            // of range throws into the catch.
            for (int i = dis.readShort(); i > 0; --i) {
                final int table = dis.readByte();
                tables[table][dis.readShort()].setValue(dis.readInt());
            }
            GameData.money = money;
            // enterMap takes cells, so pixels are divided by the cell size: 100 / 16 gives cell 6.
            // The exact saved pixels are set afterwards, over whatever position enterMap chose.
            engine.game.enterMap(stage, x / Display2.getViewWidth(), y / Display2.getViewHeight());
            player.x = x;
            player.y = y;
            player.hp = hp;
            // Energy is not saved; it is refilled to maxHp.
            player.energy = player.maxHp;
        }
        catch (Exception ex) {
            engine.openScreen(1, -1);
        }
    }
}
