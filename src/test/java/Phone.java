/*
 * Starts the MIDlet in the emulator's headless host on the first canvas() call and keeps it in a
 * static field, so all tests share one host and one game. canvas() waits for the GameCanvas to be
 * shown, stops its timers and resumes it, so frames advance only when a test calls updateFrame,
 * itself or through frames().
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test run in the emulator's headless mode, as
 * `org.microemu.app.Headless --appclassloader system Exodus` does, and hands its canvas to the
 * tests at the logo with the timers stopped, so that each test drives the frames itself.
 */
public class Phone {
    static Exodus midlet = null;

    static synchronized GameCanvas canvas() throws InterruptedException {
        if (midlet == null) {
            Headless.main(new String[] {"--appclassloader", "system", "Exodus"});
            midlet = (Exodus) MIDletBridge.getCurrentMIDlet();
        }
        GameCanvas canvas = (GameCanvas) shown(GameCanvas.class);
        canvas.stopTimers();
        canvas.resumeGame();
        return canvas;
    }

    /**
     * What the phone shows once it is of the type: the host switches screens on its own thread.
     */
    static Displayable shown(Class type) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, about five seconds; if the type never shows it
        // returns whatever is current, and the caller's cast then fails.
        for (int i = 0; i < 100 && !type.isInstance(Display.getDisplay(midlet).getCurrent()); i++) {
            Thread.sleep(50);
        }
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * From the logo through the menu's new game and the background screen into play.
     */
    static GameCanvas play() throws InterruptedException {
        GameCanvas canvas = canvas();
        canvas.keyPressed(GameCanvas.KEY_2);
        canvas.keyPressed(GameCanvas.KEY_5);
        canvas.keyPressed(GameCanvas.KEY_5);
        return canvas;
    }

    /**
     * Frames as the timer runs them: only while in play.
     */
    static void frames(GameCanvas canvas, int count) {
        // A count past the end of play is harmless: the loop stops as soon as state leaves 3.
        for (int i = 0; i < count && canvas.state == 3; i++) {
            canvas.updateFrame();
        }
    }

    /**
     * Brings the boss in and takes it down, then runs the frames until the save prompt may show.
     */
    static void clearStage(GameCanvas canvas) {
        canvas.board.spawnBoss();
        canvas.board.enemies[7].setDestroyed(true);
        canvas.board.enemies[6].setDestroyed(true);
        frames(canvas, 14);
    }
}
