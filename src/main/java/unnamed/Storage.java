package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Keeps lists in record stores, one store a type with one record: type 2 holds the bookmarks (a
 * BookmarkList), type 5 the form entries (String[3] {title, username, password}).
 */
public final class Storage {
    private static Storage instance;

    public static synchronized Storage instance() {
        if (instance == null) {
            instance = new Storage();
        }
        return instance;
    }

    /**
     * Returns 0 on success, 3 when the record store is full and 1 on any other failure.
     */
    public short save(Vector items, byte type) {
        try {
            byte[] data;
            if (type == 2) {
                BookmarkList list = new BookmarkList();
                list.items = items;
                ByteWriter writer = new ByteWriter();
                list.write(writer);
                data = writer.toByteArray();
            } else {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeInt(items.size());
                for (int i = 0; i < items.size(); ++i) {
                    String[] entry = (String[])items.elementAt(i);
                    for (int j = 0; j < 3; ++j) {
                        out.writeUTF(entry[j]);
                    }
                }
                data = bytes.toByteArray();
            }
            return writeRecord("store" + type, data);
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Returns the stored list, or an empty one when nothing is stored or it can't be read.
     */
    public Vector load(byte type) {
        Vector items = new Vector();
        byte[] data = readRecord("store" + type);
        try {
            if (data != null && type == 2) {
                BookmarkList list = new BookmarkList();
                new ByteWriter(data, 0).read(list, 0, true);
                items = list.items;
            } else if (data != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                for (int size = in.readInt(); size > 0; --size) {
                    items.addElement(new String[] {in.readUTF(), in.readUTF(), in.readUTF()});
                }
            }
        } catch (Exception e) {
            items.removeAllElements();
        }
        return items;
    }

    /**
     * Stores data as the only record of the named store: 0 on success, 3 when the store is full,
     * 1 on other failures.
     */
    static short writeRecord(String name, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), data, 0, data.length);
            }
            return 0;
        } catch (RecordStoreFullException e) {
            return 3;
        } catch (Exception e) {
            return 1;
        } finally {
            close(store);
        }
    }

    /**
     * The only record of the named store, or null when there is none.
     */
    static byte[] readRecord(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            return store.enumerateRecords(null, null, false).nextRecord();
        } catch (Exception e) {
            return null;
        } finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
