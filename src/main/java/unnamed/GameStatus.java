/*
 * Holds one static int that the screens read and set to track the game-wide state.
 */
package unnamed;

/**
 * Game-wide state: 0 at the title, 2 once the menu asks for a new game (the Engine then plays its
 * opening), 3 while a game runs.
 */
public final class GameStatus {
    public static int state;
}
