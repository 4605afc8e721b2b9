/*
 * Draws a message box over the canvas with its text wrapped to fit, and hands out ids that tell
 * dialogs apart; the screen that holds it paints it over its own content.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A message box over the current screen. Type 2 asks OK/Cancel (actions 98 and 99); types 1 and 3
 * have OK alone. The screen's soft keys carry those actions.
 */
public final class AlertDialog {
    private static int lastId;
    private final MainCanvas canvas;
    private final String text;
    private final int type;
    private final int id;

    public AlertDialog(MainCanvas canvas, String text, int type, int id, boolean modal) {
        this.canvas = canvas;
        this.text = text;
        this.type = type;
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Ids count up from 1, one per call, across all callers.
     */
    public static synchronized int nextId() {
        return ++lastId;
    }

    final void paint(Graphics g) {
        // The box leaves 8 pixels on each side, and its text sits a further 6 pixels inside each
        // edge, hence the wrap width of width - 12.
        int width = this.canvas.getWidth() - 16;
        String[] lines = TextUtil.wrap(this.text, width - 12, Theme.getFont(), Settings.getTextMode());
        int lineHeight = Theme.getFont().getHeight();
        int height = lines.length * lineHeight + 12;
        // The box is centred vertically; e.g. 3 lines of 14 pixels give a height of 54, and on a
        // 320-high canvas y = (320 - 54) / 2 = 133.
        int y = (this.canvas.getHeight() - height) / 2;
        g.setColor(Theme.colors[0]);
        g.fillRect(8, y, width, height);
        g.setColor(Theme.colors[1]);
        g.drawRect(8, y, width, height);
        g.setFont(Theme.getFont());
        for (int i = 0; i < lines.length; ++i) {
            Theme.drawString(lines[i], 14, y + 6 + i * lineHeight, Graphics.TOP | Graphics.LEFT, g);
        }
    }
}
