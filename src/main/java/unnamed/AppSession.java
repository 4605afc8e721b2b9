package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The usage session: it keeps the values recorded through AppManager.record and writes them to
 * the record store "session" as a count followed by name and value pairs.
 */
public final class AppSession {
    private static AppSession instance;
    private final Hashtable values = new Hashtable();

    /**
     * Starts a new session.
     */
    public static synchronized void init() {
        instance = new AppSession();
    }

    /**
     * The current session; one is started when there is none.
     */
    public static synchronized AppSession getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    final void record(String key, int value) {
        this.values.put(key, new Integer(value));
    }

    /**
     * Writes the values now and keeps the session open, since a paused MIDlet may be killed.
     */
    public void pause() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(this.values.size());
            for (Enumeration keys = this.values.keys(); keys.hasMoreElements();) {
                String key = (String)keys.nextElement();
                out.writeUTF(key);
                out.writeInt(((Integer)this.values.get(key)).intValue());
            }
        } catch (IOException e) {
        }
        Storage.writeRecord("session", bytes.toByteArray());
    }

    /**
     * Writes the values and ends the session.
     */
    public void close() {
        this.pause();
        synchronized (AppSession.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
