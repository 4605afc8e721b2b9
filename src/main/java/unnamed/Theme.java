package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Theme {
    /**
     * Background, text and selected text.
     */
    public static final int[] colors = {0xFFFFFF, 0x000000, 0xFFFFFF};
    private static Font font;

    public static Font getFont() {
        if (font == null) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        }
        return font;
    }

    public static void drawString(String text, int x, int y, int anchor, Graphics g) {
        g.drawString(text, x, y, anchor);
    }

    /**
     * Maps a key code or a game action to an action number, or -1 when it has none: the game
     * actions UP 23, DOWN 24, LEFT 25 and RIGHT 26, and the keys '9' 19 (page forward), '3' 20
     * (page back), '7' 21 (last), '1' 22 (first) and '#' 144 (context menu).
     */
    public static int toAction(int key) {
        switch (key) {
            case Canvas.UP:
                return 23;
            case Canvas.DOWN:
                return 24;
            case Canvas.LEFT:
                return 25;
            case Canvas.RIGHT:
                return 26;
            case Canvas.KEY_NUM9:
                return 19;
            case Canvas.KEY_NUM3:
                return 20;
            case Canvas.KEY_NUM7:
                return 21;
            case Canvas.KEY_NUM1:
                return 22;
            case Canvas.KEY_POUND:
                return 144;
            default:
                return -1;
        }
    }
}
