/*
 * Wraps greedily: each line grows one character at a time while the font says it still fits, then
 * steps back to its last space.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextUtil {
    /**
     * Breaks text into lines no wider than width, at spaces where it can and at line breaks.
     * Returns null for null text.
     */
    public static String[] wrap(String text, int width, Font font, int mode) {
        if (text == null) {
            return null;
        }
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastSpace = -1;
            while (end < text.length() && text.charAt(end) != '\n' && font.substringWidth(text, start, end - start + 1) <= width) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                ++end;
            }
            // Steps back only when the width cut the line and a space lies past its start: "hello
            // world" cut before the "r" becomes "hello".
            if (end < text.length() && text.charAt(end) != '\n' && lastSpace > start) {
                end = lastSpace;
            } else if (end == start && text.charAt(end) != '\n') {
                // A character wider than width still gets a line of its own, so the loop always
                // advances.
                ++end;
            }
            lines.addElement(text.substring(start, end));
            start = end;
            // Drops the one space or line break at the cut; any further spaces start the next
            // line.
            if (start < text.length() && (text.charAt(start) == ' ' || text.charAt(start) == '\n')) {
                ++start;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
