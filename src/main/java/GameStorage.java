/*
 * Stores ints and strings in MIDP record stores by encoding them with DataOutputStream into a byte
 * array, and reads them back with DataInputStream. Every call opens its store, does one read or
 * write and closes the store in finally, so no store stays open between calls. Failures in write
 * and read turn into unchecked RuntimeExceptions carrying the original message, while the size and
 * delete calls swallow errors.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The phone's record stores, one per name. A value is written to record `recordId`: added when
 * the store holds fewer records, else replaced. Reading a missing store or record throws a
 * RuntimeException.
 */
public class GameStorage {

    public void writeInts(String name, int[] values, int recordId) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < values.length; i++) {
                // Each int takes four big-endian bytes; asking readInts for more than were written
                // ends in an EOFException, rethrown as a RuntimeException.
                out.writeInt(values[i]);
            }
        } catch (Exception e) {
            // a byte array does not fail
        }
        this.write(name, bytes.toByteArray(), recordId);
    }

    public void writeString(String name, String value, int recordId) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // writeUTF puts a two-byte length before the text, which readUTF needs in order to
            // find its end.
            new DataOutputStream(bytes).writeUTF(value);
        } catch (Exception e) {
            // a byte array does not fail
        }
        this.write(name, bytes.toByteArray(), recordId);
    }

    public int[] readInts(String name, int count, int recordId) {
        DataInputStream in = this.read(name, recordId);
        int[] values = new int[count];
        try {
            for (int i = 0; i < count; i++) {
                values[i] = in.readInt();
            }
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
        return values;
    }

    public String readString(String name, int recordId) {
        try {
            return this.read(name, recordId).readUTF();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * The number of records: 0 for a missing or empty store.
     */
    public int getSize(String name) {
        RecordStore store = null;
        try {
            // With false, a missing store throws instead of being created, and the catch turns
            // that into 0.
            store = RecordStore.openRecordStore(name, false);
            return store.getNumRecords();
        } catch (Exception e) {
            return 0;
        } finally {
            this.close(store);
        }
    }

    /**
     * Deletes the whole store, if it exists.
     */
    public void deleteRecord(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            // nothing stored under that name
        }
    }

    private void write(String name, byte[] data, int recordId) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            // Record ids start at 1 and addRecord always takes the next one, so a new record gets
            // the requested id only when recordId is one more than the current count; writing id 1
            // and then id 2 keeps them aligned.
            if (store.getNumRecords() < recordId) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(recordId, data, 0, data.length);
            }
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        } finally {
            this.close(store);
        }
    }

    private DataInputStream read(String name, int recordId) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            // getRecord returns a copy of the bytes, so the stream stays readable after finally
            // closes the store.
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId)));
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        } finally {
            this.close(store);
        }
    }

    private void close(RecordStore store) {
        try {
            if (store != null) store.closeRecordStore();
        } catch (Exception e) {
            // already closed
        }
    }
}
