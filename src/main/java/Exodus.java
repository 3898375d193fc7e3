/*
 * Ties the canvas to the MIDlet lifecycle. The first startApp builds and loads the canvas and
 * resumes the game, every startApp restarts its timers and shows it, and pauseApp and destroyApp
 * stop the timers.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the host starts it by this class name. It builds the canvas once and runs its
 * timers while the application is in the foreground.
 */
public class Exodus extends MIDlet {
    private GameCanvas canvas = null;

    protected void startApp() {
        // startApp runs again after each pause, so the canvas and its game state are built only
        // once.
        if (this.canvas == null) {
            this.canvas = new GameCanvas();
            this.canvas.load(this);
            this.canvas.resumeGame();
        }
        this.canvas.startTimers();
        this.load(this.canvas);
    }

    protected void pauseApp() {
        this.canvas.stopTimers();
    }

    protected void destroyApp(boolean unconditional) {
        if (this.canvas != null) {
            this.canvas.stopTimers();
        }
    }

    public void exit() {
        this.destroyApp(true);
        this.notifyDestroyed();
    }

    /**
     * Shows the canvas again, as after the name form.
     */
    public void load(GameCanvas canvas) {
        Display.getDisplay(this).setCurrent(canvas);
    }
}
