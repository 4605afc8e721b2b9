/*
 * These tests check the tree helpers of BookmarkFormScreen and the moves of BookmarkList2, working
 * on the loaded bookmark list in memory. Entries come from Phone.entry as id, parent id (0 for the
 * top level), kind and name. In these tests, only kind 2 entries have children. Most tests skip
 * the screen; the last one fills the record store and goes through the menu.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the bookmark tree that the jobs rest on.
 */
public class RulesTest {
    @Before
    public void launch() throws Exception {
        start();
        BookmarkFormScreen.resetBookmarks();
    }

    /**
     * Appends to the loaded list in the given order, which is the order names() reports.
     */
    private static void add(BookmarkEntry... entries) {
        for (BookmarkEntry entry : entries) {
            BookmarkFormScreen.getBookmarks().addElement(entry);
        }
    }

    @Test
    public void insertPositionFollowsTheLastChildAndPutsFoldersAheadOfBookmarks() {
        add(entry(1, 0, 2, "F"), entry(2, 1, 1, "b"), entry(3, 0, 1, "c"));
        // F is at 0, its child b at 1 and c at 2. A new top-level bookmark gets 2 and a folder
        // gets 1, a bookmark inside F gets 1, and the missing parent 9 gives -1.
        assertEquals(2, BookmarkFormScreen.findInsertPosition(0, false));
        assertEquals(1, BookmarkFormScreen.findInsertPosition(0, true));
        assertEquals(1, BookmarkFormScreen.findInsertPosition(1, false));
        assertEquals(-1, BookmarkFormScreen.findInsertPosition(9, false));
    }

    @Test
    public void nextFreeIdFillsTheFirstGap() throws Exception {
        // nextFreeId is private and static, so it is reached by reflection and invoked with no
        // instance.
        Method nextFreeId = BookmarkFormScreen.class.getDeclaredMethod("nextFreeId");
        nextFreeId.setAccessible(true);
        add(entry(1, 0, 1, "a"), entry(2, 0, 1, "b"), entry(4, 0, 1, "c"));
        // Ids 1, 2 and 4 give 3. After the third entry becomes 3, the ids are 1, 2, 3 and the
        // result is 4.
        assertEquals(3, nextFreeId.invoke(null));
        ((BookmarkEntry)BookmarkFormScreen.getBookmarks().elementAt(2)).id = 3;
        assertEquals(4, nextFreeId.invoke(null));
    }

    @Test
    public void aFolderMovesAndIsRemovedWithItsSubtree() {
        add(entry(1, 0, 1, "a"), entry(2, 0, 2, "F"), entry(3, 2, 1, "c"), entry(4, 0, 1, "d"));
        // The list wraps the same vector that names() reads, so each move reorders it. Index 1
        // selects folder F.
        BookmarkList2 list = new BookmarkList2(BookmarkFormScreen.getBookmarks(), null, "", true, true);
        list.setArea(new Rect(0, 0, 100, 100));
        list.setSelectedIndex(1);
        // F and its child c move as one block, so c follows F in every order below.
        assertTrue(list.moveUp());
        assertEquals("F c a d", names());
        assertTrue(list.moveDown());
        assertEquals("a F c d", names());
        assertTrue(list.moveToBottom());
        assertEquals("a d F c", names());
        assertTrue(list.moveToTop());
        assertEquals("F c a d", names());
        // Removing F also removes c.
        list.removeSelected();
        assertEquals("a d", names());
    }

    @Test
    public void anEntryIsHiddenWhileAnyAncestorIsCollapsed() {
        BookmarkEntry outer = entry(1, 0, 2, "F");
        BookmarkEntry inner = entry(2, 1, 2, "G");
        BookmarkEntry leaf = entry(3, 2, 1, "x");
        add(outer, inner, leaf);
        // A new entry is not expanded, so the leaf starts hidden.
        assertTrue(BookmarkFormScreen.hasCollapsedAncestor(leaf));
        outer.expanded = true;
        // One collapsed ancestor is enough to hide the leaf.
        assertTrue(BookmarkFormScreen.hasCollapsedAncestor(leaf));
        inner.expanded = true;
        assertFalse(BookmarkFormScreen.hasCollapsedAncestor(leaf));
        assertTrue(BookmarkFormScreen.isDescendantOf(1, leaf));
        // Only the parent chain counts, so F is not under G.
        assertFalse(BookmarkFormScreen.isDescendantOf(2, outer));
    }

    @Test
    public void fiftyBookmarksIsTheLimit() throws Exception {
        // One folder and fifty bookmarks, with ids 1 to 51.
        BookmarkEntry[] entries = new BookmarkEntry[51];
        entries[0] = entry(1, 0, 2, "F");
        for (int i = 1; i < entries.length; ++i) {
            entries[i] = entry(i + 1, 0, 1, "b" + i);
        }
        store(entries);
        // Clears the loaded list so the screen reads this stored list rather than the one from
        // launch.
        forgetLoaded();
        BookmarkFormScreen screen = open(0);
        keys(LEFT_SOFT, DOWN, FIRE, FIRE);
        assertEquals(Resources.getString("qtj_bookmark_full"), dialogText(screen));
        // Mode stays 0, so no new bookmark input begins.
        assertEquals(0, ((Byte)get(screen, "mode")).intValue());
    }
}
