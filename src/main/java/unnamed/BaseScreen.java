package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A screen that the canvas shows: its content, an open menu or context menu, a dialog, and the
 * soft-key bar. The left and right soft keys (-6, -7) run softKeyLeft and softKeyRight; while a
 * menu is open, up and down move in it and fire chooses; otherwise key events go to
 * handleKeyPress and pointer events to handlePointerEvent.
 */
public abstract class BaseScreen extends ScreenHost implements Listener {
    protected final MainCanvas browser;
    protected AlertDialog dialog;
    protected Menu menu;
    protected Menu contextMenu;
    protected MenuItem softKeyLeft;
    protected MenuItem softKeyRight;

    protected BaseScreen(MainCanvas browser) {
        this.browser = browser;
        this.area = browser.getScreenArea();
    }

    public void showMessage(String text, boolean modal) {
        this.dialog = new AlertDialog(this.browser, text, 1, BrowserView.messageDialogId, modal);
        this.browser.refresh();
    }

    /**
     * The actions that every screen shares: 88 closes the menu, 89 chooses its selected item, 90
     * chooses the context menu's item and 91 closes the context menu.
     */
    public void onMenuAction(int action, int arg) {
        if (action == 88) {
            this.menu = null;
        } else if (action == 89) {
            this.choose(this.menu);
        } else if (action == 90) {
            this.choose(this.contextMenu);
        } else if (action == 91) {
            this.contextMenu = null;
        }
        this.browser.refresh();
    }

    /**
     * An item that opens a submenu leaves the menu open for it; any other closes the menus first.
     */
    private void choose(Menu from) {
        MenuItem item = from == null ? null : from.selectedItem();
        if (item != null && item.state != 2) {
            if (item.state != 1) {
                this.menu = null;
                this.contextMenu = null;
            }
            item.fire();
        }
    }

    final void paint(Graphics g) {
        this.updateSoftKeys();
        this.paintContent(g);
        g.setClip(0, 0, this.area.width, this.area.height);
        if (this.menu != null) {
            this.menu.paint(g);
        }
        if (this.contextMenu != null) {
            this.contextMenu.paint(g);
        }
        if (this.dialog != null) {
            this.dialog.paint(g);
        }
        int barY = this.area.height - Painter.bottomMargin;
        Painter.fillSelection(0, barY, this.area.width, Painter.bottomMargin, g);
        g.setColor(Theme.colors[2]);
        g.setFont(Theme.getFont());
        if (this.softKeyLeft != null) {
            Theme.drawString(this.softKeyLeft.label, 2, barY + 2, Graphics.TOP | Graphics.LEFT, g);
        }
        if (this.softKeyRight != null) {
            Theme.drawString(this.softKeyRight.label, this.area.width - 2, barY + 2, Graphics.TOP | Graphics.RIGHT, g);
        }
    }

    final void onKeyEvent(KeyEvent event) {
        this.updateSoftKeys();
        boolean key = event.getType() == 257;
        Menu open = this.menu != null ? this.menu : this.contextMenu;
        if (key && (event.arg1 == -6 || event.arg1 == -7)) {
            MenuItem softKey = event.arg1 == -6 ? this.softKeyLeft : this.softKeyRight;
            if (softKey != null) {
                softKey.fire();
            }
        } else if (open != null) {
            if (key && event.arg2 == Canvas.UP) {
                open.moveSelection(-1);
            } else if (key && event.arg2 == Canvas.DOWN) {
                open.moveSelection(1);
            } else if (key && event.arg2 == Canvas.FIRE) {
                this.onMenuAction(open == this.menu ? 89 : 90, -1);
            }
        } else if (this.dialog == null) {
            if (key) {
                this.handleKeyPress(event);
            } else {
                this.handlePointerEvent(event);
            }
        }
        this.browser.refresh();
    }

    protected abstract void paintContent(Graphics g);

    protected abstract void updateSoftKeys();

    protected void buildMenu() {
    }

    protected void handlePointerEvent(KeyEvent event) {
    }

    protected void handleKeyPress(KeyEvent event) {
    }

    protected void onStateKey(int keyAction) {
    }
}
