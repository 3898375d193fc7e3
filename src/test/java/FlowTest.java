/*
 * Drives the real GameCanvas that the MIDlet built through its screens, using keyPressed and
 * direct paint calls. Each transition is checked through the canvas's public fields: state,
 * menuIndex, slideOffsets, board, player, scores, and the music and image fields. The Phone helper
 * supplies a fresh canvas, a game in play, a cleared stage and the screen now shown. Saved games
 * and scores are checked through GameStorage on the stores ExodusGameData and Exodus_Name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/**
 * The screens around play, driven by keys and frames on the canvas that the MIDlet built.
 */
public class FlowTest {
    /**
     * One tick's drawing: the timer clears needRedraw before it repaints. Returns the screen.
     */
    private Image paint(GameCanvas canvas, int times) {
        // A fresh 128 by 128 image on each call, so the pixels returned come only from these
        // paints.
        Image screen = Image.createImage(128, 128);
        for (int i = 0; i < times; i++) {
            canvas.needRedraw = false;
            canvas.paint(screen.getGraphics());
        }
        return screen;
    }

    @Test
    public void theChosenMenuRowSlidesOutAndTheChoiceWraps() throws Exception {
        GameCanvas canvas = Phone.canvas();
        canvas.keyPressed(GameCanvas.KEY_2);
        assertEquals(1, canvas.state);
        // The chosen row moves 5 pixels a paint up to 25, so six paints reach the cap.
        paint(canvas, 6);
        assertEquals(25, canvas.slideOffsets[0]);
        canvas.keyPressed(GameCanvas.KEY_UP);
        assertEquals(5, canvas.menuIndex);
        // After two paints the new row 5 is at 10, and the old row 0 has come back from 25 to 15.
        paint(canvas, 2);
        assertEquals(10, canvas.slideOffsets[5]);
        assertEquals(15, canvas.slideOffsets[0]);
        // Four more paints would give 30 and -5, which are held at 25 and 0.
        paint(canvas, 4);
        assertEquals(25, canvas.slideOffsets[5]);
        assertEquals(0, canvas.slideOffsets[0]);
        // Down from the last row wraps back to row 0.
        canvas.keyPressed(GameCanvas.KEY_DOWN);
        assertEquals(0, canvas.menuIndex);
    }

    @Test
    public void helpAboutAndSoundAnswerFromTheMenuAndPause() throws Exception {
        GameCanvas canvas = Phone.canvas();
        canvas.keyPressed(GameCanvas.KEY_2);
        // The menu keeps its row on return, so each further 8 moves one row down: row 2 opens
        // state 7, row 3 state 9, and row 4 toggles sound in place.
        canvas.keyPressed(GameCanvas.KEY_8);
        canvas.keyPressed(GameCanvas.KEY_8);
        canvas.keyPressed(GameCanvas.KEY_5);
        assertEquals(7, canvas.state);
        canvas.keyPressed(GameCanvas.KEY_9);
        assertEquals(1, canvas.state);
        canvas.keyPressed(GameCanvas.KEY_8);
        canvas.keyPressed(GameCanvas.KEY_5);
        assertEquals(9, canvas.state);
        canvas.keyPressed(GameCanvas.KEY_STAR);
        assertEquals(1, canvas.state);
        canvas.keyPressed(GameCanvas.KEY_8);
        canvas.keyPressed(GameCanvas.KEY_5);
        assertEquals(0, canvas.soundOn);
        canvas.keyPressed(GameCanvas.KEY_5);
        assertEquals(1, canvas.soundOn);

        canvas = Phone.play();
        // In play, FIRE opens state 5. Its second row toggles sound and its first returns to state
        // 3.
        canvas.keyPressed(GameCanvas.KEY_FIRE);
        assertEquals(5, canvas.state);
        canvas.keyPressed(GameCanvas.KEY_DOWN);
        canvas.keyPressed(GameCanvas.KEY_FIRE);
        assertEquals(0, canvas.soundOn);
        canvas.keyPressed(GameCanvas.KEY_UP);
        canvas.keyPressed(GameCanvas.KEY_FIRE);
        assertEquals(3, canvas.state);
    }

    @Test
    public void aNewGameShowsTheBackgroundThenPlaysTheChosenStage() throws Exception {
        GameCanvas canvas = Phone.canvas();
        canvas.keyPressed(GameCanvas.KEY_2);
        // A digit key on the menu picks the start stage before the game begins.
        canvas.keyPressed(GameCanvas.KEY_3);
        assertEquals(3, canvas.board.getStage());
        canvas.keyPressed(GameCanvas.KEY_5);
        assertEquals(2, canvas.state);
        // Starting a game releases the menu music and creates the game music.
        assertNull(canvas.menuMusic);
        assertNotNull(canvas.gameMusic);
        paint(canvas, 1);
        canvas.keyPressed(GameCanvas.KEY_5);
        assertEquals(3, canvas.state);
        // Leaving the background screen releases its image.
        assertNull(canvas.bgImage);
        assertEquals(3, canvas.board.getStage());
        assertTrue(canvas.board.enemies[0].isInactive());
    }

    @Test
    public void aClearedStageOffersToSaveAndGoesOn() throws Exception {
        GameCanvas canvas = Phone.play();
        Phone.clearStage(canvas);
        assertTrue(canvas.board.isFinished());
        // The delay is still running after the clear, and answering the prompt sets it back to 0.
        assertTrue(canvas.delay > 5);
        // The prompt shows above the status bar with the starting weapon 3 too.
        Image screen = paint(canvas, 1);
        int[] shown = new int[1];
        int[] prompt = new int[1];
        // One pixel compared: the screen at 64, 64 against save.png at 50, 30, which puts the
        // prompt's top-left corner at 14, 34.
        screen.getRGB(shown, 0, 1, 64, 64, 1, 1);
        Image.createImage("/save.png").getRGB(prompt, 0, 1, 50, 30, 1, 1);
        assertEquals(prompt[0], shown[0]);
        // 6 then 5 declines: the game moves to the next stage and nothing is saved.
        canvas.keyPressed(GameCanvas.KEY_6);
        canvas.keyPressed(GameCanvas.KEY_5);
        assertEquals(2, canvas.board.getStage());
        assertFalse(canvas.board.isFinished());
        assertEquals(0, canvas.delay);
        assertEquals(0, new GameStorage().getSize("ExodusGameData"));

        Phone.clearStage(canvas);
        // 4 then 5 saves, and record 1 starts with the stage about to be played, 3.
        canvas.keyPressed(GameCanvas.KEY_4);
        canvas.keyPressed(GameCanvas.KEY_5);
        assertEquals(3, canvas.board.getStage());
        assertEquals(3, new GameStorage().readInts("ExodusGameData", 8, 1)[0]);
    }

    @Test
    public void continuePlaysTheSavedGameOrSaysThereIsNone() throws Exception {
        GameCanvas canvas = Phone.canvas();
        // Deleted first so that the continue row finds no saved game.
        new GameStorage().deleteRecord("ExodusGameData");
        canvas.keyPressed(GameCanvas.KEY_2);
        canvas.keyPressed(GameCanvas.KEY_8);
        canvas.keyPressed(GameCanvas.KEY_5);
        assertEquals(6, canvas.state);
        assertFalse(canvas.loading);
        // SOFT_B leaves the no-save screen for state 0.
        canvas.keyPressed(GameCanvas.KEY_SOFT_B);
        assertEquals(0, canvas.state);

        canvas = Phone.play();
        // A game saved from play and read back by a new canvas: the coins are restored on the
        // background screen, and the stage once play starts.
        canvas.board.setStage(2);
        canvas.player.setCoins(4);
        canvas.saveGame();
        canvas = Phone.canvas();
        canvas.keyPressed(GameCanvas.KEY_2);
        canvas.keyPressed(GameCanvas.KEY_8);
        canvas.keyPressed(GameCanvas.KEY_5);
        assertEquals(2, canvas.state);
        assertEquals(4, canvas.player.getCoins());
        canvas.keyPressed(GameCanvas.KEY_5);
        assertEquals(3, canvas.state);
        assertEquals(2, canvas.board.getStage());
    }

    @Test
    public void theShipShotDownEndsTheGame() throws Exception {
        GameCanvas canvas = Phone.play();
        canvas.updateFrame();
        // An enemy spawned on top of the ship ends the game on the next frame.
        canvas.board.enemies[0].spawn(13, canvas.player.getX(), canvas.player.getY());
        canvas.updateFrame();
        assertEquals(4, canvas.state);
        assertNotNull(canvas.endImage);
        paint(canvas, 1);
        canvas.keyPressed(GameCanvas.KEY_5);
        assertEquals(0, canvas.state);
        // Leaving game over also releases the game music.
        assertNull(canvas.gameMusic);
    }

    /**
     * A new game at stage 3, from the menu's key 3, played until the name form shows.
     */
    private Form completeTheGame(GameCanvas canvas, int score) throws Exception {
        canvas.keyPressed(GameCanvas.KEY_2);
        canvas.keyPressed(GameCanvas.KEY_3);
        canvas.keyPressed(GameCanvas.KEY_5);
        canvas.keyPressed(GameCanvas.KEY_5);
        // Set before the last clear, so this is the score entered in the table.
        canvas.player.setScore(score);
        Phone.clearStage(canvas);
        assertEquals(8, canvas.state);
        assertNull(canvas.gameMusic);
        return (Form) Phone.shown(Form.class);
    }

    @Test
    public void theLastStageClearedAsksANameForTheScoreTable() throws Exception {
        GameCanvas canvas = Phone.canvas();
        Form form = completeTheGame(canvas, 1250);
        ((TextField) form.get(0)).setString("ACE");
        // OK, as the phone's soft key gives it
        DisplayAccess access = MIDletBridge.getMIDletAccess(Phone.midlet).getDisplayAccess();
        // Finds the command by its label and fires it through the display, so the form's own
        // listener runs as it would in use.
        Vector commands = access.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals("OK")) access.commandAction(command, form);
        }
        assertSame(canvas, Phone.shown(GameCanvas.class));
        // The entry goes before the first smaller score, and the rest move down one slot.
        assertEquals(1250, canvas.scores[0]);
        assertEquals(1000, canvas.scores[1]);
        assertEquals(1600, canvas.scores[7]);
        assertEquals("ACE", new GameStorage().readString("Exodus_Name", 1));
        assertEquals("GSI0", new GameStorage().readString("Exodus_Name", 2));
        paint(canvas, 1);
        canvas.keyPressed(GameCanvas.KEY_5);
        assertEquals(0, canvas.state);
        // The same form serves the next game: its field can have only one owner.
        assertSame(form, completeTheGame(Phone.canvas(), 900));
    }
}
