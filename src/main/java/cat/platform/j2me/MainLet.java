/*
 * Starts the game on the device. startApp builds one GameCanvas, gives it a new Engine as its
 * scene, shows it and runs the canvas on its own thread. The static instance lets quitApp reach
 * the MIDlet once the loop stops.
 */
package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Engine;
import unnamed.GameCanvas;

/**
 * The MIDlet: it shows the GameCanvas running the Engine and starts the canvas's loop thread.
 */
public class MainLet extends MIDlet {
    public static MainLet instance;
    public Display display;
    public GameCanvas canvas;

    public MainLet() {
        MainLet.instance = this;
    }

    protected void startApp() {
        // A canvas already exists only after an earlier start, so this branch never starts a
        // second loop thread.
        if (this.canvas != null) {
            // back from pauseApp: the loop thread still runs
            this.display.setCurrent(this.canvas);
            return;
        }
        this.display = Display.getDisplay(this);
        this.canvas = new GameCanvas();
        this.canvas.setScene(new Engine());
        this.display.setCurrent(this.canvas);
        new Thread(this.canvas).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(final boolean unconditional) {
    }

    /**
     * Called once the game loop has ended.
     */
    public static void quitApp() {
        MainLet.instance.destroyApp(true);
        MainLet.instance.notifyDestroyed();
    }
}
