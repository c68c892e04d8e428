package Core;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * The saved data: one RMS record that starts with a tag byte, then ints (7 high scores, the level flags, and
 * last the level reached). open(false) loads it for reading, open(true) begins a new one that close() stores.
 */
public final class SaveData {

    private final String name;
    /**
     * Empty until open or close, so reads give -1 instead of failing.
     */
    private byte[] data = new byte[0];
    private int position;
    private ByteArrayOutputStream buffer;
    private DataOutputStream output;

    SaveData(String name) {
        this.name = name;
    }

    /** Loads the record to read it (false when there is none), or begins writing a new one with writeHeader. */
    public boolean open(boolean write) {
        if (write) {
            // Nothing is read; writing begins with writeHeader.
            return true;
        }
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                // The save uses only record 1, the first id RMS assigns.
                data = store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // A missing store or record counts as no save.
            data = new byte[0];
        }
        // Skips the tag byte.
        position = 1;
        return data != null && data.length > 0;
    }

    public void writeHeader(int size, byte tag) {
        // size is only the initial capacity; the buffer grows as needed.
        buffer = new ByteArrayOutputStream(size);
        output = new DataOutputStream(buffer);
        try {
            output.writeByte(tag);
        } catch (IOException e) {
        }
    }

    public void writeInt(int value) {
        try {
            output.writeInt(value);
        } catch (IOException e) {
        }
    }

    /** Stores what was written since open(true). */
    public void close() {
        if (buffer == null) {
            return;
        }
        data = buffer.toByteArray();
        // Cleared so a second close stores nothing.
        buffer = null;
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                // The first save adds record 1, and later saves overwrite it.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads from the first int after the tag byte. */
    public void rewind() {
        position = 1;
    }

    /** Reads from the offset when the record carries the tag; otherwise reads give -1. */
    public void seek(int offset, byte tag) {
        // A wrong tag moves the position to the end, so every read gives -1.
        position = data.length > 0 && data[0] == tag ? offset : data.length;
    }

    /** The next int, or -1 past the end. */
    public int readInt() {
        // A stored -1 reads the same as the end of the data.
        if (position < 0 || position + 4 > data.length) {
            return -1;
        }
        // Big-endian, the order DataOutputStream.writeInt writes.
        int value = (data[position] & 0xFF) << 24 | (data[position + 1] & 0xFF) << 16
                | (data[position + 2] & 0xFF) << 8 | data[position + 3] & 0xFF;
        position += 4;
        return value;
    }

    /** The level reached: the last int. */
    public int getLevel() {
        // On a record shorter than 4 bytes the position goes negative and -1 comes back. An empty
        // record gives position -4.
        position = data.length - 4;
        return readInt();
    }

    /** All levels are done when the last level flag, the int before the level reached, is set. */
    public boolean isCompleted() {
        // With 8 bytes or fewer this reads -1 (or only the tag's neighbour), and a result of 0 or
        // less counts as not completed.
        position = data.length - 8;
        return readInt() > 0;
    }
}
