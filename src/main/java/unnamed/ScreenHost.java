package unnamed;

/**
 * What a screen or a list widget draws into: its area, and the canvas that shows it.
 */
public class ScreenHost {
    /**
     * The one canvas of the MIDlet. It is static because nothing hands it to the list widgets.
     */
    public static MainCanvas host;
    public Rect area;
}
