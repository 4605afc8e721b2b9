/*
 * Checks the data layer without driving the screen: BookmarkEntry and BookmarkList written with
 * ByteWriter and read back, the tag rules of readFields, Storage saves and loads of form entries,
 * and the static calls on BookmarkFormScreen. Each test starts the app first.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.io.IOException;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class DataTest {
    @Before
    public void launch() throws Exception {
        start();
    }

    @Test
    public void entriesAndSerializedBookmarksReadBackTheSame() throws Exception {
        BookmarkEntry entry = entry(7, 3, 2, "n");
        entry.url = null;
        ByteWriter writer = new ByteWriter();
        entry.write(writer);
        BookmarkEntry read = new BookmarkEntry();
        new ByteWriter(writer.toByteArray(), 0).read(read, 0, true);
        // The null address reads back as an empty string, the last field of the expected text.
        assertEquals("7 3 2 n ", read.id + " " + read.parentId + " " + read.kind + " " + read.name + " " + read.url);
        BookmarkFormScreen.resetBookmarks();
        BookmarkFormScreen.getBookmarks().addElement(entry(1, 0, 2, "F"));
        BookmarkFormScreen.getBookmarks().addElement(entry(2, 1, 1, "a"));
        BookmarkList list = new BookmarkList();
        new ByteWriter(BookmarkFormScreen.serializeBookmarks(), 0).read(list, 0, true);
        BookmarkEntry second = (BookmarkEntry)list.items.elementAt(1);
        assertEquals("2 a http://a 1 1", list.items.size() + " " + second.name + " " + second.url + " " + second.parentId + " " + second.kind);
    }

    @Test
    public void aMissingRequiredTagIsAnErrorAndAMissingOptionalOneGivesItsDefault() throws Exception {
        ByteWriter writer = new ByteWriter();
        // Each value goes with its tag: 0 the id, 1 the name and 2 the address, as the assertion
        // below maps them.
        writer.write(5, 0);
        writer.write("n", 1);
        byte[] withoutRemark = writer.toByteArray();
        writer.write("r", 2);
        BookmarkEntry entry = entry(1, 1, 1, "old");
        entry.readFields(new ByteWriter(writer.toByteArray(), 0));
        // The tags absent from the bytes, parent id and kind, reset to 0 rather than keeping the
        // entry's old 1s.
        assertEquals("5 n r 0 0", entry.id + " " + entry.name + " " + entry.url + " " + entry.parentId + " " + entry.kind);
        try {
            // Without tag 2 the read must fail with IOException.
            entry.readFields(new ByteWriter(withoutRemark, 0));
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void storageLoadsEmptyWhenNothingIsStoredAndReportsAFailedSave() throws Exception {
        // No record for type 5 yet gives an empty list.
        assertEquals(0, Storage.instance().load((byte)5).size());
        Vector entries = new Vector();
        entries.addElement(new String[] {"t", "u", "p"});
        assertEquals(0, Storage.instance().save(entries, (byte)5));
        assertEquals("p", ((String[])Storage.instance().load((byte)5).elementAt(0))[2]);
        // DataOutputStream.writeUTF throws on the null username, which save reports as 1; the
        // earlier record stays, so one entry loads.
        entries.addElement(new String[] {"t2", null, "p"});
        assertEquals(1, Storage.instance().save(entries, (byte)5));
        assertEquals(1, Storage.instance().load((byte)5).size());
    }

    @Test
    public void publicCallsForTheRestOfTheBrowser() throws Exception {
        BrowserView view = (BrowserView)Phone.screen();
        Vector entries = new Vector();
        entries.addElement(new String[] {"t", "u", "p"});
        Storage.instance().save(entries, (byte)5);
        // Matches a stored entry by username and password, giving its index or -1.
        assertEquals(0, BookmarkFormScreen.indexOfEntry("u", "p"));
        assertEquals(-1, BookmarkFormScreen.indexOfEntry("u", "x"));
        BookmarkFormScreen formFill = new BookmarkFormScreen(view, (byte)1);
        // startAddFormEntry sets mode 3 and turns null arguments into empty fields, so the text is
        // "3", a space, nothing, a space, nothing.
        formFill.startAddFormEntry(null, null, null);
        assertEquals("3  ", get(formFill, "mode") + " " + get(formFill, "formTitle") + get(formFill, "formUsername") + " " + get(formFill, "formPassword"));
        // A 300-character title is cut to 256.
        formFill.startAddFormEntry(new String(new char[300]), "u", "p");
        assertEquals(256, ((String)get(formFill, "formTitle")).length());
        Vector formEntries = BookmarkFormScreen.formEntries;
        // resetFormEntries empties the same Vector in place and clears the stored record too.
        BookmarkFormScreen.resetFormEntries();
        assertSame(formEntries, BookmarkFormScreen.formEntries);
        assertEquals(0, formEntries.size() + Storage.instance().load((byte)5).size());
        store(entry(1, 0, 1, "a"));
        BookmarkFormScreen bookmarks = new BookmarkFormScreen(view, (byte)0);
        // startAddBookmark with nulls gives mode 1 and empty fields.
        bookmarks.startAddBookmark(null, null);
        assertEquals("1  ", get(bookmarks, "mode") + " " + get(bookmarks, "bookmarkName") + " " + get(bookmarks, "bookmarkUrl"));
        bookmarks.setBookmarkFields("n", "http://n");
        assertEquals("n http://n", get(bookmarks, "bookmarkName") + " " + get(bookmarks, "bookmarkUrl"));
        Vector list = BookmarkFormScreen.getBookmarks();
        assertEquals(1, list.size());
        // resetBookmarks likewise empties the shared vector in place and the store.
        BookmarkFormScreen.resetBookmarks();
        assertSame(list, BookmarkFormScreen.getBookmarks());
        assertEquals(0, list.size() + Storage.instance().load((byte)2).size());
    }
}
