/*
 * Exercises GameStorage against the emulator's record stores. A missing store has size 0 and
 * throws on read, writes add records and then replace them by id, and deleting the store brings
 * the size back to 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class GameStorageTest {
    @Test
    public void recordsRoundTripAndMissingOnesThrow() throws Exception {
        Phone.canvas();
        GameStorage storage = new GameStorage();
        assertEquals(0, storage.getSize("test"));
        try {
            storage.readInts("test", 2, 1);
            fail("a missing store must throw");
        } catch (RuntimeException expected) {
        }
        storage.writeInts("test", new int[] {1, -2}, 1);
        storage.writeString("test", "abc", 2);
        // Record 1 exists now, so this write replaces it instead of adding a third record, and the
        // size stays 2.
        storage.writeInts("test", new int[] {3, 4}, 1);
        assertEquals(2, storage.getSize("test"));
        assertArrayEquals(new int[] {3, 4}, storage.readInts("test", 2, 1));
        assertEquals("abc", storage.readString("test", 2));
        try {
            // The store holds only ids 1 and 2, so id 3 throws.
            storage.readString("test", 3);
            fail("a missing record must throw");
        } catch (RuntimeException expected) {
        }
        storage.deleteRecord("test");
        assertEquals(0, storage.getSize("test"));
    }
}
