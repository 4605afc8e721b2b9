package unnamed;

import javax.microedition.midlet.MIDlet;

public final class ManagerFactory {
    private static ManagerFactory instance;

    public static synchronized ManagerFactory getInstance() {
        if (instance == null) {
            instance = new ManagerFactory();
        }
        return instance;
    }

    /**
     * The canvas that shows the app's screens for midlet.
     */
    public MainCanvas createManager(MIDlet midlet) {
        return new MainCanvas(midlet);
    }
}
