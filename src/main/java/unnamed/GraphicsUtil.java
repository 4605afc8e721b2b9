package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GraphicsUtil {
    public static Rect getClip(Graphics g) {
        return new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    }

    /**
     * Cuts s to fit width, ending it with "..", or returns it whole when it fits.
     */
    public static String truncate(String s, int width, Font font, int mode) {
        if (font.stringWidth(s) <= width) {
            return s;
        }
        int length = s.length();
        while (length > 0 && font.substringWidth(s, 0, length) + font.stringWidth("..") > width) {
            --length;
        }
        return s.substring(0, length) + "..";
    }
}
