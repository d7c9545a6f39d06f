/*
 * Declares what a canvas calls each frame and on key and pause events.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What the GameCanvas runs: one update and one paint per frame, and the keys it receives.
 */
public interface Scene {
    void update();

    void paint(Graphics g);

    void keyPressed(int keyCode);

    void keyReleased(int keyCode);

    void pause();

    void resume();
}
