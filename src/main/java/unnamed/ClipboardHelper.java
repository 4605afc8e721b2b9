package unnamed;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import javax.microedition.lcdui.TextBox;

/**
 * The device clipboard. Under the emulator that is the desktop's clipboard.
 */
public final class ClipboardHelper {
    private static ClipboardHelper instance;

    public static synchronized ClipboardHelper instance() {
        if (instance == null) {
            instance = new ClipboardHelper();
        }
        return instance;
    }

    /**
     * True when the clipboard holds text.
     */
    public boolean isAvailable() {
        return text() != null;
    }

    /**
     * Inserts the clipboard's text at the box's caret, as much of it as the box has room for.
     */
    public void paste(TextBox box, BrowserView view) {
        String text = text();
        if (text != null) {
            box.insert(text.substring(0, Math.min(text.length(), box.getMaxSize() - box.size())), box.getCaretPosition());
        }
    }

    private static String text() {
        try {
            String text = (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            return text.length() > 0 ? text : null;
        } catch (Throwable e) {
            // no clipboard (headless), or it holds no text
            return null;
        }
    }
}
