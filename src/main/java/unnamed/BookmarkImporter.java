/*
 * Lists the pages kept in one static list, which BrowserView adds to each time it loads a page, so
 * the user can pick one for a bookmark form. The OK soft key (action 114) copies the chosen page's
 * title and address into the form, removes that page from the list and goes back; the Back key
 * (action 40) goes back with no change. Key and pointer events go to the list widget.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lists the pages opened in the browser, {title, url} each, for the add-bookmark form: the chosen
 * one fills the form's name and address and leaves the list.
 */
public final class BookmarkImporter extends BaseScreen {
    /**
     * Shared by every importer for the whole run, so a loaded page stays here until it is chosen.
     */
    private static final Vector pending = new Vector();
    private final BookmarkFormScreen form;
    private final BookmarkList2 list;

    public BookmarkImporter(BrowserView view, int entryKind, byte source, BookmarkFormScreen form) {
        super(view.display);
        this.form = form;
        this.list = new BookmarkList2(pending, this, "");
        // The list fills the space between the title strip and the soft-key bar.
        this.list.setArea(new Rect(0, Painter.topMargin, super.area.width, super.area.height - Painter.bottomMargin - Painter.topMargin));
    }

    public static Vector pendingBookmarks() {
        return pending;
    }

    public void show() {
        // The shown screen goes on the back stack, so back() returns to it.
        super.browser.show(this, true);
    }

    public void onMenuAction(int action, int arg) {
        super.onMenuAction(action, arg);
        // With an empty list OK chooses nothing, and only the shared menu handling runs.
        if (action == 114 && !pending.isEmpty()) {
            // The one index serves both to read the entry and to remove it from pending.
            int index = this.list.getSelectedRawIndex();
            String[] page = (String[])pending.elementAt(index);
            this.form.setBookmarkFields(page[0], page[1]);
            pending.removeElementAt(index);
            super.browser.back();
        } else if (action == 40) {
            super.browser.back();
        }
    }

    protected void paintContent(Graphics g) {
        g.setColor(Theme.colors[0]);
        g.fillRect(0, 0, super.area.width, super.area.height);
        Painter.drawTitle(Resources.getString("qtj_import_bookmark"), 0, 0, super.area.width, Painter.titleHeight, g);
        this.list.paint(g);
    }

    protected void updateSoftKeys() {
        // BaseScreen calls this before every paint and key event, so the soft keys are rebuilt
        // each time.
        super.softKeyLeft = new MenuItem(Resources.getString("qtj_game_ok"), 114, this, 0);
        super.softKeyRight = new MenuItem(Resources.getString("qtj_game_back"), 40, this, 0);
    }

    protected void handleKeyPress(KeyEvent event) {
        this.list.handleKey(event);
    }

    protected void handlePointerEvent(KeyEvent event) {
        this.list.onPointerEvent(event);
    }
}
