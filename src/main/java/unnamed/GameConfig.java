/*
 * Fills in the five data-file base names; load must run before any name is read, since all five
 * start as null.
 */
package unnamed;

/**
 * Names of the data files that GameData loads, each read as "/" + name + ".bin".
 */
public final class GameConfig {
    public static String stageFile;
    public static String monsterFile;
    public static String coreFile;
    public static String itemFile;
    public static String jobFile;

    public static void load() {
        GameConfig.stageFile = "stage";
        GameConfig.monsterFile = "monster";
        GameConfig.coreFile = "core";
        GameConfig.itemFile = "item";
        GameConfig.jobFile = "job";
    }
}
