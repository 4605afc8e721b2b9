package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The user's settings; AppSettings loads and saves them.
 */
public final class Settings {
    public static boolean shortcutsEnabled = true;
    public static boolean keypadSelectDisabled;
    public static int fieldStyle;

    /**
     * There is one text mode, plain text.
     */
    public static int getTextMode() {
        return 0;
    }

    /**
     * An image from the JAR, or null when it is missing. The numbers and the flag select
     * variants that the JAR does not have.
     */
    public static Image loadImage(String name, int a, int b, int c, int d, boolean e) {
        try {
            return Image.createImage("/" + name);
        } catch (IOException ex) {
            return null;
        }
    }
}
