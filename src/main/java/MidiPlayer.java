/*
 * Wraps a MIDP media Player that loops forever and is prefetched at construction. If construction
 * fails, the field stays null, and every later call then fails inside its own try and is
 * swallowed, so callers never need to check for sound.
 */
import javax.microedition.media.Manager;

/**
 * Loops one MIDI resource. Where the phone or the machine has no sound, it stays silent.
 */
public class MidiPlayer {
    private javax.microedition.media.Player player = null;

    public MidiPlayer(String resource) {
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(resource), "audio/midi");
            // -1 loops until the player is stopped.
            this.player.setLoopCount(-1);
            // Fetches and prepares the data now, so the first start does not wait for loading.
            this.player.prefetch();
        } catch (Throwable e) {
            this.player = null;
        }
    }

    /**
     * Starts, or resumes where pause stopped.
     */
    public void play() {
        try {
            this.player.start();
        } catch (Throwable e) {
            // no sound here
        }
    }

    public void pause() {
        try {
            this.player.stop();
        } catch (Throwable e) {
            // no sound here
        }
    }

    /**
     * Stops and releases the player; it cannot be played again.
     */
    public void stop() {
        try {
            this.player.stop();
            this.player.close();
        } catch (Throwable e) {
            // no sound here
        }
    }
}
