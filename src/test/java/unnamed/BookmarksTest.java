/*
 * Drives the bookmark screen the way a user would. Each test starts the app afresh, seeds
 * bookmarks with store, opens the screen with open(0), then presses keys, types text or sends
 * pointer events, and checks the selection, the listed names, dialog texts and what Storage reads
 * back. Entries come from entry(id, parentId, kind, name), where kind 2 is a folder and 1 a
 * bookmark.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

public class BookmarksTest {
    @Before
    public void launch() throws Exception {
        start();
    }

    /**
     * The position in the shared vector from getBookmarks, which need not be the row on screen.
     */
    private static BookmarkEntry bookmark(int index) {
        return (BookmarkEntry)BookmarkFormScreen.getBookmarks().elementAt(index);
    }

    @Test
    public void emptyListShowsItsHint() throws Exception {
        BookmarkFormScreen screen = open(0);
        Image image = Image.createImage(screen.area.width, screen.area.height);
        screen.paint(image.getGraphics());
        // One text-high strip right below the title; more than 20 black pixels there means the
        // empty list drew its hint.
        int[] row = new int[screen.area.width * Theme.getFont().getHeight()];
        image.getRGB(row, 0, screen.area.width, 0, Painter.topMargin, screen.area.width, Theme.getFont().getHeight());
        int dark = 0;
        for (int i = 0; i < row.length; ++i) {
            // The mask drops alpha so only the colour is compared with the black text.
            dark += (row[i] & 0xFFFFFF) == 0 ? 1 : 0;
        }
        assertTrue(dark > 20);
    }

    @Test
    public void listFoldsWrapsPagesAndTakesTapsAndDrags() throws Exception {
        // Folder F at the root holding "a", then 14 root bookmarks with ids 3 to 16.
        BookmarkEntry[] entries = new BookmarkEntry[16];
        entries[0] = entry(1, 0, 2, "F");
        entries[1] = entry(2, 1, 1, "a");
        for (int i = 2; i < entries.length; ++i) {
            entries[i] = entry(i + 1, 0, 1, "r" + i);
        }
        store(entries);
        BookmarkList2 list = (BookmarkList2)get(open(0), "list");
        // With F folded its one child is hidden, so the 16th entry shows at row 14.
        assertEquals(14, list.toDisplayIndex(15));
        // FIRE on F, the selected first row, unfolds it.
        keys(FIRE);
        assertEquals(15, list.toDisplayIndex(15));
        // UP from the first row wraps to the last, and DOWN wraps back.
        keys(UP);
        assertEquals(15, list.selected);
        keys(DOWN);
        assertEquals(0, list.selected);
        // '9' pages forward one screen; then '3' pages back and '7' jumps to the last row.
        keys('9');
        assertEquals(list.visibleRows, list.selected);
        keys('3', '7');
        assertEquals(15, list.selected);
        keys('1');
        assertEquals(0, list.selected);
        keys(DOWN);
        // The middle of the first visible row.
        int rowY = list.area.y + list.topPadding + list.itemHeight / 2;
        // The press alone selects the row; the release then acts on it, folding F again.
        display.pointerPressed(20, rowY);
        sync();
        assertEquals(0, list.selected);
        display.pointerReleased(20, rowY);
        sync();
        assertEquals(14, list.toDisplayIndex(15));
        // Dragging from the fourth row up by two rows scrolls the list by two, and the pressed row
        // stays selected.
        display.pointerPressed(20, rowY + 3 * list.itemHeight);
        display.pointerDragged(20, rowY + list.itemHeight);
        display.pointerReleased(20, rowY + list.itemHeight);
        sync();
        assertEquals(2, list.getScrollTop());
        assertEquals(3, list.selected);
    }

    @Test
    public void selectOpensTheBookmarkAndAnUnreachableOneGivesAnAlert() throws Exception {
        BookmarkEntry good = entry(1, 0, 1, "good");
        // The page at site() has the title "Sign in".
        good.url = site() + "/login";
        BookmarkEntry bad = entry(2, 0, 1, "bad");
        // Port 1 on the loopback address is expected to refuse the connection.
        bad.url = "http://127.0.0.1:1/";
        store(good, bad);
        open(0);
        keys(FIRE);
        BrowserView view = (BrowserView)Phone.screen();
        assertEquals("Sign in", get(view, "title"));
        assertNull(view.dialog);
        open(0);
        keys(DOWN, FIRE);
        // The failed open keeps the same browser view and shows a dialog in it.
        assertSame(view, Phone.screen());
        assertNotNull(view.dialog);
    }

    @Test
    public void addBookmarkRefusesBadInputAndAsksBeforeOverwriting() throws Exception {
        store(entry(1, 0, 2, "F"));
        BookmarkFormScreen screen = open(0);
        // Choosing the add-bookmark item puts the screen in mode 1.
        keys(LEFT_SOFT, DOWN, FIRE, FIRE);
        assertEquals(1, ((Byte)get(screen, "mode")).intValue());
        keys(LEFT_SOFT);
        // Saving with no name names the missing field in the dialog; with a name but no address
        // the address is named.
        assertEquals(Resources.getString("qtj_bookmark_name") + Resources.getString("qtj_bookmark_input_name_url"), dialogText(screen));
        keys(LEFT_SOFT, FIRE);
        type("News");
        keys(LEFT_SOFT);
        assertEquals(Resources.getString("qtj_bookmark_address") + Resources.getString("qtj_bookmark_input_name_url"), dialogText(screen));
        keys(LEFT_SOFT, DOWN, FIRE);
        type("http://one");
        // Picks folder F before saving, so the new bookmark gets parent id 1.
        keys(DOWN, FIRE, DOWN, FIRE, LEFT_SOFT);
        assertEquals("F News", names());
        assertEquals(1, bookmark(1).parentId);
        assertEquals(Resources.getString("qtj_bookmark_save_success"), dialogText(screen));
        keys(LEFT_SOFT, LEFT_SOFT, DOWN, FIRE, FIRE, FIRE);
        type("News");
        keys(DOWN, FIRE);
        type("http://two");
        keys(DOWN, FIRE, DOWN, FIRE, LEFT_SOFT);
        // The same name in the same folder asks first with a type 2 dialog, and LEFT_SOFT there
        // replaces the old entry's address instead of adding a second entry.
        assertEquals(2, screen.dialog.getType());
        keys(LEFT_SOFT);
        assertEquals("F News", names());
        assertEquals("http://two", bookmark(1).url);
    }

    @Test
    public void addFolderRefusesASameNamedFolder() throws Exception {
        BookmarkFormScreen screen = open(0);
        for (int i = 0; i < 2; ++i) {
            // Adds a folder named "Work"; the second try is refused.
            keys(LEFT_SOFT, DOWN, FIRE, DOWN, FIRE, FIRE);
            type("Work");
            keys(LEFT_SOFT);
        }
        assertEquals("Work", names());
        assertEquals(2, bookmark(0).kind);
        assertEquals(Resources.getString("qtj_bookmark_folder") + Resources.getString("qtj_already_existed"), dialogText(screen));
    }

    @Test
    public void editBookmarkAndRenameFolder() throws Exception {
        store(entry(1, 0, 2, "F"), entry(2, 0, 2, "G"), entry(3, 0, 1, "b"));
        BookmarkFormScreen screen = open(0);
        // Edits bookmark b, the third row, changing its name and address.
        keys(DOWN, DOWN, LEFT_SOFT, DOWN, DOWN, FIRE, FIRE);
        type("b2");
        keys(DOWN, FIRE);
        type("http://b2");
        keys(LEFT_SOFT, LEFT_SOFT);
        assertEquals("http://b2", bookmark(2).url);
        keys('1', LEFT_SOFT, DOWN, DOWN, FIRE);
        // A blank name keeps the text box open instead of saving.
        type(" ");
        assertTrue(current() instanceof TextBox);
        type("G");
        assertEquals(Resources.getString("qtj_bookmark_folder") + Resources.getString("qtj_already_existed"), dialogText(screen));
        // Renaming F to the name of folder G was refused; renaming it to H is kept.
        keys(LEFT_SOFT, LEFT_SOFT, DOWN, DOWN, FIRE);
        type("H");
        assertEquals("H G b2", names());
    }

    @Test
    public void editInAFolderLooksForClashesInThatFolder() throws Exception {
        store(entry(1, 0, 2, "F"), entry(2, 1, 1, "y"), entry(3, 0, 1, "x"));
        BookmarkFormScreen screen = open(0);
        // Opens F and renames y inside it to "x"; the root already has an "x", but only F is
        // searched, so the save succeeds and the root x keeps its address.
        keys(FIRE, DOWN, LEFT_SOFT, DOWN, DOWN, FIRE, FIRE);
        type("x");
        keys(LEFT_SOFT);
        assertEquals(Resources.getString("qtj_bookmark_save_success"), dialogText(screen));
        assertEquals("F x x", names());
        assertEquals("http://x", bookmark(2).url);
    }

    @Test
    public void deleteAfterConfirmTakesTheFolderWithAllInIt() throws Exception {
        store(entry(1, 0, 2, "F"), entry(2, 1, 1, "a"), entry(3, 0, 1, "b"));
        BookmarkFormScreen screen = open(0);
        // CLEAR on the folder asks first.
        keys(CLEAR);
        assertEquals(Resources.getString("qtj_bookmark_folder_del_alert"), dialogText(screen));
        // RIGHT_SOFT answers no, and the menu's delete item asks again.
        keys(RIGHT_SOFT, LEFT_SOFT, DOWN, DOWN, DOWN, FIRE);
        assertEquals("F a b", names());
        // Confirming removes F and the bookmark inside it, both in memory and in the store.
        keys(LEFT_SOFT);
        assertEquals("b", names());
        assertEquals(1, Storage.instance().load((byte)2).size());
    }

    @Test
    public void moveByMenuContextMenuAndShortcutKeys() throws Exception {
        store(entry(1, 0, 1, "a"), entry(2, 0, 1, "b"), entry(3, 0, 1, "c"));
        open(0);
        // The menu's move item, then DOWN and FIRE, moves "a" one down.
        keys(LEFT_SOFT, DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, FIRE);
        assertEquals("b a c", names());
        // '#' opens the context menu with the same move choice.
        keys('#', DOWN, DOWN, DOWN, FIRE);
        assertEquals("b c a", names());
        // '2' moves the selected entry up; '8' below moves it down.
        keys('2');
        assertEquals("b a c", names());
        // RIGHT_SOFT cancels this move, so the order stays.
        keys('1', LEFT_SOFT, DOWN, DOWN, DOWN, DOWN, FIRE, FIRE, RIGHT_SOFT);
        assertEquals("b a c", names());
        keys('8');
        assertEquals("a b c", names());
        assertEquals("a b c", names(Storage.instance().load((byte)2)));
    }

    @Test
    public void moveToFolderLeavesOutTheEntryItselfAndRefusesAClash() throws Exception {
        store(entry(1, 0, 2, "F"), entry(2, 1, 2, "G"), entry(3, 2, 1, "x"), entry(4, 0, 2, "H"), entry(5, 0, 1, "x"));
        BookmarkFormScreen screen = open(0);
        keys(LEFT_SOFT, DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, DOWN, DOWN, DOWN, FIRE);
        // Moving F offers the root and H only: neither F itself nor G, which lies in F.
        assertEquals(Resources.getString("qtj_bookmark_root_folder") + " H", names((Vector)get(screen, "folderChoices")));
        keys(RIGHT_SOFT, '7', LEFT_SOFT, DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(Resources.getString("qtj_bookmark_root_folder") + " F G H", names((Vector)get(screen, "folderChoices")));
        // G already holds an "x", so moving the root x there is refused and its parent id stays 0.
        keys(DOWN, DOWN, FIRE);
        assertEquals(Resources.getString("qtj_browser_bookmark") + Resources.getString("qtj_already_existed"), dialogText(screen));
        assertEquals(0, bookmark(4).parentId);
        // Moving it into H instead succeeds, giving it H's id 4 as parent.
        keys(LEFT_SOFT, LEFT_SOFT, DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, DOWN, DOWN, FIRE);
        assertEquals("F G x H x", names());
        assertEquals(4, bookmark(4).parentId);
    }

    @Test
    public void importFillsAnEmptyFormFromAnOpenedPage() throws Exception {
        ((BrowserView)Phone.screen()).openUrl(site() + "/plain", false);
        BookmarkFormScreen screen = open(0);
        // From the empty form the import item opens the importer; FIRE brings the opened page's
        // title and address into the form.
        keys(LEFT_SOFT, DOWN, FIRE, FIRE, LEFT_SOFT);
        assertTrue(Phone.screen() instanceof BookmarkImporter);
        keys(FIRE);
        assertSame(screen, Phone.screen());
        assertEquals("Plain", get(screen, "bookmarkName"));
        assertEquals(site() + "/plain", get(screen, "bookmarkUrl"));
        assertTrue(BookmarkImporter.pendingBookmarks().isEmpty());
    }

    @Test
    public void pasteInsertsTheClipboardTextIntoATextBox() throws Exception {
        // The text placed on the desktop clipboard through AWT is what the paste command is
        // expected to insert.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("pasted"), null);
        open(0);
        keys(LEFT_SOFT, DOWN, FIRE, FIRE, FIRE);
        command("pasteCommand");
        assertEquals("pasted", ((TextBox)current()).getString());
    }

    @Test
    public void bookmarksAreReadBackFromTheRecordStoreAndAFailedSaveShowsAnAlert() throws Exception {
        open(0);
        keys(LEFT_SOFT, DOWN, FIRE, DOWN, FIRE, FIRE);
        type("Kept");
        // Saves a folder named "Kept" and leaves the screen.
        keys(LEFT_SOFT, RIGHT_SOFT);
        // After this the reopened screen is expected to show "Kept" read from the record store.
        forgetLoaded();
        BookmarkFormScreen screen = open(0);
        assertEquals("Kept", names());
        // a name too long to be written makes the next save fail
        bookmark(0).name = new String(new char[70000]);
        keys(LEFT_SOFT, DOWN, FIRE, DOWN, FIRE, FIRE);
        type("Next");
        keys(LEFT_SOFT);
        assertEquals(Resources.getString("qtj_bookmark_rms_fail"), dialogText(screen));
    }
}
