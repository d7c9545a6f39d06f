/*
 * Loads a stage's walkability grid and its decorative objects, answers collision queries through
 * isPassable, and paints the map. The constructor reads the map stream, then sorts stage.objects
 * into three exactly sized layer arrays. paint re-sorts the actors by y when actorsDirty is set,
 * fills the visible cells with the floor or wall colour, then alternates each object layer with
 * the actors of that layer. Callers set the scroll position through scrollX and scrollY.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The map view of a stage: a grid of 16-pixel cells read from the stage's map file (short width,
 * short height, then one byte a cell, row by row: 0 floor, anything else wall), the objects of its
 * three layers and the actors, seen from (scrollX, scrollY).
 */
public final class Display2 {
    public int mapWidth;
    public int mapHeight;
    public boolean[][] passable;
    public int scrollX;
    public int scrollY;
    /** The map's size in pixels. */
    public int maxScrollX;
    public int maxScrollY;
    public boolean redrawRequired;
    public boolean cameraDirty;
    public boolean cameraLocked;
    /**
     * While this is true, the next paint re-sorts the actors by y and then clears it.
     */
    public boolean actorsDirty;
    public ActorList actors;
    public GameObject[] lowerObjects;
    public GameObject[] middleObjects;
    public GameObject[] upperObjects;
    private int floorColor;
    private int wallColor;

    public Display2(final StageData stage) {
        this.actors = new ActorList();
        this.floorColor = stage.floorColor;
        this.wallColor = stage.wallColor;
        try {
            final DataInputStream dis = Random.openStream(stage.mapPath);
            this.mapWidth = dis.readShort();
            this.mapHeight = dis.readShort();
            this.passable = new boolean[this.mapHeight][this.mapWidth];
            for (int y = 0; y < this.mapHeight; ++y) {
                for (int x = 0; x < this.mapWidth; ++x) {
                    this.passable[y][x] = dis.readByte() == 0;
                }
            }
            dis.close();
        }
        catch (IOException ex) {
            // A missing or unreadable map leaves a 0 by 0 grid, so isPassable answers false
            // everywhere and paint draws no cells.
            this.passable = new boolean[this.mapHeight = 0][this.mapWidth = 0];
        }
        this.maxScrollX = this.mapWidth * getViewWidth();
        this.maxScrollY = this.mapHeight * getViewHeight();
        // Works in two passes: count each layer's entries to size its array, then reset the counts
        // and reuse them as fill positions. Each entry is {layer, action, cellX, cellY}, and layer
        // must be 0, 1 or 2 or the array index throws.
        final int[] counts = new int[3];
        for (int i = 0; i < stage.objects.length; ++i) {
            ++counts[stage.objects[i][0]];
        }
        final GameObject[][] layers = { this.lowerObjects = new GameObject[counts[0]],
                this.middleObjects = new GameObject[counts[1]], this.upperObjects = new GameObject[counts[2]] };
        counts[0] = counts[1] = counts[2] = 0;
        for (int i = 0; i < stage.objects.length; ++i) {
            final int[] entry = stage.objects[i];
            final GameObject o = new GameObject();
            o.sprite = new Resource(stage.objectPath);
            o.setAnimation(entry[1]);
            // Objects stand at the centre of their cell, so cell (3, 2) puts one at (56, 40).
            o.x = entry[2] * getViewWidth() + (getViewWidth() >> 1);
            o.y = entry[3] * getViewHeight() + (getViewHeight() >> 1);
            layers[entry[0]][counts[entry[0]]++] = o;
        }
    }

    /**
     * Width of a map cell in pixels.
     */
    public static int getViewWidth() {
        return 16;
    }

    public static int getViewHeight() {
        return 16;
    }

    public final void addNpc(final Npc npc, final int id) {
        npc.id = id;
        this.actors.add(npc, true);
    }

    /**
     * Whether the pixel lies in a floor cell of the map.
     */
    public final boolean isPassable(final int x, final int y) {
        // The x and y sign checks are needed because division truncates toward zero: x = -5 gives
        // cx = 0 and would otherwise read cell 0.
        final int cx = x / getViewWidth();
        final int cy = y / getViewHeight();
        return x >= 0 && y >= 0 && cx < this.mapWidth && cy < this.mapHeight && this.passable[cy][cx];
    }

    public final boolean isInView(final GameObject o) {
        // The right and bottom edges are exclusive: with scrollX 0 and a 240-pixel-wide screen, x
        // 239 is in view and x 240 is not.
        return o.x >= this.scrollX && o.x < this.scrollX + GameData.screenWidth && o.y >= this.scrollY
                && o.y < this.scrollY + GameData.screenHeight;
    }

    /**
     * Draws the cells in view, then from the bottom up: lower objects, layer-0 actors, middle
     * objects, layer-1 actors, upper objects, layer-2 actors. Hidden ones are skipped.
     */
    public final void paint(final Graphics g) {
        if (this.actorsDirty) {
            // keeps actors in order of y, so the nearer one is drawn over the farther
            for (int i = 1; i < this.actors.size(); ++i) {
                final Object o = this.actors.elementAt(i);
                int k = i;
                while (k > 0 && ((GameObject) this.actors.elementAt(k - 1)).y > ((GameObject) o).y) {
                    this.actors.setElementAt(this.actors.elementAt(k - 1), k);
                    --k;
                }
                this.actors.setElementAt(o, k);
            }
            this.actorsDirty = false;
        }
        final int w = getViewWidth();
        final int h = getViewHeight();
        // Starts at the row that holds scrollY, never below row 0, and stops at the first row that
        // starts below the screen. With scrollY 40 and a 100-pixel screen it draws rows 2 to 8,
        // since 8 * 16 = 128 is below 140 and 9 * 16 = 144 is not.
        for (int cy = Math.max(0, this.scrollY / h); cy < this.mapHeight && cy * h < this.scrollY + GameData.screenHeight; ++cy) {
            for (int cx = Math.max(0, this.scrollX / w); cx < this.mapWidth && cx * w < this.scrollX + GameData.screenWidth; ++cx) {
                g.setColor(this.passable[cy][cx] ? this.floorColor : this.wallColor);
                g.fillRect(cx * w - this.scrollX, cy * h - this.scrollY, w, h);
            }
        }
        final GameObject[][] layers = { this.lowerObjects, this.middleObjects, this.upperObjects };
        for (int layer = 0; layer < 3; ++layer) {
            for (int i = 0; i < layers[layer].length; ++i) {
                if (layers[layer][i].value) {
                    layers[layer][i].drawAt(g, this.scrollX, this.scrollY);
                }
            }
            // The actors are scanned once per layer, so an actor whose layer is outside 0 to 2 is
            // never drawn.
            for (int i = 0; i < this.actors.size(); ++i) {
                final GameObject o = (GameObject) this.actors.elementAt(i);
                if (o.value && o.layer == layer) {
                    o.drawAt(g, this.scrollX, this.scrollY);
                }
            }
        }
    }
}
