/*
 * Holds the game's global state in static fields and builds it once when the class loads. The
 * static initializer sets fonts, screen size and defaults, calls GameConfig.load, then reads the
 * monster, core, job and item tables from binary resources named by GameConfig, and finally probes
 * three save slots in the record store. Each table file starts with a UTF header and an int count.
 * Every loader swallows exceptions, so a bad or missing file leaves its array null or only partly
 * filled. The key helpers read only the shared keyCode field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public final class GameData
{
    public static Font font;
    public static Font largeFont;
    public static int fontHeight;
    public static int charWidth;
    public static int viewWidth;
    public static int viewHeight;
    public static int cameraTarget;
    public static long elapsedTime;
    public static String statusText;
    public static String title;
    public static boolean waitingForInput;
    public static boolean statusShown;
    public static boolean messageShown;
    public static int stageIndex;
    public static int stageCount;
    public static int chosenOption;
    public static boolean scriptsIdle;
    public static boolean dialogShown;
    /**
     * The key under test; every isXKey helper and getSlot compare only this value.
     */
    public static int keyCode;
    public static boolean choicesShown;
    public static int screenWidth;
    public static int screenHeight;
    public static Vector messageQueue;
    public static PlayerData player;
    public static Vector events;
    public static Screen currentScreen;
    public static String[] options;
    public static int[] values;
    public static int[] levels;
    public static String[] names;
    public static int limit;
    public static boolean trialMode;
    public static MonsterTemplate[] monsterTemplates;
    public static ItemTemplate[] itemTemplates;
    public static JobTemplate[] jobTemplates;
    public static int levelCap;
    public static int scrollDistanceX;
    public static int scrollDistanceY;
    public static boolean soundEnabled;
    public static int rateScale;
    public static int money;
    public static Hashtable cache;
    public static WeaponTemplate[] weaponTemplates;
    public static Equipment[] heroes;
    public static ConsumableTemplate[] consumables;
    public static ShopItemTemplate[] shopItems;
    public static String saveKeyPrefix;
    public static int saveSlotCount;
    public static boolean[] slotExists;
    public static String[] slotNames;
    public static String[] slotSummaries;
    
    /**
     * Each key test accepts two codes. Key -5 satisfies both isFireKey and isSelectKey,
     * and -6 satisfies both isSelectKey and isLeftSoftKey.
     */
    public static final boolean isUpKey() {
        return GameData.keyCode == -1 || GameData.keyCode == Canvas.KEY_NUM2;
    }
    
    public static final boolean isDownKey() {
        return GameData.keyCode == -2 || GameData.keyCode == Canvas.KEY_NUM8;
    }
    
    public static final boolean isLeftKey() {
        return GameData.keyCode == -3 || GameData.keyCode == Canvas.KEY_NUM4;
    }
    
    public static final boolean isRightKey() {
        return GameData.keyCode == -4 || GameData.keyCode == Canvas.KEY_NUM6;
    }
    
    public static final boolean isFireKey() {
        return GameData.keyCode == -5 || GameData.keyCode == Canvas.KEY_NUM5;
    }
    
    public static final boolean isSelectKey() {
        return GameData.keyCode == -5 || GameData.keyCode == -6;
    }
    
    public static final boolean isLeftSoftKey() {
        return GameData.keyCode == -6;
    }
    
    public static final boolean isRightSoftKey() {
        return GameData.keyCode == -7;
    }
    
    public static final boolean isStarKey() {
        return GameData.keyCode == Canvas.KEY_STAR;
    }
    
    public static final boolean isPoundKey() {
        return GameData.keyCode == Canvas.KEY_POUND;
    }
    
    /**
     * Only key 1 maps to slot 0. Every other key gives -1.
     */
    public static final int getSlot() {
        switch (GameData.keyCode) {
            case Canvas.KEY_NUM1: {
                return 0;
            }
            default: {
                return -1;
            }
        }
    }
    
    /**
     * Returns the stage at the given index, or null when the index is at or past the stored count
     * or any read fails. Stage records have variable length, so the loop walks past each earlier
     * record field by field before StageData reads the chosen one; for index 2 it skips records 0
     * and 1.
     */
    public static StageData loadStage(final int index) {
        StageData stage = null;
        try {
            final DataInputStream dis = Random.openStream("/" + GameConfig.stageFile + ".bin");
            dis.readUTF();
            final int count = dis.readInt();
            if (index >= count) {
                dis.close();
                return null;
            }
            // Each skipped record is two UTF strings, 8 bytes, a UTF string, a count byte n and 5n
            // bytes, 8 bytes, a count byte m and 6m bytes, a UTF string, then four bytes per entry
            // of ConstantTable.statKeys. This must match the stored record layout exactly, or the
            // reader lands mid-record.
            for (int i = 0; i < index; ++i) {
                dis.readUTF();
                dis.readUTF();
                dis.skip(8L);
                dis.readUTF();
                int numMaterials = dis.readByte();
                dis.skip(numMaterials * 5);
                dis.skip(8L);
                numMaterials = dis.readByte();
                dis.skip(numMaterials * 6);
                dis.readUTF();
                dis.skip(ConstantTable.statKeys.length << 2);
            }
            stage = new StageData(index);
            stage.readFrom(dis);
            dis.close();
        }
        catch (Exception ex) {}
        return stage;
    }
    
    private static void loadMonsters() {
        try {
            final DataInputStream dis = Random.openStream("/"
                    + GameConfig.monsterFile + ".bin");
            dis.readUTF();
            final int count = dis.readInt();
            GameData.monsterTemplates = new MonsterTemplate[count];
            for (int i = 0; i < count; ++i) {
                // Java evaluates constructor arguments left to right, so the reads follow the file
                // order: two ints, two strings, six ints, two booleans, nine ints, two strings.
                // Reordering the arguments changes which field gets which value.
                GameData.monsterTemplates[i] = new MonsterTemplate(dis
                        .readInt(), dis.readInt(), dis.readUTF(), dis
                        .readUTF(), dis.readInt(), dis.readInt(), dis
                        .readInt(), dis.readInt(), dis.readInt(), dis
                        .readInt(), dis.readBoolean(), dis.readBoolean(), dis
                        .readInt(), dis.readInt(), dis.readInt(), dis
                        .readInt(), dis.readInt(), dis.readInt(), dis
                        .readInt(), dis.readInt(), dis.readInt(), dis
                        .readUTF(), dis.readUTF());
            }
            dis.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Reads four tables from one file in fixed order: weapons, heroes, consumables and shop items,
     * each preceded by its own int count. An exception stops reading, so the tables after the
     * failing one keep whatever they held before the call.
     */
    private static void loadCoreData() {
        try {
            final DataInputStream dis = Random.openStream("/"
                    + GameConfig.coreFile + ".bin");
            dis.readUTF();
            int count = dis.readInt();
            GameData.weaponTemplates = new WeaponTemplate[count];
            for (int i = 0; i < count; ++i) {
                // Each weapon gets its array index as id, followed by two strings and six ints.
                GameData.weaponTemplates[i] = new WeaponTemplate(i, dis
                        .readUTF(), dis.readUTF(), dis.readInt(), dis
                        .readInt(), dis.readInt(), dis.readInt(), dis
                        .readInt(), dis.readInt());
            }
            count = dis.readInt();
            GameData.heroes = new Equipment[count];
            for (int i = 0; i < count; ++i) {
                // Equipment.readFrom reads each hero from the same stream, so it must consume
                // exactly one entry for the next one and the following counts to line up.
                GameData.heroes[i] = new Equipment(i);
                GameData.heroes[i].readFrom(dis);
            }
            count = dis.readInt();
            GameData.consumables = new ConsumableTemplate[count];
            for (int i = 0; i < count; ++i) {
                GameData.consumables[i] = new ConsumableTemplate(i, dis
                        .readUTF(), dis.readUTF(), dis.readInt());
            }
            count = dis.readInt();
            GameData.shopItems = new ShopItemTemplate[count];
            for (int i = 0; i < count; ++i) {
                // Shop items carry their index, two strings and three ints.
                GameData.shopItems[i] = new ShopItemTemplate(i, dis.readUTF(),
                        dis.readUTF(), dis.readInt(), dis.readInt(), dis
                                .readInt());
            }
            dis.close();
        }
        catch (Exception ex) {}
    }
    
    private static void loadItems() {
        try {
            final DataInputStream dis = Random.openStream("/"
                    + GameConfig.itemFile + ".bin");
            dis.readUTF();
            final int count = dis.readInt();
            GameData.itemTemplates = new ItemTemplate[count];
            for (int i = 0; i < count; ++i) {
                GameData.itemTemplates[i] = new ItemTemplate(dis.readUTF(), dis
                        .readUTF(), dis.readUTF());
            }
            dis.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Each job is two ints and two strings, then a start block of conditions and actions, then an
     * end block of conditions, actions, rewards and a closing int. Every list length is a signed
     * byte, so lists hold 0 to 127 entries; a stored count above 127 reads as negative, the array
     * allocation throws, and loading stops.
     */
    private static void loadJobs() {
        try {
            final DataInputStream dis = Random.openStream("/"
                    + GameConfig.jobFile + ".bin");
            dis.readUTF();
            final int count = dis.readInt();
            GameData.jobTemplates = new JobTemplate[count];
            for (int i = 0; i < count; ++i) {
                GameData.jobTemplates[i] = new JobTemplate(dis.readInt(), dis
                        .readInt(), dis.readUTF(), dis.readUTF());
                final JobTemplate job = GameData.jobTemplates[i];
                job.start = new JobStart();
                final JobStart start = job.start;
                final byte startConditionCount = dis.readByte();
                start.conditions = new JobCondition[startConditionCount];
                for (int k = 0; k < startConditionCount; ++k) {
                    final JobCondition condition = new JobCondition();
                    condition.read(dis);
                    start.conditions[k] = condition;
                }
                final byte startActionCount = dis.readByte();
                start.actions = new JobAction[startActionCount];
                for (int k = 0; k < startActionCount; ++k) {
                    final JobAction action = new JobAction();
                    action.read(dis, true);
                    start.actions[k] = action;
                }
                job.end = new JobEnd();
                final JobEnd end = job.end;
                final byte endConditionCount = dis.readByte();
                end.conditions = new JobCondition[endConditionCount];
                for (int k = 0; k < endConditionCount; ++k) {
                    final JobCondition condition = new JobCondition();
                    condition.read(dis);
                    end.conditions[k] = condition;
                }
                final byte endActionCount = dis.readByte();
                end.actions = new JobAction[endActionCount];
                for (int k = 0; k < endActionCount; ++k) {
                    final JobAction action = new JobAction();
                    action.read(dis, true);
                    end.actions[k] = action;
                }
                final byte rewardCount = dis.readByte();
                end.rewards = new JobReward[rewardCount];
                for (int k = 0; k < rewardCount; ++k) {
                    final JobReward reward = new JobReward();
                    // each reward entry carries an int that is read and not kept
                    dis.readInt();
                    end.rewards[k] = reward;
                }
                // The int after the rewards closes the job entry; the next job starts right after
                // it.
                end.value = dis.readInt();
            }
            dis.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Fills slotNames and slotSummaries for one slot from the two UTF strings at the start of
     * record 1 and returns true. Any failure, including a missing store or record, puts a
     * placeholder name and an empty summary in the slot and returns false.
     */
    private static boolean readSaveSlot(final int slot, final String recordName) {
        try {
            // throws when the record store does not exist yet
            RecordStore.openRecordStore(recordName, false).closeRecordStore();
            RecordStore rms = null;
            // Opening with create set does not make new stores here, since the check above has
            // already thrown for a missing one.
            rms = RecordStore.openRecordStore(recordName, true);
            final byte[] raw = rms.getRecord(1);
            final DataInputStream dis = new DataInputStream(
                    new ByteArrayInputStream(raw));
            GameData.slotNames[slot] = dis.readUTF();
            GameData.slotSummaries[slot] = dis.readUTF();
            rms.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            GameData.slotNames[slot] = "Không lưu";
            GameData.slotSummaries[slot] = "";
            return false;
        }
    }
    
    static {
        // Small plain system font for body text; its height is cached in fontHeight for layout.
        GameData.fontHeight = (GameData.font = Font.getFont(0, 0, 8))
                .getHeight();
        // Advance width of one wide CJK glyph; PurchaseMenu places its cancel label two of these
        // widths from the right edge.
        GameData.charWidth = GameData.font.charWidth('啊');
        GameData.largeFont = Font.getFont(0, 0, 16);
        Font.getFont(0, 0, 0);
        // The screen size is fixed at 240 by 320 rather than read from the canvas, and the view
        // starts at the same size.
        GameData.screenWidth = 240;
        GameData.screenHeight = 320;
        GameData.viewWidth = GameData.screenWidth;
        GameData.viewHeight = GameData.screenHeight;
        GameData.messageQueue = new Vector();
        GameData.events = new Vector();
        GameData.limit = 2000;
        GameData.soundEnabled = false;
        GameData.rateScale = 100;
        GameData.money = 5000;
        GameData.cache = new Hashtable();
        GameData.saveKeyPrefix = "rpg_";
        // saveSlotCount is set to 3 inside the first allocation, so all three slot arrays share
        // that length.
        GameData.slotExists = new boolean[GameData.saveSlotCount = 3];
        GameData.slotNames = new String[GameData.saveSlotCount];
        GameData.slotSummaries = new String[GameData.saveSlotCount];
        // GameConfig.load runs before the loaders, which build their resource paths from
        // GameConfig's file-name fields.
        GameConfig.load();
        loadMonsters();
        loadCoreData();
        loadJobs();
        loadItems();
        // Slots are probed as record stores named saveKeyPrefix plus the slot number, rpg_0 to
        // rpg_2, and slotExists records which ones could be read.
        for (int i = 0; i < GameData.saveSlotCount; ++i) {
            final String recordName = String.valueOf(GameData.saveKeyPrefix)
                    + i;
            GameData.slotExists[i] = readSaveSlot(i, recordName);
        }
    }
}
