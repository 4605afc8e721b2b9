/*
 * Holds MenuItems with one selected index and at most one open submenu. layout sizes the box from
 * the font and the labels, and a level 0 menu also places itself above the soft-key bar. add(Menu,
 * int) places a submenu from this menu's own position and size, so this menu must be laid out
 * first. Selection calls and paint pass down to the open submenu, which is painted after its
 * parent so it lies on top.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A pop-up list of MenuItems. A level 0 menu sits above the soft-key bar at the left; a submenu
 * (level 1) opens beside the item that opened it.
 */
public final class Menu {
    private final MainCanvas canvas;
    private final int level;
    private final Vector items = new Vector();
    private Menu submenu;
    private int selected;
    private int x;
    private int y;
    private int width;
    private int height;

    public Menu(MainCanvas canvas) {
        this(canvas, 0);
    }

    public Menu(MainCanvas canvas, int level) {
        this.canvas = canvas;
        this.level = level;
    }

    public void add(MenuItem item) {
        this.items.addElement(item);
    }

    /**
     * Opens submenu beside the item with the given action.
     */
    public void add(Menu submenu, int action) {
        // The submenu's width and height used below come from this call; a level 1 layout leaves
        // the position to the code that follows.
        submenu.layout();
        int row = 0;
        // The first item with the action wins; when no item has it, the search stops on the last
        // row.
        while (row < this.items.size() - 1 && ((MenuItem)this.items.elementAt(row)).action != action) {
            ++row;
        }
        // Overlaps the parent's right edge by 10 pixels unless that would run off screen: a parent
        // at x 0 and 100 wide, a canvas 240 wide and a submenu 80 wide give min(90, 160) = 90.
        int subX = Math.min(this.x + this.width - 10, this.canvas.getWidth() - submenu.width);
        // With a 16-pixel font, rows are 20 high, so row 3 of a parent at y 100 gives 160, kept
        // unless the submenu would then reach into the bottom bar.
        int subY = Math.min(this.y + row * rowHeight(), this.canvas.getHeight() - Painter.bottomMargin - submenu.height);
        submenu.setPosition(subX, subY);
        this.submenu = submenu;
    }

    public void layout() {
        this.width = 0;
        for (int i = 0; i < this.items.size(); ++i) {
            // 16 pixels of side padding around the widest label; an empty menu is 0 wide.
            this.width = Math.max(this.width, Theme.getFont().stringWidth(((MenuItem)this.items.elementAt(i)).label) + 16);
        }
        // 2 pixels of padding above and below the rows: three rows of 20 give 64.
        this.height = this.items.size() * rowHeight() + 4;
        if (this.level == 0) {
            // Only a top menu places itself; a submenu is placed by the parent's add.
            this.setPosition(0, this.canvas.getHeight() - Painter.bottomMargin - this.height);
        }
    }

    public int count() {
        return this.items.size();
    }

    public int width() {
        return this.width;
    }

    public int height() {
        return this.height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The selected item of the innermost open menu, or null when it has none.
     */
    final MenuItem selectedItem() {
        if (this.submenu != null) {
            return this.submenu.selectedItem();
        }
        return this.items.isEmpty() ? null : (MenuItem)this.items.elementAt(this.selected);
    }

    /**
     * Moves the innermost open menu's selection by step, wrapping at both ends.
     */
    final void moveSelection(int step) {
        if (this.submenu != null) {
            this.submenu.moveSelection(step);
        } else if (!this.items.isEmpty()) {
            // Adding size keeps the sum non-negative for a step of -1: selected 0 of 3 gives (0 -
            // 1 + 3) % 3 = 2.
            this.selected = (this.selected + step + this.items.size()) % this.items.size();
        }
    }

    private static int rowHeight() {
        return Theme.getFont().getHeight() + 4;
    }

    final void paint(Graphics g) {
        g.setColor(Theme.colors[0]);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(Theme.colors[1]);
        g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        g.setFont(Theme.getFont());
        for (int i = 0; i < this.items.size(); ++i) {
            MenuItem item = (MenuItem)this.items.elementAt(i);
            int top = this.y + 2 + i * rowHeight();
            if (i == this.selected) {
                // Filled before the label so the text lies on the highlight.
                Painter.fillSelection(this.x + 2, top, this.width - 4, rowHeight(), g);
            }
            // disabled items are grey
            g.setColor(item.state == 2 ? 0x999999 : (i == this.selected ? Theme.colors[2] : Theme.colors[1]));
            String label = item.state == 1 ? item.label + " >" : item.label;
            Theme.drawString(label, this.x + 6, top + 2, Graphics.TOP | Graphics.LEFT, g);
        }
        if (this.submenu != null) {
            this.submenu.paint(g);
        }
    }
}
