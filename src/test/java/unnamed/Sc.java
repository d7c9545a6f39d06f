/*
 * Assembles a script in memory as a run of blocks, each a short opcode followed by its strings and
 * ints, and counts them as they are added. run then appends a closing opcode 52 block and writes
 * the file: the block count, the blocks, a single entry named main, and the global and local
 * tables as name and int pairs. The file goes in the classpath root so ScriptRunner.load finds it
 * as "/" plus the name. All op calls must come before run, which reads the buffer once.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cat.platform.j2me.MainLet;

/**
 * Writes a compiled script (.sc) onto the test classpath, block by block, and runs it in the game.
 */
final class Sc {
    /**
     * Bytes only ever reach this buffer through out, and count rises once per block, so the short
     * written first in run matches the blocks that follow.
     */
    private final ByteArrayOutputStream blocks = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(this.blocks);
    private int count;
    /**
     * Flat name and value pairs such as {"r", "0"}: the length must be even and each value must
     * parse as a decimal int.
     */
    private final String[] globals;
    private final String[] locals;

    Sc(final String[] globals, final String[] locals) {
        this.globals = globals;
        this.locals = locals;
    }

    Sc() {
        this(new String[0], new String[0]);
    }

    /** One block; a count of -1 in OpcodeTable is written before the operands. */
    Sc op(final int op, final String[] strings, final int... ints) throws IOException {
        this.out.writeShort(op);
        if (OpcodeTable.stringCounts[op] == -1) {
            this.out.writeInt(strings.length);
        }
        if (OpcodeTable.intCounts[op] == -1) {
            this.out.writeInt(ints.length);
        }
        // All strings come before all ints; writeUTF prefixes each string with a two-byte length.
        for (int i = 0; i < strings.length; ++i) {
            this.out.writeUTF(strings[i]);
        }
        for (int i = 0; i < ints.length; ++i) {
            this.out.writeInt(ints[i]);
        }
        ++this.count;
        return this;
    }

    Sc op(final int op, final int... ints) throws IOException {
        return this.op(op, new String[0], ints);
    }

    Sc op(final int op, final String s, final int... ints) throws IOException {
        return this.op(op, new String[] { s }, ints);
    }

    /** Writes the script as /name.sc (with a closing block that never runs) and starts it. */
    ScriptContext run(final String name) throws Exception {
        // Added here, so the written count is one more than the blocks the caller wrote.
        this.op(52);
        // Resolves the test output directory, so t_flow becomes t_flow.sc there and a later run
        // with the same name overwrites it.
        final File file = new File(Sc.class.getResource("/").getPath(), name + ".sc");
        final DataOutputStream f = new DataOutputStream(new FileOutputStream(file));
        f.writeShort(this.count);
        f.write(this.blocks.toByteArray());
        f.writeShort(1);
        f.writeUTF("main");
        f.writeByte(0);
        f.writeShort(0);
        // Counts pairs, not array entries: {"r", "0"} gives 1.
        f.writeShort(this.globals.length / 2);
        for (int i = 0; i < this.globals.length; i += 2) {
            f.writeUTF(this.globals[i]);
            f.writeInt(Integer.parseInt(this.globals[i + 1]));
        }
        f.writeShort(this.locals.length / 2);
        for (int i = 0; i < this.locals.length; i += 2) {
            f.writeUTF(this.locals[i]);
            f.writeInt(Integer.parseInt(this.locals[i + 1]));
        }
        f.close();
        // the game's loop steps scripts too: it waits while this one starts
        final Engine e = Engine.instance;
        final int screen = e.screenCode;
        e.screenCode = 1000;
        Emu.sleep(60);
        ScriptRunner.clearCache();
        final ScriptContext script = ScriptRunner.load("/" + name, GameData.player, true);
        ScriptRunner.start(script);
        // unless a screen the script opened hid the canvas, whose own pause then holds 1000
        if (e.screenCode == 1000 && ((Integer) Emu.field(MainLet.instance.canvas, "savedState")).intValue() == -1) {
            e.screenCode = screen;
        }
        return script;
    }

    /**
     * findGlobalVariable gives null for a name never set, so this throws NullPointerException
     * there; tests that expect absence call findGlobalVariable directly.
     */
    static int global(final String name) {
        return ScriptCommands.findGlobalVariable(name).getValue();
    }
}
