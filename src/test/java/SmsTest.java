/*
 * Drives the upgrade prompt that key 0 opens as screenMode 3, which either key closes back to
 * screenMode 0; whether * pays depends on the test Connection. Refused, the weapon stays 3;
 * accepted, it steps to 4 and the message kept in Connection.sent carries the service number and
 * codeSetSmall.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/**
 * The weapon-upgrade prompt that key 0 opens: * pays by SMS, # cancels.
 */
public class SmsTest {

    @Test
    public void starWithoutSmsAndHashCloseThePromptUnpaid() throws Exception {
        GameCanvas canvas = Phone.play();
        canvas.keyPressed(GameCanvas.KEY_0);
        assertEquals(3, canvas.screenMode);
        canvas.keyPressed(GameCanvas.KEY_STAR);
        canvas.keyReleased(GameCanvas.KEY_STAR);
        assertEquals(0, canvas.screenMode);
        assertEquals(3, canvas.player.getWeapon());
        canvas.keyPressed(GameCanvas.KEY_0);
        assertEquals(3, canvas.screenMode);
        canvas.keyPressed(GameCanvas.KEY_POUND);
        assertEquals(0, canvas.screenMode);
        assertEquals(3, canvas.player.getWeapon());
    }

    @Test
    public void aSentSmsGivesTheNextWeapon() throws Exception {
        GameCanvas canvas = Phone.play();
        // accept is static and shared by all tests, so finally restores the refusal.
        Connection.accept = true;
        try {
            canvas.keyPressed(GameCanvas.KEY_0);
            canvas.keyPressed(GameCanvas.KEY_STAR);
        } finally {
            Connection.accept = false;
        }
        assertEquals(0, canvas.screenMode);
        assertEquals(4, canvas.player.getWeapon());
        assertEquals("sms://" + canvas.serviceNumber, Connection.sent.address);
        assertEquals(canvas.codeSetSmall, Connection.sent.payload);
    }
}
