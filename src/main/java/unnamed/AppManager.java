package unnamed;

/**
 * Runs the browser on its canvas: the page view, and the session and settings it ends with.
 */
public final class AppManager {
    /**
     * Set when the MIDlet is being destroyed, so shutdown does not call notifyDestroyed again.
     */
    public boolean destroyed;
    public final AppSession pauseHandler;
    private final MainCanvas canvas;
    private final BrowserView view;

    public AppManager(MainCanvas canvas) {
        this.canvas = canvas;
        this.pauseHandler = AppSession.getInstance();
        this.view = new BrowserView(canvas);
    }

    public void show() {
        this.canvas.show(this.view, false);
    }

    public void shutdown() {
        AppSettings.getInstance().save();
        AppSession.getInstance().close();
        if (!this.destroyed) {
            this.canvas.midlet.notifyDestroyed();
        }
    }

    public static void record(String key, int value) {
        AppSession.getInstance().record(key, value);
    }
}
