/*
 * Runs the game loop on a full-screen Canvas and passes painting and key events to the current
 * Scene. run() updates the scene, repaints, waits in serviceRepaints, then sleeps so each frame
 * takes at least 40 ms; once stop() sets the flag, the loop ends and MainLet.quitApp is called.
 * Hiding the canvas pauses the Engine screen and the scene and parks Engine.instance.screenCode at
 * 1000, and the next key press restores it. setScene must be called before the loop or any event,
 * because scene is used without a null check.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements SceneHost, Runnable
{
    /**
     * Screen code held during a pause; -1 means none is held.
     */
    private int savedState;
    private Scene scene;
    private static volatile boolean stopped;
    private static long fps;
    private static long tick;
    
    public GameCanvas() {
        this.savedState = -1;
        this.setFullScreenMode(true);
    }
    
    protected final void hideNotify() {
        super.hideNotify();
        if (Engine.instance.currentScreen != null) {
            Engine.instance.currentScreen.pause();
        }
        // The 1000 check keeps a second hide from overwriting the code saved by the first.
        if (Engine.instance.screenCode != 1000) {
            this.savedState = Engine.instance.screenCode;
            Engine.instance.screenCode = 1000;
        }
        this.scene.pause();
        
    }
    
    protected final void showNotify() {
        super.showNotify();
        
    }
    
    public final void paint(final Graphics g) {
        // While paused the scene is not painted; a black view with two centered white lines
        // replaces it.
        if (Engine.instance.screenCode == 1000) {
            g.setColor(0);
            g.fillRect(0, 0, GameData.screenWidth, GameData.viewHeight);
            g.setColor(16777215);
            g.drawString("Tạm dừng", GameData.screenWidth >> 1,
                    GameData.viewHeight >> 1, 17);
            g.drawString("Nhấn phím bất kỳ để tiếp tục trò chơi",
                    GameData.screenWidth / 2, GameData.viewHeight / 2 + 5
                            + GameData.font.getHeight(), 17);
            return;
        }
        this.scene.paint(g);
        g.setColor(-1);
        g.drawString("fps " + GameCanvas.fps, GameData.screenWidth, 0, 24);
    }

    public final void setScene(final Scene scene) {
        this.scene = scene;
    }
    
    protected final void keyPressed(final int keyCode) {
        // The key that ends the pause is still passed on to the scene.
        if (Engine.instance.screenCode == 1000) {
            Engine.instance.screenCode = this.savedState;
            this.savedState = -1;
            if (Engine.instance.currentScreen != null) {
                Engine.instance.closeMenu();
            }
            this.scene.resume();
        }
        this.scene.keyPressed(keyCode);
    }
    
    protected final void keyReleased(final int keyCode) {
        this.scene.keyReleased(keyCode);
    }
    
    public final void run() {
        // Both stamps are taken 1 ms early, so even the first rate division has a nonzero divisor.
        final long timer = System.currentTimeMillis() - 1L;
        while (!GameCanvas.stopped) {
            GameCanvas.tick += 1000L;
            final long frameStart = System.currentTimeMillis() - 1L;
            this.scene.update();
            this.repaint();
            this.serviceRepaints();
            final long frameTime = System.currentTimeMillis() - frameStart;
            // Caps the loop at 25 frames per second: a 15 ms frame sleeps 25 ms.
            if (frameTime < 40L) {
                try {
                    Thread.sleep(40L - frameTime);
                }
                catch (InterruptedException ex) {}
            }
            else {
                Thread.yield();
            }
            // tick grows by 1000 per frame, so this is the average rate since run began: 250
            // frames over 10001 ms gives 250000 / 10001 = 24.
            GameCanvas.fps = GameCanvas.tick
                    / (System.currentTimeMillis() - timer);
        }
        MainLet.quitApp();
    }
    
    public final void stop() {
        GameCanvas.stopped = true;
    }
    
    static {
        GameCanvas.tick = 0L;
        GameCanvas.stopped = false;
    }
}
