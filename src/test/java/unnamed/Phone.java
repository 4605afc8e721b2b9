package unnamed;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.qq.main.MainMidlet;
import com.qq.main.VservManager;

/**
 * Starts MainMidlet in the headless emulator and drives it as a user does. The desktop's
 * clipboard, which is the phone's under the emulator, needs an X display (xvfb-run).
 */
final class Phone {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int CLEAR = -8;
    private static String site;
    static MIDlet midlet;
    static DisplayAccess display;

    /**
     * A fresh launch, with empty record stores and the statics of the last launch cleared, as a
     * new launch on a phone has them.
     */
    static void start() throws Exception {
        VservManager.startMainApp = false;
        setStatic(MainMidlet.class, "isStartInstanceRunning", Boolean.FALSE);
        Headless.main(new String[] {"--appclassloader", "system", "com.qq.main.MainMidlet"});
        forgetLoaded();
        BookmarkImporter.pendingBookmarks().removeAllElements();
        midlet = MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        sync();
    }

    /**
     * Drops the lists loaded from the record stores, so the next use reads them again.
     */
    static void forgetLoaded() throws Exception {
        setStatic(BookmarkFormScreen.class, "bookmarks", null);
        BookmarkFormScreen.formEntries = null;
    }

    static void setStatic(Class type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void setField(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /**
     * Returns once all that was queued on the display before has run.
     */
    static void sync() throws Exception {
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        synchronized (done) {
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            });
            if (!ran[0]) {
                done.wait(5000);
            }
            if (!ran[0]) {
                throw new AssertionError("the display stopped");
            }
        }
        Thread.sleep(20);
    }

    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            display.keyPressed(code);
            display.keyReleased(code);
            sync();
        }
    }

    /**
     * Chooses the given item of the page view's menu: 0 Bookmarks, 1 Form fill.
     */
    static BookmarkFormScreen open(int item) throws Exception {
        keys(LEFT_SOFT);
        for (int i = 0; i < item; ++i) {
            keys(DOWN);
        }
        keys(FIRE);
        return (BookmarkFormScreen)screen();
    }

    /**
     * Answers the TextBox on the display with text and OK.
     */
    static void type(String text) throws Exception {
        TextBox box = (TextBox)current();
        box.setString(text);
        command("okCommand");
    }

    static void command(String name) throws Exception {
        display.commandAction((Command)get(screen(), name), current());
        sync();
    }

    static Object get(Object owner, String name) throws Exception {
        Class type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }

    static String dialogText(BaseScreen screen) throws Exception {
        return screen.dialog == null ? null : (String)get(screen.dialog, "text");
    }

    static BookmarkEntry entry(int id, int parentId, int kind, String name) {
        BookmarkEntry entry = new BookmarkEntry();
        entry.id = id;
        entry.parentId = parentId;
        entry.kind = (byte)kind;
        entry.name = name;
        entry.url = "http://" + name;
        return entry;
    }

    static void store(BookmarkEntry... entries) {
        Vector list = new Vector();
        for (BookmarkEntry entry : entries) {
            list.addElement(entry);
        }
        Storage.instance().save(list, (byte)2);
    }

    /**
     * The base URL of a local server with /login (a text and a password input) and /plain.
     */
    static String site() throws Exception {
        if (site == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws java.io.IOException {
                    String page = exchange.getRequestURI().getPath().equals("/login")
                        ? "<html><head><title>Sign in</title></head><body>Who?<input type=text name=u><input type='password' name=p value=old></body></html>"
                        : "<html><head><title>Plain</title></head><body><p>No form</p></body></html>";
                    byte[] bytes = page.getBytes("UTF-8");
                    exchange.sendResponseHeaders(200, bytes.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(bytes);
                    out.close();
                }
            });
            server.start();
            site = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return site;
    }

    /**
     * The names of the stored bookmarks in list order, joined by spaces.
     */
    static String names() {
        return names(BookmarkFormScreen.getBookmarks());
    }

    static String names(Vector list) {
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < list.size(); ++i) {
            names.append(i == 0 ? "" : " ").append(((BookmarkEntry)list.elementAt(i)).name);
        }
        return names.toString();
    }

    static BaseScreen screen() {
        return ScreenHost.host.currentScreen();
    }

    static Displayable current() throws Exception {
        sync();
        return Display.getDisplay(midlet).getCurrent();
    }
}
