/*
 * Checks that choosing the menu's exit row ends the MIDlet under the MicroEmulator host, which
 * then puts another MIDlet in its place.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    /**
     * Menu entry 5 ends the MIDlet: the host takes it down and shows its own launcher.
     */
    @Test
    public void exitFromTheMenuDestroysTheMidlet() throws Exception {
        GameCanvas canvas = Phone.canvas();
        canvas.keyPressed(GameCanvas.KEY_2);
        // Up from row 0 wraps to the last row, 5.
        canvas.keyPressed(GameCanvas.KEY_UP);
        assertSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
        canvas.keyPressed(GameCanvas.KEY_FIRE);
        // Polls up to 40 times at 50 ms, since the host may switch MIDlets after keyPressed
        // returns.
        for (int i = 0; i < 40 && MIDletBridge.getCurrentMIDlet() == Phone.midlet; i++) {
            Thread.sleep(50);
        }
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
