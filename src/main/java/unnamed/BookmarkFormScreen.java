/*
 * Keeps and edits two stored collections: a tree of bookmarks and folders, or a list of title,
 * username and password entries used to fill page forms, chosen by the kind passed to the
 * constructor. The mode byte moves the screen between the list, three edit forms and a folder
 * chooser, and paintContent, the key and pointer handlers and updateSoftKeys all branch on it.
 * Menu items, soft keys and dialogs send numbered actions into onMenuAction, which runs the edits,
 * while TextBox editors return their text through commandAction. Both collections are static
 * Vectors loaded once from Storage and shared by every instance, and edits, moves and deletions
 * are written back through persistBookmarks or persistFormEntries. Bookmarks are kept flat, linked
 * by id and parentId with 0 as the root, and new or moved entries are inserted after the block of
 * their target folder.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Passes itself to each MenuItem and BookmarkList2 it builds, and receives the commands of its
 * TextBox editors in commandAction.
 */
public final class BookmarkFormScreen extends BaseScreen implements Listener, CommandListener {
    /**
     * Ids taken once per class let action 98 tell which dialog its OK answers: a delete
     * confirmation, a duplicate-name overwrite, or a plain message using
     * BrowserView.messageDialogId.
     */
    private static final int deleteDialogId = AlertDialog.nextId();
    private static final int duplicateDialogId = AlertDialog.nextId();
    /**
     * List shown in mode 0 over the shared bookmarks or formEntries vector; its raw indexes are
     * positions in that vector, and toDisplayIndex turns such a position into a list row.
     */
    private BookmarkList2 list;
    /**
     * Exists only while the folder chooser (mode 4) is open; it is built in openFolderChooser and
     * set back to null when the chooser is left by OK or Back.
     */
    private BookmarkList2 folderList;
    /**
     * Folder that a new bookmark or folder is placed in, or the target chosen for a move; null
     * stands for the root, which the code maps to parent id 0.
     */
    private BookmarkEntry currentFolder;
    /**
     * Rows behind folderList: a root placeholder at index 0 followed by the eligible folders in
     * vector order.
     */
    private Vector folderChoices;
    /**
     * Screen areas of the three form input boxes, recomputed by relayout and hit-tested by
     * handlePointerEvent; they match where paintContent draws each box when the scroll is 0.
     */
    private Rect firstRow;
    private Rect secondRow;
    private Rect thirdRow;
    private Command okCommand;
    private Command backCommand;
    private Command pasteCommand;
    private BrowserView browser;
    private String bookmarkName;
    private String bookmarkUrl;
    private String formTitle;
    private String formUsername;
    private String formPassword;
    private String folderName;
    /**
     * Focused form row, from 0 to rowCount() - 1; commandAction also uses it to decide which value
     * the TextBox text goes into.
     */
    private int selectedField;
    /**
     * Vector index of the entry being edited or moved, or -1 when the form creates a new entry;
     * rowCount, the form heading and both save methods branch on it.
     */
    private int editIndex;
    /**
     * Index of the same-named entry found by the last save attempt; action 98 overwrites that
     * entry when the duplicate dialog is confirmed.
     */
    private int foundIndex;
    // 0 list, 1 bookmark form, 2 folder form, 3 form-fill entry form, 4 folder chooser
    private byte mode;
    // 0 bookmarks, 1 form-fill entries
    private byte kind;
    /**
     * Mode to return to when the folder chooser closes: 0 after a move, or the form mode it was
     * opened from.
     */
    private byte previousMode;
    /**
     * Shared by all instances and loaded at most once; static helpers such as isDescendantOf and
     * findInsertPosition read it directly, so it must be loaded before they are called.
     */
    private static Vector bookmarks;
    /**
     * Each element is a String[3] of title, username and password; it is public and filled lazily
     * by loadFormEntries.
     */
    public static Vector formEntries;

    /**
     * Loads the collection for the given kind and builds the list over it; only kinds 0 and 1
     * create a list, and the constructor itself does not show the screen.
     */
    public BookmarkFormScreen(BrowserView browser, byte kind) {
        super(browser.display);
        this.firstRow = new Rect();
        this.secondRow = new Rect();
        this.thirdRow = new Rect();
        this.bookmarkName = "";
        this.bookmarkUrl = "";
        this.formTitle = "";
        this.formUsername = "";
        this.formPassword = "";
        this.folderName = "";
        // The three commands are created once and added to every TextBox that showTextBox opens,
        // so commandAction can recognise them with equals.
        this.okCommand = new Command(Resources.getString("qtj_game_ok"), Command.OK, 1);
        this.pasteCommand = new Command(Resources.getString("qtj_mi_paste"), Command.SCREEN, 3);
        this.backCommand = new Command(Resources.getString("qtj_game_back"), Command.BACK, 2);
        this.kind = kind;
        this.browser = browser;
        if (kind == 0) {
            loadBookmarks();
            this.list = new BookmarkList2(bookmarks, this, Resources.getString("qtj_bookmark_no_content"), true, false);
        } else if (kind == 1) {
            loadFormEntries();
            this.list = new BookmarkList2(formEntries, this, Resources.getString("qtj_formfill_no_content"));
        }

    }

    public final void relayout() {
        // The list fills the space between the top and bottom margins; the folder list gets the
        // same area in openFolderChooser.
        Rect listArea = new Rect(0, Painter.topMargin, super.area.width, super.area.height - Painter.bottomMargin - Painter.topMargin);
        this.list.setArea(listArea);
        // Example: a font height of 14 gives rowHeight 16, so with a top margin of 20 the first
        // input box starts at y 40, below its label, the second at 40 + 16 + 16 + 12 = 84 and the
        // third at 128, the same 44-pixel step that paintContent uses.
        int rowHeight = Theme.getFont().getHeight() + 2;
        this.firstRow.set(6, Painter.topMargin + rowHeight + 4, super.area.width - 8 - 10, rowHeight);
        this.secondRow.copyFrom(this.firstRow);
        this.secondRow.y += rowHeight + rowHeight + 12;
        this.thirdRow.copyFrom(this.secondRow);
        this.thirdRow.y += rowHeight + rowHeight + 12;
        // Shows this screen after each switch into a form or the chooser, which is why those
        // switches all end by calling relayout.
        super.browser.show(this, true);
    }

    /**
     * Exact, case-sensitive match on element 0; returns the first matching position, or -1.
     */
    private static int indexOfEntryTitle(String title) {
        for(int i = 0; i < formEntries.size(); ++i) {
            if (((String[])formEntries.elementAt(i))[0].equals(title)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Makes sure the entries are loaded, then returns the first entry whose stored username and
     * password both equal the arguments, or -1; both arguments must be non-null because equals is
     * called on them.
     */
    public static int indexOfEntry(String username, String password) {
        loadFormEntries();
        int size = formEntries.size();

        for(int i = 0; i < size; ++i) {
            String[] entry = (String[])formEntries.elementAt(i);
            if (username.equals(entry[1]) && password.equals(entry[2])) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Fills the bookmark form with a name and URL, treating null as empty, and opens it in mode 1
     * at the root as a new entry; when 50 bookmarks already exist it only shows a full message.
     */
    public final void startAddBookmark(String name, String url) {
        ScreenHost screen;
        if (name == null) {
            name = "";
        }

        if (url == null) {
            url = "";
        }

        this.bookmarkName = name;
        this.bookmarkUrl = url;
        // The limit counts kind 1 entries only, so folders do not use up any of the 50 places.
        if (countBookmarks() >= 50) {
            // This screen is not shown yet at this point, so the message goes to whichever
            // BaseScreen is current; if the current screen is of another kind, nothing is shown.
            if ((screen = super.browser.currentScreen()) instanceof BaseScreen) {
                ((BaseScreen)screen).dialog = new AlertDialog(super.browser, Resources.getString("qtj_bookmark_full"), 1, BrowserView.messageDialogId, true);
            }

        } else {
            this.mode = 1;
            this.selectedField = 0;
            this.currentFolder = null;
            this.editIndex = -1;
            this.relayout();
        }
    }

    /**
     * Prepares the form-fill form in mode 3 as a new entry; nulls become empty strings and the
     * title is cut to 256 characters, the same size limit its TextBox uses.
     */
    public final void startAddFormEntry(String title, String username, String password) {
        if (title == null) {
            title = "";
        }

        if (username == null) {
            username = "";
        }

        if (password == null) {
            password = "";
        }

        if (title.length() > 256) {
            title = title.substring(0, 256);
        }

        this.formTitle = title;
        this.formUsername = username;
        this.formPassword = password;
        // Unlike the bookmark limit, this counts every stored entry; formEntries must already be
        // loaded here.
        if (formEntries.size() >= 50) {
            ScreenHost screen;
            if ((screen = super.browser.currentScreen()) instanceof BaseScreen) {
                ((BaseScreen)screen).dialog = new AlertDialog(super.browser, Resources.getString("qtj_formfill_full"), 1, BrowserView.messageDialogId, true);
            }

        } else {
            this.mode = 3;
            this.selectedField = 0;
            this.relayout();
            // -1 marks a new entry, which gives the form the save heading instead of the edit
            // heading.
            this.editIndex = -1;
        }
    }

    /**
     * Validates and stores the bookmark form. Checks run in order: a non-blank name, a valid URL,
     * the 50-bookmark limit for new entries, then a duplicate name in the same folder; the first
     * failure shows a dialog and stops. On success it returns to the list and saves with a success
     * message.
     */
    private synchronized void saveBookmark(int index, String name, String url) {
        // A name of only spaces counts as missing, but an accepted name is stored untrimmed while
        // the URL is stored trimmed.
        if (name != null && name.trim().length() > 0) {
            if (url != null) {
                url = url.trim();
            }

            // repair a doubled scheme prefix
            if (url != null && url.startsWith("http://http://")) {
                url = url.substring(7);
            }

            if (!UrlUtil.isValidUrl(url)) {
                StringBuffer message = new StringBuffer(16);
                message.append(Resources.getString("qtj_bookmark_address")).append(Resources.getString("qtj_bookmark_input_name_url"));
                super.dialog = new AlertDialog(super.browser, message.toString(), 1, BrowserView.messageDialogId, true);
            } else {
                // Checked again at save time for new entries; when full, the form is closed and
                // the typed values are dropped.
                if (index == -1 && countBookmarks() >= 50) {
                    super.dialog = new AlertDialog(super.browser, Resources.getString("qtj_bookmark_full"), 1, BrowserView.messageDialogId, true);
                    this.mode = 0;
                    super.browser.back();
                } else {
                    // parentId 0 stands for the root, which has no entry of its own. An edited
                    // entry stays in its own folder.
                    int folderId = index != -1 ? ((BookmarkEntry)bookmarks.elementAt(index)).parentId : this.currentFolder == null ? 0 : this.currentFolder.id;
                    // Only bookmarks are compared (kind 1), so a bookmark may share a name with a
                    // folder in the same place.
                    this.foundIndex = findEntry(name, folderId, 1);
                    // New entry: any match is a duplicate. Edit: a match is a duplicate only when
                    // it is a different entry, so saving an entry under its own unchanged name
                    // passes. The type 2 dialog asks whether to overwrite, and its OK is handled
                    // by action 98.
                    if (index == -1 && this.foundIndex != -1 || index != -1 && this.foundIndex != -1 && this.foundIndex != index) {
                        super.dialog = new AlertDialog(super.browser, Resources.getString("qtj_bookmark_already_exist"), 2, duplicateDialogId, true);
                    } else {
                        BookmarkEntry entry;
                        if (index == -1) {
                            entry = new BookmarkEntry();
                            entry.name = name;
                            entry.url = url;
                            // The id is the lowest free one, and the parent is the folder picked
                            // in the form or the root.
                            entry.id = nextFreeId();
                            entry.parentId = folderId;
                            entry.kind = 1;
                            int position;
                            // -1 comes back when no entry has this parent or id, and the entry is
                            // then appended; otherwise it goes right after the last entry of the
                            // target folder's block.
                            if ((position = findInsertPosition(folderId, false)) >= 0) {
                                bookmarks.insertElementAt(entry, position + 1);
                            } else {
                                bookmarks.addElement(entry);
                            }

                            // The new entry's folders are expanded first so toDisplayIndex can
                            // give it a visible row; if it still has none, the first row is
                            // selected.
                            expandAncestors(entry);
                            this.list.setSelectedIndex(this.list.toDisplayIndex(bookmarks.indexOf(entry)));
                            if (this.list.getSelectedRawIndex() < 0) {
                                this.list.setSelectedIndex(0);
                            }
                        } else {
                            // Editing changes the stored object in place; its id, parent and
                            // position stay the same.
                            entry = (BookmarkEntry)bookmarks.elementAt(index);
                            entry.name = name;
                            entry.url = url;
                            bookmarks.setElementAt(entry, index);
                        }

                        // back() runs before persistBookmarks, so its result message is attached
                        // to the screen shown after leaving the form.
                        this.mode = 0;
                        super.browser.back();
                        this.persistBookmarks(true);
                    }
                }
            }
        } else {
            StringBuffer message = new StringBuffer(16);
            message.append(Resources.getString("qtj_bookmark_name")).append(Resources.getString("qtj_bookmark_input_name_url"));
            super.dialog = new AlertDialog(super.browser, message.toString(), 1, BrowserView.messageDialogId, true);
        }
    }

    /**
     * Counts bookmarks only, skipping folders (kind 2); this is the number compared against the
     * limit of 50.
     */
    private static int countBookmarks() {
        int count = 0;
        int size = bookmarks.size();

        for(int i = 0; i < size; ++i) {
            if (((BookmarkEntry)bookmarks.elementAt(i)).kind == 1) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Sets expanded on every folder that holds the given entry, so a newly placed or moved entry
     * is not hidden under a collapsed folder (see hasCollapsedAncestor).
     */
    private static void expandAncestors(BookmarkEntry entry) {
        // Every entry whose id lies on the given entry's parent chain gets expanded, and folders
        // elsewhere keep their state; each test walks the chain again, so the cost grows with size
        // times depth.
        for(int i = 0; i < bookmarks.size(); ++i) {
            BookmarkEntry other;
            if (isDescendantOf((other = (BookmarkEntry)bookmarks.elementAt(i)).id, entry)) {
                other.expanded = true;
            }
        }

    }

    /**
     * Returns the vector index after which a new child of parentId belongs, or -1 when nothing
     * matches. Scanning from the end, the first entry that is the folder itself or one of its
     * children decides, and a child folder extends the result past its own descendants. Example:
     * [F1(id 1, parent 0), B2(parent 1), F3(id 3, parent 1), B4(parent 3), B5(parent 0)] with
     * parentId 1 meets F3 first, extends over B4 and returns 3, so the new entry lands between B4
     * and B5.
     */
    public static int findInsertPosition(int parentId, boolean foldersOnly) {
        int position = -1;

        for(int i = bookmarks.size() - 1; i >= 0; --i) {
            BookmarkEntry entry;
            if ((entry = (BookmarkEntry)bookmarks.elementAt(i)).parentId == parentId || entry.id == parentId) {
                // With foldersOnly, child bookmarks are passed over, so a new folder goes after
                // the last child folder's block, or straight after the parent when it has none,
                // ahead of any child bookmarks that follow that point.
                if (foldersOnly && entry.kind != 2) {
                    continue;
                }

                position = i;
                // a folder's position extends past all of its descendants
                if (entry.kind == 2 && entry.id != parentId) {
                    for(int j = i + 1; j < bookmarks.size(); ++j) {
                        if (!isDescendantOf(entry.id, (BookmarkEntry)bookmarks.elementAt(j))) {
                            return position;
                        }

                        // Reaching the end of the vector leaves position on the last descendant,
                        // and the break below returns it.
                        position = j;
                    }
                }
                break;
            }
        }

        return position;
    }

    /**
     * Adds a folder from the folder form under the chosen parent, rejecting a blank name or a
     * folder name already used in that parent; a successful save shows no success message.
     */
    private synchronized void addFolder(String name) {
        if (name != null && name.trim().length() > 0) {
            int folderId = this.currentFolder == null ? 0 : this.currentFolder.id;
            if (findEntry(name, folderId, 2) >= 0) {
                super.showMessage((new StringBuffer()).append(Resources.getString("qtj_bookmark_folder")).append(Resources.getString("qtj_already_existed")).toString(), false);
            } else {
                // Placement scans folders only; a result of -1 inserts the folder at index 0, the
                // start of the vector.
                int position = findInsertPosition(folderId, true);
                BookmarkEntry folder = new BookmarkEntry();
                folder.id = nextFreeId();
                folder.parentId = folderId;
                folder.name = name;
                folder.kind = 2;
                bookmarks.insertElementAt(folder, position + 1);
                expandAncestors(folder);
                // The new folder sits at position + 1, so that raw index is turned into a list row
                // and selected.
                this.list.setSelectedIndex(this.list.toDisplayIndex(position + 1));
                this.mode = 0;
                super.browser.back();
                this.persistBookmarks(false);
            }
        } else {
            StringBuffer message = new StringBuffer(16);
            message.append(Resources.getString("qtj_bookmark_folder_name")).append(Resources.getString("qtj_bookmark_input_name_url"));
            super.dialog = new AlertDialog(super.browser, message.toString(), 1, BrowserView.messageDialogId, true);
        }
    }

    /**
     * Returns the smallest id in 1..size that no entry uses, else size + 1. Example: ids {1, 2, 4}
     * with size 3 mark slots 1 and 2, skip 4 as out of range and return 3; ids {1, 2, 3} return 4.
     * Since size entries cannot fill size + 1 ids, the result is always unused; stored ids must be
     * at least 1 to index the array.
     */
    private static int nextFreeId() {
        int size = bookmarks.size();
        boolean[] used = new boolean[size];

        for(int i = 0; i < size; ++i) {
            int id;
            if ((id = ((BookmarkEntry)bookmarks.elementAt(i)).id) <= size) {
                used[id - 1] = true;
            }
        }

        int freeId = size + 1;

        for(int i = 0; i < size; ++i) {
            if (!used[i]) {
                freeId = i + 1;
                break;
            }
        }

        return freeId;
    }

    /**
     * First index with the same kind, parent and exact name, or -1; name must not be null.
     */
    private static int findEntry(String name, int parentId, int entryKind) {
        int found = -1;

        for(int i = 0; i < bookmarks.size(); ++i) {
            BookmarkEntry entry;
            if ((entry = (BookmarkEntry)bookmarks.elementAt(i)).kind == entryKind && entry.parentId == parentId && name.equals(entry.name)) {
                found = i;
                break;
            }
        }

        return found;
    }

    /**
     * Validates and stores the form-fill form: all three fields must be non-blank, the 50-entry
     * limit applies to new entries, and titles must be unique. An accepted entry is stored as a
     * fresh String[3].
     */
    private synchronized void saveFormEntry(int index, String title, String username, String password) {
        // The message names only the first missing field, checked in the order title, username,
        // password; null afterwards means all three are present.
        StringBuffer missing = new StringBuffer(16);
        if (title != null && title.trim().length() > 0) {
            if (username != null && username.trim().length() > 0) {
                if (password != null && password.trim().length() > 0) {
                    missing = null;
                } else {
                    missing.append(Resources.getString("qtj_formfill_password"));
                }
            } else {
                missing.append(Resources.getString("qtj_formfill_username"));
            }
        } else {
            missing.append(Resources.getString("qtj_formfill_title"));
        }

        if (missing != null) {
            missing.append(Resources.getString("qtj_bookmark_input_name_url"));
            super.dialog = new AlertDialog(super.browser, missing.toString(), 1, BrowserView.messageDialogId, true);
        } else if (index == -1 && formEntries.size() >= 50) {
            super.dialog = new AlertDialog(super.browser, Resources.getString("qtj_formfill_full"), 1, BrowserView.messageDialogId, true);
            this.mode = 0;
            super.browser.back();
        } else {
            this.foundIndex = indexOfEntryTitle(title);
            // Same duplicate rule as for bookmarks, by title: a new entry clashes with any match,
            // an edited one only with another entry.
            if (index == -1 && this.foundIndex != -1 || index != -1 && this.foundIndex != -1 && this.foundIndex != index) {
                super.dialog = new AlertDialog(super.browser, Resources.getString("qtj_formfill_already_exist"), 2, duplicateDialogId, true);
                return;
            }

            String[] entry = new String[3];
            entry[0] = title;
            entry[1] = username;
            entry[2] = password;
            if (index == -1) {
                formEntries.addElement(entry);
            } else {
                formEntries.setElementAt(entry, index);
            }

            // Saving happens before back(), and persistFormEntries puts any error dialog on this
            // screen itself.
            this.mode = 0;
            this.persistFormEntries();
            super.browser.back();
        }
    }

    /**
     * Writes the whole bookmark vector under storage type 2. Result 0 is success, 3 gets the
     * storage-full message and any other value the failure message. The dialog goes on the current
     * screen, which after back() need not be this one, and nothing is shown when that screen is
     * not a BaseScreen.
     */
    private synchronized void persistBookmarks(boolean announceSuccess) {
        short result = Storage.instance().save(bookmarks, (byte)2);
        ScreenHost screen;
        if ((screen = super.browser.currentScreen()) instanceof BaseScreen) {
            BaseScreen baseScreen = (BaseScreen)screen;
            if (result != 0) {
                if (result == 3) {
                    baseScreen.dialog = new AlertDialog(super.browser, Resources.getString("qtj_bookmark_rms_full"), 1, BrowserView.messageDialogId, true);
                } else {
                    baseScreen.dialog = new AlertDialog(super.browser, Resources.getString("qtj_bookmark_rms_fail"), 1, BrowserView.messageDialogId, true);
                }
            } else if (announceSuccess) {
                baseScreen.showMessage(Resources.getString("qtj_bookmark_save_success"), false);
            }
        }

    }

    /**
     * Writes all entries under storage type 5 with the same result codes as persistBookmarks, but
     * attaches errors to this screen and never shows a success message.
     */
    private synchronized void persistFormEntries() {
        short result;
        if ((result = Storage.instance().save(formEntries, (byte)5)) != 0) {
            if (result == 3) {
                super.dialog = new AlertDialog(super.browser, Resources.getString("qtj_bookmark_rms_full"), 1, BrowserView.messageDialogId, true);
            } else {
                super.dialog = new AlertDialog(super.browser, Resources.getString("qtj_bookmark_rms_fail"), 1, BrowserView.messageDialogId, true);
            }
        }

    }

    /**
     * Reads from storage only on the first call; later calls keep the in-memory vector, which
     * edits change in place.
     */
    private static void loadBookmarks() {
        if (bookmarks == null) {
            bookmarks = Storage.instance().load((byte)2);
        }

    }

    public static void loadFormEntries() {
        if (formEntries == null) {
            formEntries = Storage.instance().load((byte)5);
        }

    }

    /**
     * Builds the options menu, and only for the list (mode 0). Item states: 0 when there are
     * entries and a row is selected, else 2; Move gets 1 when more than one entry exists. New uses
     * 1 for bookmarks, where action 39 opens a submenu, and 0 for form entries.
     */
    protected final void buildMenu() {
        super.menu = new Menu(super.browser);
        switch (this.mode) {
            case 0:
                int count = 0;
                if (this.kind == 0) {
                    // For bookmarks this is the whole vector, folders included.
                    count = bookmarks.size();
                } else if (this.kind == 1) {
                    count = formEntries.size();
                }

                int newState = 0;
                int itemState;
                int moveState;
                if (count > 0 && this.list.getSelectedRawIndex() >= 0) {
                    itemState = 0;
                    if (count > 1) {
                        moveState = 1;
                    } else {
                        moveState = 2;
                    }
                } else {
                    itemState = 2;
                    moveState = 2;
                }

                if (this.kind == 0) {
                    newState = 1;
                    int openState = itemState;
                    // folders cannot be opened as a link
                    if (itemState == 0 && ((BookmarkEntry)bookmarks.elementAt(this.list.getSelectedRawIndex())).kind == 2) {
                        openState = 2;
                    }

                    // Action 38 opens the link; form entries offer action 120 instead, which fills
                    // the page.
                    super.menu.add(new MenuItem(Resources.getString("qtj_mi_refer_to"), 38, this, openState));
                } else if (this.kind == 1) {
                    super.menu.add(new MenuItem(Resources.getString("qtj_game_ok"), 120, this, itemState));
                }

                super.menu.add(new MenuItem(Resources.getString("qtj_mi_new"), 39, this, newState));
                super.menu.add(new MenuItem(Resources.getString("qtj_mi_edit"), 41, this, itemState));
                super.menu.add(new MenuItem(Resources.getString("qtj_mi_del"), 42, this, itemState));
                super.menu.add(new MenuItem(Resources.getString("qtj_bookmark_move"), 84, this, moveState));
                super.menu.layout();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the submenu for action 39 (new bookmark 149 or new folder 150) or action 84 (the move
     * items); any other action gives an empty submenu.
     */
    private Menu createSubmenu(int action) {
        Menu submenu = new Menu(super.browser, 1);
        switch (action) {
            case 39:
                submenu.add(new MenuItem(Resources.getString("qtj_browser_bookmark"), 149, this, 0));
                submenu.add(new MenuItem(Resources.getString("qtj_bookmark_folder"), 150, this, 0));
                break;
            case 84:
                this.addMoveItems(submenu);
                break;
            default:
                break;
        }

        return submenu;
    }

    /**
     * Adds move up (80), move down (81), to top (82) and to bottom (83), with top sharing the up
     * state and bottom the down state; bookmarks also get Move to folder (151). Nothing is added
     * when no row is selected.
     */
    private void addMoveItems(Menu target) {
        if (this.list.getSelectedRawIndex() < 0) {
            return;
        }

        int upState = 0;
        int downState = 0;
        if (!this.canMoveUp()) {
            upState = 2;
        }

        if (!this.canMoveDown()) {
            downState = 2;
        }

        String moveUpLabel = Localizer.lookup("qtj_bookmark_moveup", 80);
        target.add(new MenuItem(moveUpLabel, 80, this, upState));
        String moveDownLabel = Localizer.lookup("qtj_bookmark_movedown", 81);
        target.add(new MenuItem(moveDownLabel, 81, this, downState));
        target.add(new MenuItem(Resources.getString("qtj_bookmark_moveto_top"), 82, this, upState));
        target.add(new MenuItem(Resources.getString("qtj_bookmark_moveto_bottom"), 83, this, downState));
        if (this.kind == 0) {
            target.add(new MenuItem(Resources.getString("qtj_bookmark_move_to_folder"), 151, this, 0));
        }

    }

    /**
     * For bookmarks, scans backwards for the nearest earlier entry with the same parent and stops
     * at the parent folder itself, so only a preceding sibling in the same folder allows a move.
     * Example: with [F1(id 1), B2(parent 1), B3(parent 1)], B3 finds B2 and can move, while B2
     * reaches F1 first and cannot.
     */
    private boolean canMoveUp() {
        int selected;
        if ((selected = this.list.getSelectedRawIndex()) < 0) {
            return false;
        } else {
            boolean canMove = false;
            if (this.kind == 0) {
                BookmarkEntry current = (BookmarkEntry)bookmarks.elementAt(selected);
                BookmarkEntry sibling = null;

                for(int i = selected - 1; i >= 0; --i) {
                    BookmarkEntry other;
                    if ((other = (BookmarkEntry)bookmarks.elementAt(i)).parentId == current.parentId) {
                        sibling = other;
                        break;
                    }

                    if (other.id == current.parentId) {
                        break;
                    }
                }

                return sibling != null;
            } else {
                if (this.kind == 1) {
                    // For form entries, toDisplayIndex(size) serves as the row count, and the
                    // selection must be past the first row.
                    canMove = this.list.toDisplayIndex(formEntries.size()) > 0 && selected > 0;
                }

                return canMove;
            }
        }
    }

    /**
     * Mirror of canMoveUp for bookmarks: any later entry with the same parent allows the move.
     */
    private boolean canMoveDown() {
        int selected;
        if ((selected = this.list.getSelectedRawIndex()) < 0) {
            return false;
        } else {
            boolean canMove = false;
            if (this.kind == 0) {
                BookmarkEntry current = (BookmarkEntry)bookmarks.elementAt(selected);
                BookmarkEntry sibling = null;

                for(int i = selected + 1; i < bookmarks.size(); ++i) {
                    BookmarkEntry other;
                    if ((other = (BookmarkEntry)bookmarks.elementAt(i)).parentId == current.parentId) {
                        sibling = other;
                        break;
                    }
                }

                return sibling != null;
            } else {
                if (this.kind == 1) {
                    int visibleCount;
                    // The selection must be above the last row, again with toDisplayIndex(size) as
                    // the row count.
                    canMove = (visibleCount = this.list.toDisplayIndex(formEntries.size())) > 0 && selected < visibleCount - 1;
                }

                return canMove;
            }
        }
    }

    /**
     * Shows the move items as a popup beside the selected row; with no selection nothing is added
     * and no popup appears.
     */
    private void showContextMenu() {
        super.contextMenu = new Menu(super.browser);
        int selected = this.list.selected;
        this.addMoveItems(super.contextMenu);
        if (super.contextMenu.count() > 0) {
            super.contextMenu.layout();
            // The popup is right-aligned 20 pixels from the screen edge.
            int x = super.browser.getWidth() - super.contextMenu.width() - 20;
            int y;
            // y is one row below the selected row on screen. Example: top margin 20, selected row
            // 5, scroll top 3 and row height 18 give 20 + 3 × 18 = 74; the popup is moved up when
            // it would cross the bottom margin.
            if ((y = Painter.topMargin + (selected - this.list.getScrollTop() + 1) * this.list.itemHeight) + super.contextMenu.height() > super.browser.getScreenArea().height - Painter.bottomMargin) {
                y = super.browser.getScreenArea().height - Painter.bottomMargin - super.contextMenu.height();
            }

            super.contextMenu.setPosition(x, y);
            super.browser.repaint();
        }

    }

    /**
     * Dispatches menu, soft key and dialog actions after the base class has seen them. Several
     * cases call onMenuAction again with another action, so 114 (select) can turn into 38, 120 or
     * 158.
     */
    public final void onMenuAction(int action, int arg) {
        super.onMenuAction(action, arg);
        switch (action) {
            case 38:
                // back() runs before opening, and the link is recorded only when openUrl reports
                // success.
                if (bookmarks.size() > 0) {
                    super.browser.back();
                    BookmarkEntry entry = (BookmarkEntry)bookmarks.elementAt(this.list.getSelectedRawIndex());
                    if (this.browser.openUrl(entry.url, false)) {
                        Localizer.recordOpenedLink(Localizer.LINK_TYPE, (byte)2, entry.url);
                    }

                    return;
                }
                break;
            case 39:
                if (this.kind == 0) {
                    // For bookmarks, New opens a submenu choosing between bookmark (149) and
                    // folder (150).
                    super.menu.add(this.createSubmenu(action), action);
                    return;
                }

                if (this.kind == 1) {
                    this.startAddFormEntry("", "", "");
                    return;
                }
                break;
            case 40:
                // Back from the chooser returns to the mode it was opened from and drops its list;
                // back from a form returns to the list.
                super.browser.back();
                if (this.mode == 4) {
                    this.folderList = null;
                    this.mode = this.previousMode;
                    return;
                }

                if (this.mode != 0) {
                    this.mode = 0;
                    return;
                }
                break;
            case 41:
                // A bookmark opens the form in edit mode with two rows, while a folder is renamed
                // through a TextBox; the mode stays 0 with selectedField 0, which commandAction
                // reads as a folder rename at editIndex.
                if (this.kind == 0) {
                    BookmarkEntry entry = (BookmarkEntry)bookmarks.elementAt(this.list.getSelectedRawIndex());
                    this.selectedField = 0;
                    this.editIndex = this.list.getSelectedRawIndex();
                    if (entry.kind == 1) {
                        this.bookmarkUrl = entry.url;
                        this.bookmarkName = entry.name;
                        this.mode = 1;
                        this.relayout();
                        break;
                    }

                    this.showTextBox(Resources.getString("qtj_bookmark_folder_name"), entry.name, 256, TextField.ANY);
                    return;
                }

                if (this.kind == 1) {
                    String[] entry = (String[])formEntries.elementAt(this.list.getSelectedRawIndex());
                    String title = entry[0];
                    String username = entry[1];
                    String password = entry[2];
                    // Null fields keep the values the form already holds.
                    if (title != null) {
                        this.formTitle = title;
                    }

                    if (username != null) {
                        this.formUsername = username;
                    }

                    if (password != null) {
                        this.formPassword = password;
                    }

                    this.mode = 3;
                    this.selectedField = 0;
                    this.editIndex = this.list.getSelectedRawIndex();
                    this.relayout();
                    return;
                }
                break;
            case 42:
                if (this.kind == 0) {
                    // Deletion waits for the confirmation dialog; its OK arrives as action 98 with
                    // deleteDialogId.
                    if (this.list.getSelectedRawIndex() >= 0 && bookmarks.size() > 0) {
                        BookmarkEntry entry = (BookmarkEntry)bookmarks.elementAt(this.list.getSelectedRawIndex());
                        String messageKey = "qtj_bookmark_del_alert";
                        if (entry.kind == 2) {
                            messageKey = "qtj_bookmark_folder_del_alert";
                        }

                        super.dialog = new AlertDialog(super.browser, Resources.getString(messageKey), 2, deleteDialogId, true);
                        return;
                    }
                    break;
                }

                if (this.kind == 1 && this.list.getSelectedRawIndex() >= 0 && formEntries.size() > 0) {
                    super.dialog = new AlertDialog(super.browser, Resources.getString("qtj_formfill_del_alert"), 2, deleteDialogId, true);
                    return;
                }
                break;
            case 80:
                // From the menu, the move notifies Painter only when shortcuts are enabled.
                this.moveSelectedUp(Settings.shortcutsEnabled);
                return;
            case 81:
                this.moveSelectedDown(Settings.shortcutsEnabled);
                return;
            case 82:
                // moveToTop reports whether anything moved, and only then is the collection saved.
                if (this.list.moveToTop()) {
                    if (this.kind == 0) {
                        this.persistBookmarks(false);
                        return;
                    }

                    if (this.kind == 1) {
                        this.persistFormEntries();
                        return;
                    }
                }
                break;
            case 83:
                if (this.list.moveToBottom()) {
                    if (this.kind == 0) {
                        this.persistBookmarks(false);
                        return;
                    }

                    if (this.kind == 1) {
                        this.persistFormEntries();
                        return;
                    }
                }
                break;
            case 84:
                super.menu.add(this.createSubmenu(action), action);
                return;
            case 85:
                // Save is routed by form mode: bookmark form, form-fill form, or new folder.
                if (this.mode == 1) {
                    this.saveBookmark(this.editIndex, this.bookmarkName, this.bookmarkUrl);
                    return;
                }

                if (this.mode == 3) {
                    this.saveFormEntry(this.editIndex, this.formTitle, this.formUsername, this.formPassword);
                    return;
                }

                if (this.mode == 2) {
                    this.addFolder(this.folderName);
                    return;
                }
                break;
            case 87:
                this.buildMenu();
                return;
            case 98:
                // Confirming a delete removes the selected entry through the list and saves the
                // collection.
                if (super.dialog.getId() == deleteDialogId) {
                    this.list.removeSelected();
                    if (this.kind == 0) {
                        this.persistBookmarks(false);
                    } else if (this.kind == 1) {
                        this.persistFormEntries();
                    }

                    super.dialog = null;
                } else if (super.dialog.getId() == duplicateDialogId) {
                    // overwrite the existing entry with the same name
                    if (this.kind == 0) {
                        // foundIndex is normally set by the failed save; when it is -1 the
                        // selected entry is used instead.
                        if (this.foundIndex == -1) {
                            this.foundIndex = this.list.getSelectedRawIndex();
                        }

                        // The existing bookmark takes the form's name and URL, while the entry
                        // being edited, if any, is left as it was.
                        BookmarkEntry entry = (BookmarkEntry)bookmarks.elementAt(this.foundIndex);
                        entry.name = this.bookmarkName;
                        entry.url = this.bookmarkUrl;
                        this.mode = 0;
                        this.persistBookmarks(true);
                        super.browser.back();
                    } else if (this.kind == 1) {
                        String[] entry = new String[3];
                        entry[0] = this.formTitle;
                        entry[1] = this.formUsername;
                        entry[2] = this.formPassword;
                        if (this.foundIndex == -1) {
                            this.foundIndex = this.list.getSelectedRawIndex();
                        }

                        // The same-titled entry takes the form values and, when an existing entry
                        // was being edited, that entry is removed so only one remains.
                        formEntries.setElementAt(entry, this.foundIndex);
                        if (this.editIndex >= 0) {
                            formEntries.removeElementAt(this.editIndex);
                        }

                        this.mode = 0;
                        this.persistFormEntries();
                        super.browser.back();
                    }

                    super.dialog = null;
                } else if (super.dialog.getId() == BrowserView.messageDialogId) {
                    super.dialog = null;
                }

                super.browser.repaint();
                return;
            case 99:
                super.dialog = null;
                super.browser.repaint();
                return;
            case 114:
                // Select in the chooser confirms the folder, as OK does.
                if (this.mode == 4) {
                    this.onMenuAction(158, -1);
                    return;
                }

                if (this.kind == 0) {
                    BookmarkEntry entry;
                    // Select on a folder toggles it open or closed, and clampScroll then fits the
                    // scroll to the new number of visible rows; on a bookmark it opens the link.
                    if ((entry = (BookmarkEntry)bookmarks.elementAt(this.list.getSelectedRawIndex())).kind == 2) {
                        entry.expanded = !entry.expanded;
                        this.list.clampScroll();
                        super.browser.repaint();
                        break;
                    }

                    this.onMenuAction(38, -1);
                    return;
                }

                if (this.kind == 1) {
                    this.onMenuAction(120, -1);
                    return;
                }
                break;
            case 120:
                // Fills the page with the selected entry's username and password; on success the
                // screen is left, otherwise a message is shown.
                if (formEntries.size() > 0) {
                    String[] entry = (String[])formEntries.elementAt(this.list.getSelectedRawIndex());
                    if (this.browser.applyFormEntry(entry[1], entry[2])) {
                        super.browser.back();
                        break;
                    }

                    super.dialog = new AlertDialog(super.browser, Resources.getString("qtj_formfill_no_userinfo_input"), 1, BrowserView.messageDialogId, true);
                    return;
                }
                break;
            case 142:
                if (this.kind == 0) {
                    (new BookmarkImporter(this.browser, 1, (byte)2, this)).show();
                    return;
                }
                break;
            case 149:
                this.startAddBookmark("", "http://");
                return;
            case 150:
                // Opens the folder form empty under the root, with two rows.
                this.mode = 2;
                this.selectedField = 0;
                this.editIndex = -1;
                this.currentFolder = null;
                this.folderName = "";
                this.relayout();
                return;
            case 151:
                // Remembers the entry being moved in editIndex and opens the chooser without that
                // entry and the folders under it.
                int selected = this.list.getSelectedRawIndex();
                this.editIndex = selected;
                this.openFolderChooser((BookmarkEntry)bookmarks.elementAt(selected));
                return;
            case 158:
                int chosen;
                // Row 0 is the root placeholder, so it maps to null; any other row names a stored
                // folder.
                if ((chosen = this.folderList.getSelectedRawIndex()) != 0 && this.folderChoices.size() > 0) {
                    this.currentFolder = (BookmarkEntry)this.folderChoices.elementAt(chosen);
                } else {
                    this.currentFolder = null;
                }

                // editIndex is not negative only on a move; from a form the choice just sets
                // currentFolder, which the form shows and uses when saving.
                if (this.editIndex >= 0) {
                    BookmarkEntry entry = (BookmarkEntry)bookmarks.elementAt(this.editIndex);
                    int folderId = this.currentFolder == null ? 0 : this.currentFolder.id;
                    // Choosing the folder the entry is already in changes nothing, and a
                    // same-named entry of the same kind in the target blocks the move.
                    if (entry.parentId != folderId) {
                        if (findEntry(entry.name, folderId, entry.kind) >= 0) {
                            String label = entry.kind == 1 ? Resources.getString("qtj_browser_bookmark") : Resources.getString("qtj_bookmark_folder");
                            super.showMessage((new StringBuffer()).append(label).append(Resources.getString("qtj_already_existed")).toString(), false);
                        } else {
                            // Folders go into the target's folder block and bookmarks after its
                            // last child. The entry moves before its parentId changes, and its
                            // new folders are then expanded so it stays in view.
                            int position = findInsertPosition(folderId, entry.kind == 2);
                            this.list.moveItem(this.editIndex, position + 1);
                            entry.parentId = folderId;
                            expandAncestors(entry);
                            this.list.setSelectedIndex(this.list.toDisplayIndex(bookmarks.indexOf(entry)));
                            this.persistBookmarks(false);
                        }
                    }
                }

                // Whatever the outcome, the chooser closes back to the previous mode.
                this.mode = this.previousMode;
                this.folderList = null;
                super.browser.back();
                break;
            default:
                break;
        }

    }

    /**
     * list.moveUp reports whether the entry moved; only then is the collection saved and, when
     * both notify and the shortcut setting hold, event 22 is sent.
     */
    private void moveSelectedUp(boolean notify) {
        if (this.list.moveUp()) {
            if (this.kind == 0) {
                this.persistBookmarks(false);
            } else if (this.kind == 1) {
                this.persistFormEntries();
            }

            if (notify && Settings.shortcutsEnabled) {
                Painter.sendEvent((byte)22, 1);
            }
        }

    }

    /**
     * Same as moveSelectedUp but sends event 23 and checks only notify.
     */
    private void moveSelectedDown(boolean notify) {
        if (this.list.moveDown()) {
            if (this.kind == 0) {
                this.persistBookmarks(false);
            } else if (this.kind == 1) {
                this.persistFormEntries();
            }

            if (notify) {
                Painter.sendEvent((byte)23, 1);
            }
        }

    }

    /**
     * Walks up the parent chain from entry until it meets ancestorId. The walk returns false when
     * a parent id matches no entry, which is how the root (id 0, with no entry) ends it unless
     * ancestorId is 0. Example: B4(parent 3) and F3(id 3, parent 1) give true for ancestor 1 after
     * one step. The parent links must not form a cycle, or the loop never ends.
     */
    public static boolean isDescendantOf(int ancestorId, BookmarkEntry entry) {
        int parentId = entry.parentId;

        while (parentId != ancestorId) {
            int i;
            for(i = 0; i < bookmarks.size(); ++i) {
                BookmarkEntry other;
                if ((other = (BookmarkEntry)bookmarks.elementAt(i)).id == parentId) {
                    parentId = other.parentId;
                    break;
                }
            }

            if (i == bookmarks.size()) {
                return false;
            }
        }

        return true;
    }

    /**
     * A folder whose expanded flag is clear counts as collapsed, so an entry inside any such
     * ancestor is reported. Every non-zero parentId on the chain must name an existing entry, or
     * the outer loop never advances.
     */
    public static boolean hasCollapsedAncestor(BookmarkEntry entry) {
        // Entries at the root (parent 0) return false at once; otherwise each step finds the
        // parent folder and stops at the first one that is not expanded.
        int parentId = entry.parentId;

        while (parentId > 0) {
            for(int i = 0; i < bookmarks.size(); ++i) {
                BookmarkEntry other;
                if ((other = (BookmarkEntry)bookmarks.elementAt(i)).id == parentId) {
                    if (!other.expanded) {
                        return true;
                    }

                    parentId = other.parentId;
                    break;
                }
            }
        }

        return false;
    }

    /**
     * Tap type 260 carries the x and y coordinates in arg1 and arg2. Only rows that exist in the
     * current form react, and a tap opens that field's editor.
     */
    protected final void handlePointerEvent(KeyEvent event) {
        if (this.mode == 0) {
            this.list.onPointerEvent(event);
        } else if (this.mode == 4) {
            this.folderList.onPointerEvent(event);
        } else {
            if (260 == event.getType()) {
                int rows = this.rowCount();
                int row = -1;
                if (this.firstRow.contains(event.arg1, event.arg2)) {
                    row = 0;
                } else if (this.secondRow.contains(event.arg1, event.arg2)) {
                    row = 1;
                } else if (this.thirdRow.contains(event.arg1, event.arg2)) {
                    row = 2;
                }

                // Row 2 only counts when the form has three rows.
                if (row >= 0 && row < rows) {
                    this.selectedField = row;
                    this.editCurrentField();
                }
            }

        }
    }

    /**
     * Builds the folder chooser. When moving an entry, the entry itself and any folder under it
     * are left out and its current folder is preselected; otherwise currentFolder is preselected.
     * The root row is a new entry with id 0 that is not stored in bookmarks.
     */
    private void openFolderChooser(BookmarkEntry moving) {
        this.folderChoices = new Vector();
        BookmarkEntry root = new BookmarkEntry();
        root.kind = 2;
        root.id = 0;
        root.name = Resources.getString("qtj_bookmark_root_folder");
        this.folderChoices.addElement(root);
        BookmarkEntry currentParent = null;

        for(int i = 0; i < bookmarks.size(); ++i) {
            BookmarkEntry entry;
            // a folder cannot be moved into itself or one of its descendants
            if ((entry = (BookmarkEntry)bookmarks.elementAt(i)).kind == 2 && (moving == null || moving != entry && !isDescendantOf(moving.id, entry))) {
                // The moving entry's current folder is remembered so the chooser can start on it.
                if (moving != null && moving.parentId == entry.id) {
                    currentParent = entry;
                }

                this.folderChoices.addElement(entry);
            }
        }

        int selected = 0;
        if (moving != null) {
            // A moving entry at the root has no currentParent, so indexOf(null) gives -1, which
            // falls back to row 0, the root.
            selected = this.folderChoices.indexOf(currentParent);
        } else if (this.currentFolder != null) {
            selected = this.folderChoices.indexOf(this.currentFolder);
        }

        if (selected < 0) {
            selected = 0;
        }

        // The chooser list needs its own area, since relayout sizes only the main list.
        this.folderList = new BookmarkList2(this.folderChoices, this, null, true, true);
        Rect listArea = new Rect(0, Painter.topMargin, super.area.width, super.area.height - Painter.bottomMargin - Painter.topMargin);
        this.folderList.setArea(listArea);
        this.folderList.setSelectedIndex(selected);
        // previousMode must be saved before mode becomes 4, as both Back and OK restore it.
        this.previousMode = this.mode;
        this.mode = 4;
        this.relayout();
    }

    /**
     * Opens a MIDP TextBox editor with OK and Back, plus Paste when the clipboard helper is
     * available; its commands come back to commandAction.
     */
    private void showTextBox(String title, String text, int maxSize, int constraints) {
        TextBox textBox = new TextBox(title, text, maxSize, constraints);
        textBox.addCommand(this.okCommand);
        textBox.addCommand(this.backCommand);
        if (ClipboardHelper.instance().isAvailable()) {
            textBox.addCommand(this.pasteCommand);
        }

        textBox.setCommandListener(this);
        super.browser.show(textBox, true);
    }

    /**
     * Handles the TextBox commands. OK stores the text into the value chosen by selectedField and
     * mode, then returns to the screen; Back discards the text; Paste inserts clipboard text into
     * the box and leaves it open.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (displayable instanceof TextBox) {
            TextBox box = (TextBox)displayable;
            if (command.equals(this.okCommand)) {
                String text = box.getString();
                if (this.selectedField == 0) {
                    if (this.mode == 1) {
                        this.bookmarkName = text;
                    } else if (this.mode == 3) {
                        this.formTitle = text;
                    } else if (this.mode == 2) {
                        this.folderName = text;
                    } else {
                        // renaming a folder from the list
                        if (text == null || text.trim().length() <= 0) {
                            return;
                        }

                        BookmarkEntry folder = (BookmarkEntry)bookmarks.elementAt(this.editIndex);
                        int existing;
                        // The folder's own index is allowed, so keeping the same name passes.
                        if ((existing = findEntry(text, folder.parentId, 2)) >= 0 && existing != this.editIndex) {
                            super.showMessage((new StringBuffer()).append(Resources.getString("qtj_bookmark_folder")).append(Resources.getString("qtj_already_existed")).toString(), false);
                        } else {
                            folder.name = text;
                            this.persistBookmarks(false);
                        }
                    }
                } else if (this.selectedField == 1) {
                    if (this.mode == 1) {
                        this.bookmarkUrl = text;
                    } else if (this.mode == 3) {
                        this.formUsername = text;
                    }
                } else if (this.selectedField == 2 && box.getString().length() > 0) {
                    this.formPassword = text;
                }

                super.browser.back();
            } else if (command.equals(this.backCommand)) {
                super.browser.back();
            } else if (command.equals(this.pasteCommand)) {
                ClipboardHelper.instance().paste(box, this.browser);
            }

        }
    }

    /**
     * Returns the shared vector itself, which is null until some call has loaded it.
     */
    public static Vector getBookmarks() {
        return bookmarks;
    }

    /**
     * Paints the list or chooser under a title, or one of the forms with vertical scrolling.
     */
    protected final void paintContent(Graphics g) {
        switch (this.mode) {
            case 0:
            case 4:
                g.setColor(Theme.colors[0]);
                g.fillRect(0, 0, super.area.width, super.area.height);
                String title = null;
                BookmarkList2 shownList = this.list;
                if (this.mode == 4) {
                    title = Resources.getString("qtj_bookmark_choose_folder");
                    shownList = this.folderList;
                } else if (this.kind == 0) {
                    title = Resources.getString("qtj_browser_bookmark");
                } else if (this.kind == 1) {
                    title = Resources.getString("qtj_formfill");
                }

                Painter.drawTitle(title, 0, 0, super.area.width, Painter.titleHeight, g);
                shownList.paint(g);
                return;
            case 1:
            case 2:
            case 3:
                g.setColor(Theme.colors[0]);
                g.fillRect(0, 0, super.area.width, super.area.height);
                int visibleHeight = super.area.height - Painter.topMargin - Painter.bottomMargin;
                int fieldHeight = Theme.getFont().getHeight() + 2;
                // Each row takes a label and a box: 2 × fieldHeight + 12 pixels, the same step
                // relayout uses.
                int rowStep = fieldHeight * 2 + 4 + 8;
                int contentHeight = this.rowCount() * rowStep;
                // scroll so that the selected row stays visible
                int scroll;
                // The scroll puts the selected row at the top but never past the end. Example:
                // rowStep 44, three rows (contentHeight 132) and visibleHeight 100: field 2 gives
                // 88, cut to 132 - 100 = 32; field 0 gives 0. When everything fits, contentHeight
                // - visibleHeight is negative and is raised to 0.
                if ((scroll = rowStep * this.selectedField) + visibleHeight > contentHeight) {
                    scroll = contentHeight - visibleHeight;
                }

                if (scroll < 0) {
                    scroll = 0;
                }

                // Rows are drawn shifted up by the scroll; the shift is undone before the title
                // and scroll bar, which stay fixed.
                g.translate(0, -scroll);
                g.setFont(Theme.getFont());
                int y = Painter.topMargin;
                String label = null;
                String value = null;
                if (this.mode == 1) {
                    label = Resources.getString("qtj_bookmark_name");
                    value = this.bookmarkName;
                } else if (this.mode == 3) {
                    label = Resources.getString("qtj_formfill_title");
                    value = this.formTitle;
                } else if (this.mode == 2) {
                    label = Resources.getString("qtj_bookmark_folder_name");
                    value = this.folderName;
                }

                g.setColor(Theme.colors[1]);
                Theme.drawString(label, 6, y, Graphics.TOP | Graphics.LEFT, g);
                y += fieldHeight + 4;
                int fieldWidth = super.area.width - 8 - 10;
                // value must be non-null here; all form strings start empty and incoming nulls are
                // replaced by empty strings.
                Painter.drawTextField(value, null, Theme.getFont(), 6, y, fieldWidth, fieldHeight, value.length(), false, false, true, false, g);
                if (this.selectedField == 0) {
                    Painter.drawCursor(6, y, fieldWidth, fieldHeight, g);
                }

                y += fieldHeight + 8;
                if (this.mode == 1) {
                    label = Resources.getString("qtj_bookmark_address");
                    value = this.bookmarkUrl;
                } else if (this.mode == 3) {
                    label = Resources.getString("qtj_formfill_username");
                    value = this.formUsername;
                } else if (this.mode == 2) {
                    label = Resources.getString("qtj_bookmark_folder");
                    // Without a chosen folder the root folder name is shown.
                    value = this.currentFolder == null ? Resources.getString("qtj_bookmark_root_folder") : this.currentFolder.name;
                }

                g.setColor(Theme.colors[1]);
                Theme.drawString(label, 6, y, Graphics.TOP | Graphics.LEFT, g);
                y += fieldHeight + 4;
                if (this.mode == 2) {
                    // In the folder form the second row is a folder selector, drawn with the
                    // field-style overload and its selected flag instead of a cursor.
                    Painter.drawTextField(value, this.selectedField == 1, 6, y, fieldWidth, fieldHeight, Settings.fieldStyle, g);
                } else {
                    Painter.drawTextField(value, null, Theme.getFont(), 6, y, fieldWidth, fieldHeight, value.length(), false, false, true, false, g);
                    if (this.selectedField == 1) {
                        Painter.drawCursor(6, y, fieldWidth, fieldHeight, g);
                    }
                }

                y += fieldHeight + 8;
                g.setColor(Theme.colors[1]);
                // The third row exists only for a new bookmark, where it is the folder, and for
                // form entries, where it is the password.
                if (this.mode == 1 && this.editIndex < 0) {
                    Theme.drawString(Resources.getString("qtj_bookmark_folder"), 6, y, Graphics.TOP | Graphics.LEFT, g);
                    String folderLabel = this.currentFolder == null ? Resources.getString("qtj_bookmark_root_folder") : this.currentFolder.name;
                    Painter.drawTextField(folderLabel, this.selectedField == 2, 6, y + (fieldHeight + 4), fieldWidth, fieldHeight, Settings.fieldStyle, g);
                } else if (this.mode == 3) {
                    Theme.drawString(Resources.getString("qtj_formfill_password"), 6, y, Graphics.TOP | Graphics.LEFT, g);
                    int passwordY = y + (fieldHeight + 4);
                    // The password is shown as one asterisk per character, so its length shows but
                    // not its text.
                    StringBuffer masked = new StringBuffer(this.formPassword);

                    for(int i = 0; i < this.formPassword.length(); ++i) {
                        masked.setCharAt(i, '*');
                    }

                    Painter.drawTextField(masked.toString(), null, Theme.getFont(), 6, passwordY, fieldWidth, fieldHeight, this.formPassword.length(), false, false, true, false, g);
                    if (this.selectedField == 2) {
                        Painter.drawCursor(6, passwordY, fieldWidth, fieldHeight, g);
                    }
                }

                g.translate(0, scroll);
                String heading = null;
                // The heading says add or edit according to editIndex; the folder form has only an
                // add heading.
                if (this.editIndex < 0) {
                    if (this.mode == 1) {
                        heading = Resources.getString("qtj_browser_save_as_bookmark");
                    } else if (this.mode == 3) {
                        heading = Resources.getString("qtj_formfill_userinfo_save");
                    } else if (this.mode == 2) {
                        heading = Resources.getString("qtj_bookmark_add_folder");
                    }
                } else if (this.editIndex >= 0) {
                    if (this.mode == 1) {
                        heading = Resources.getString("qtj_bookmark_edit_bookmark");
                    } else if (this.mode == 3) {
                        heading = Resources.getString("qtj_formfill_userinfo_edit");
                    }
                }

                Painter.drawTitle(heading, 0, 0, super.area.width, Painter.titleHeight, g);
                Painter.drawScrollBar(scroll, contentHeight, super.area.width, super.area.y + Painter.topMargin, visibleHeight, g);
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the two soft key actions. An open dialog takes priority: OK sends 98, and a Cancel
     * sending 99 is added except for dialog types 1 and 3. In the list, an open menu or context
     * menu replaces Menu and Back with Choose and Cancel.
     */
    protected final void updateSoftKeys() {
        int dialogType;
        if (super.dialog != null) {
            super.softKeyLeft = new MenuItem(Resources.getString("qtj_game_ok"), 98, this, 0);
            if ((dialogType = super.dialog.getType()) == 1 || dialogType == 3) {
                super.softKeyRight = null;
            } else {
                super.softKeyRight = new MenuItem(Resources.getString("qtj_game_cancel"), 99, this, 0);
            }
        } else if (this.mode == 0) {
            super.softKeyLeft = new MenuItem(Resources.getString("qtj_mi_menu"), 87, this, 0);
            super.softKeyRight = new MenuItem(Resources.getString("qtj_game_back"), 40, this, 0);
            if (super.menu != null) {
                super.softKeyLeft = new MenuItem(Resources.getString("qtj_mi_choose"), 89, this, 0);
                super.softKeyRight = new MenuItem(Resources.getString("qtj_game_cancel"), 88, this, 0);
            } else if (super.contextMenu != null) {
                super.softKeyLeft = new MenuItem(Resources.getString("qtj_mi_choose"), 90, this, 0);
                super.softKeyRight = new MenuItem(Resources.getString("qtj_game_cancel"), 91, this, 0);
            }
        } else if (this.mode == 4) {
            super.softKeyLeft = new MenuItem(Resources.getString("qtj_game_ok"), 158, this, 0);
            super.softKeyRight = new MenuItem(Resources.getString("qtj_game_back"), 40, this, 0);
        } else if (this.mode == 1 && ("".equals(this.bookmarkName) || "http://".equals(this.bookmarkUrl) || "".equals(this.bookmarkUrl)) && BookmarkImporter.pendingBookmarks() != null && !BookmarkImporter.pendingBookmarks().isEmpty()) {
            super.softKeyLeft = new MenuItem(Resources.getString("qtj_import_bookmark"), 142, this, 0);
            super.softKeyRight = new MenuItem(Resources.getString("qtj_game_back"), 40, this, 0);
        } else {
            super.softKeyLeft = new MenuItem(Resources.getString("qtj_mi_save"), 85, this, 0);
            super.softKeyRight = new MenuItem(Resources.getString("qtj_game_back"), 40, this, 0);
        }

    }

    /**
     * Only key events of type 257 are handled; arg1 carries the key code and, in the forms, arg2
     * the game action.
     */
    protected final void handleKeyPress(KeyEvent event) {
        if (event.getType() == 257) {
            switch (this.mode) {
                case 0:
                    // The clear key asks to delete the selected entry.
                    if (super.browser.isClearKey(event.arg1)) {
                        this.onMenuAction(42, -1);
                        return;
                    } else if (Settings.shortcutsEnabled && event.arg1 == Canvas.KEY_NUM2) {
                        if (this.canMoveUp()) {
                            this.moveSelectedUp(false);
                            super.browser.repaint();
                        }

                        return;
                    } else if (Settings.shortcutsEnabled && event.arg1 == Canvas.KEY_NUM8) {
                        if (this.canMoveDown()) {
                            this.moveSelectedDown(false);
                            super.browser.repaint();
                        }

                        return;
                    } else {
                        if (Theme.toAction(event.arg1) == 144) {
                            if (super.contextMenu == null) {
                                this.showContextMenu();
                            }
                        } else {
                            this.list.handleKey(event);
                        }

                        return;
                    }
                case 1:
                case 2:
                case 3:
                    int rows = this.rowCount();
                    switch (event.arg2) {
                        case Canvas.UP:
                            // Up and down wrap around: with 3 rows, up from 0 gives (0 + 3 - 1) %
                            // 3 = 2 and down from 2 gives 0.
                            this.selectedField = (this.selectedField + rows - 1) % rows;
                            super.browser.repaint();
                            return;
                        case Canvas.DOWN:
                            this.selectedField = (this.selectedField + 1) % rows;
                            super.browser.repaint();
                            return;
                        case Canvas.FIRE:
                            this.editCurrentField();
                            return;
                        default:
                            return;
                    }
                case 4:
                    this.folderList.handleKey(event);
                    return;
                default:
                    break;
            }

        }
    }

    /**
     * Three rows by default; the folder form and an edited bookmark, which has no folder row, have
     * two, while the form-fill form always has three.
     */
    private int rowCount() {
        int rows = 3;
        if (this.mode == 2 || this.mode == 1 && this.editIndex >= 0) {
            rows = 2;
        }

        return rows;
    }

    /**
     * Opens the editor for the focused row: a TextBox for text rows, the folder chooser for folder
     * rows.
     */
    private void editCurrentField() {
        if (this.selectedField == 0) {
            if (this.mode == 1) {
                this.showTextBox(Resources.getString("qtj_bookmark_name"), this.bookmarkName, 256, TextField.ANY);
            } else if (this.mode == 3) {
                this.showTextBox(Resources.getString("qtj_formfill_title"), this.formTitle, 256, TextField.ANY);
            } else if (this.mode == 2) {
                this.showTextBox(Resources.getString("qtj_bookmark_folder_name"), this.folderName, 256, TextField.ANY);
            }
        } else if (this.selectedField == 1) {
            if (this.mode == 1) {
                // This uses the MIDP URL constraint and allows longer input (1024) than the
                // other fields (256).
                this.showTextBox(Resources.getString("qtj_bookmark_address"), this.bookmarkUrl, 1024, TextField.URL);
            } else if (this.mode == 3) {
                this.showTextBox(Resources.getString("qtj_formfill_username"), this.formUsername, 256, TextField.ANY);
            } else if (this.mode == 2) {
                this.openFolderChooser(null);
            }
        } else if (this.selectedField == 2) {
            if (this.mode == 1) {
                this.openFolderChooser(null);
            } else if (this.mode == 3) {
                // The box opens empty with the MIDP PASSWORD constraint, so the stored
                // password is never placed into an editor.
                this.showTextBox(Resources.getString("qtj_formfill_password"), "", 256, TextField.PASSWORD);
            }
        }

    }

    /**
     * Key action 144 opens the move popup in the list, unless one is already open.
     */
    protected final void onStateKey(int keyAction) {
        if (this.mode == 0 && keyAction == 144 && super.contextMenu == null) {
            this.showContextMenu();
        }
    }

    /**
     * Empties the stored bookmarks in memory and in storage type 2; no message is shown and the
     * save result is not used.
     */
    public static void resetBookmarks() {
        loadBookmarks();
        bookmarks.removeAllElements();
        Storage.instance().save(bookmarks, (byte)2);
    }

    /**
     * Serialises every stored entry through a BookmarkList and ByteWriter; the list holds the same
     * entry objects, and any exception makes the result null.
     */
    public static byte[] serializeBookmarks() {
        loadBookmarks();
        BookmarkList bookmarkList = new BookmarkList();

        for(int i = 0; i < bookmarks.size(); ++i) {
            BookmarkEntry entry = (BookmarkEntry)bookmarks.elementAt(i);
            bookmarkList.items.addElement(entry);
        }

        byte[] bytes = null;

        try {
            ByteWriter writer = new ByteWriter();
            bookmarkList.write(writer);
            bytes = writer.toByteArray();
        } catch (Exception e) {
        }

        return bytes;
    }

    /**
     * Empties the form-fill entries in memory and in storage type 5.
     */
    public static void resetFormEntries() {
        loadFormEntries();
        formEntries.removeAllElements();
        Storage.instance().save(formEntries, (byte)5);
    }

    /**
     * Replaces the bookmark form values only; the mode and the shown screen stay as they are.
     */
    public final void setBookmarkFields(String name, String url) {
        this.bookmarkUrl = url;
        this.bookmarkName = name;
    }
}
