/*
 * Holds one stage that readFrom parses from a stream. readFrom must consume the fields in the
 * file's exact order, because GameData.loadStage skips earlier records the same way. The
 * constructor stores only the index, so every other field stays null or zero until readFrom runs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One stage record of the stage file (layout in the README): its map, where the player starts,
 * its script, its monsters, its colours, its layer objects and the player's stats on it.
 */
public final class StageData {
    public int index;
    public String name;
    public String mapPath;
    public String scriptPath;
    public String objectPath;
    public int startX;
    public int startY;
    public int floorColor;
    public int wallColor;
    /** Each entry: monster template, cell x, cell y. */
    public int[][] monsters;
    /** Each entry: layer (0 lower, 1 middle, 2 upper), action, cell x, cell y. */
    public int[][] objects;
    public int[] stats;

    public StageData(final int index) {
        this.index = index;
    }

    /**
     * Reads exactly what GameData.loadStage skips for an earlier record.
     */
    public final void readFrom(final DataInputStream dis) throws IOException {
        this.name = dis.readUTF();
        this.mapPath = dis.readUTF();
        this.startX = dis.readInt();
        this.startY = dis.readInt();
        this.scriptPath = dis.readUTF();
        // Counts are signed bytes. A count byte above 127 reads negative, and the array allocation
        // throws NegativeArraySizeException.
        this.monsters = new int[dis.readByte()][];
        for (int i = 0; i < this.monsters.length; ++i) {
            // Template byte plus two cell shorts: 5 bytes per monster.
            this.monsters[i] = new int[] { dis.readByte(), dis.readShort(), dis.readShort() };
        }
        this.floorColor = dis.readInt();
        this.wallColor = dis.readInt();
        this.objects = new int[dis.readByte()][];
        for (int i = 0; i < this.objects.length; ++i) {
            // Layer byte, action byte and two cell shorts: 6 bytes per object.
            this.objects[i] = new int[] { dis.readByte(), dis.readByte(), dis.readShort(), dis.readShort() };
        }
        this.objectPath = dis.readUTF();
        // The record holds one int per ConstantTable.statKeys entry. If that table's length
        // changes, the file must change with it.
        this.stats = new int[ConstantTable.statKeys.length];
        for (int i = 0; i < this.stats.length; ++i) {
            this.stats[i] = dis.readInt();
        }
    }
}
