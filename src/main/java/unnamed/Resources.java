/*
 * The texts load on the first getString call; the method is synchronized, so the table is read
 * once and every later lookup is a Hashtable get.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The app's texts, one key=value line each in the UTF-8 file /strings.txt of the JAR.
 */
public final class Resources {
    private static Hashtable strings;

    /**
     * Returns the key itself when it has no text.
     */
    public static synchronized String getString(String key) {
        if (strings == null) {
            strings = load();
        }
        String text = (String)strings.get(key);
        return text == null ? key : text;
    }

    private static Hashtable load() {
        Hashtable table = new Hashtable();
        try {
            InputStream in = Resources.class.getResourceAsStream("/strings.txt");
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            do {
                c = reader.read();
                // End of stream also ends a line, so a last line without a newline is kept.
                if (c == '\n' || c == -1) {
                    String text = line.toString().trim();
                    int split = text.indexOf('=');
                    // Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c"; lines
                    // without a key before the '=' are skipped.
                    if (split > 0) {
                        table.put(text.substring(0, split), text.substring(split + 1));
                    }
                    line.setLength(0);
                } else {
                    line.append((char)c);
                }
            } while (c != -1);
            reader.close();
        } catch (Exception e) {
        }
        // Any failure leaves the pairs read so far, which stay the table for good, and getString
        // falls back to the key for the rest.
        return table;
    }
}
