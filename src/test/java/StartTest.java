/*
 * Checks that the first canvas() call leaves the game at state 0 and that painting it gives colour
 * 0xA6CAF0 at the top-left pixel, alpha ignored.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    /**
     * The host starts the MIDlet, which shows its canvas at the logo.
     */
    @Test
    public void theMidletStartsAtTheLogo() throws Exception {
        GameCanvas canvas = Phone.canvas();
        assertEquals(0, canvas.state);
        Image screen = Image.createImage(128, 128);
        canvas.needRedraw = false;
        canvas.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0xA6CAF0, pixel[0] & 0xFFFFFF);
    }
}
