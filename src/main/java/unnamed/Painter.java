/*
 * Drawing helpers for the app's screens, all in one highlight colour and the Theme font. Texts are
 * cut by GraphicsUtil.truncate to the box width less padding before they are drawn, and a
 * selection is filled before its text so the text lies on it. The margins are computed once, when
 * the class is first used, from the font height.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Painter {
    private static final int HIGHLIGHT = 0x3366CC;
    public static final int titleHeight = Theme.getFont().getHeight() + 4;
    public static final int topMargin = titleHeight + 2;
    /**
     * The soft-key bar's height, which Menu keeps its menus above.
     */
    public static final int bottomMargin = Theme.getFont().getHeight() + 4;
    public static final int pointerOffsetY = 0;

    public static void drawTitle(String title, int x, int y, int width, int height, Graphics g) {
        fillSelection(x, y, width, height, g);
        if (title != null) {
            g.setColor(Theme.colors[2]);
            g.setFont(Theme.getFont());
            Theme.drawString(GraphicsUtil.truncate(title, width - 8, Theme.getFont(), Settings.getTextMode()), x + 4, y + 2, Graphics.TOP | Graphics.LEFT, g);
        }
    }

    /**
     * Draws the first length characters of value in a box, framed when framed is set. The other
     * flags, all false where it is called, name styles that this drawer does not have.
     */
    public static void drawTextField(String value, String hint, Font font, int x, int y, int width, int height, int length, boolean masked, boolean focused, boolean framed, boolean multiline, Graphics g) {
        // Cuts to length first, so "abcdef" with length 3 shows "abc"; a length past the end keeps
        // the whole value.
        drawField(value.substring(0, Math.min(length, value.length())), font, x, y, width, height, framed, Theme.colors[1], g);
    }

    /**
     * A chooser field: a framed value that is filled as a selection when selected.
     */
    public static void drawTextField(String value, boolean selected, int x, int y, int width, int height, int style, Graphics g) {
        if (selected) {
            fillSelection(x, y, width, height, g);
        }
        drawField(value, Theme.getFont(), x, y, width, height, true, selected ? Theme.colors[2] : Theme.colors[1], g);
    }

    private static void drawField(String text, Font font, int x, int y, int width, int height, boolean framed, int textColor, Graphics g) {
        if (framed) {
            g.setColor(Theme.colors[1]);
            // MIDP's drawRect covers width + 1 by height + 1 pixels, so the frame ends one pixel
            // past the box.
            g.drawRect(x, y, width, height);
        }
        g.setColor(textColor);
        g.setFont(font);
        // 2 pixels of margin on each side, hence width - 4.
        Theme.drawString(GraphicsUtil.truncate(text, width - 4, font, Settings.getTextMode()), x + 2, y + 1, Graphics.TOP | Graphics.LEFT, g);
    }

    public static void drawCursor(int x, int y, int width, int height, Graphics g) {
        g.setColor(HIGHLIGHT);
        // Frames the box one pixel outside it on every side.
        g.drawRect(x - 1, y - 1, width + 2, height + 2);
    }

    /**
     * Draws nothing when all of total fits in height.
     */
    public static void drawScrollBar(int offset, int total, int x, int y, int height, Graphics g) {
        if (total > height) {
            g.setColor(HIGHLIGHT);
            // The thumb is scaled from total to height and drawn 3 pixels left of x: height 100,
            // total 400 and offset 200 give a 25-pixel thumb starting 50 below y, and it is never
            // shorter than 4.
            g.fillRect(x - 3, y + offset * height / total, 3, Math.max(4, height * height / total));
        }
    }

    public static void fillSelection(int x, int y, int width, int height, Graphics g) {
        g.setColor(HIGHLIGHT);
        g.fillRect(x, y, width, height);
    }

    public static void drawRegion(Image image, int x, int y, int srcX, int srcY, int width, int height, Graphics g) {
        g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void sendEvent(byte event, int count) {
        // Recorded under the key "event_" followed by the event number.
        AppManager.record("event_" + event, count);
    }
}
