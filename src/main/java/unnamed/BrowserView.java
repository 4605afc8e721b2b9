/*
 * Fetches a page over HTTP, reduces its HTML to a title, a run of plain text and a list of text
 * and password inputs, and paints them. openUrl drives the load: it reads the whole response,
 * parses it, records the page for the bookmark importer and repaints, or else shows an alert with
 * the error. applyFormEntry fills the parsed inputs in place. The soft keys change with whether a
 * dialog or a menu is open, and the menu's two items open the bookmark form screen in one of two
 * modes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

/**
 * The page view: the page's title, its text without tags, and its text and password inputs.
 * Its menu opens the Bookmarks and Form fill screens.
 */
public final class BrowserView extends BaseScreen {
    /**
     * One id is taken when the class loads and is shared by all message dialogs.
     */
    public static int messageDialogId = AlertDialog.nextId();
    public final MainCanvas display;
    private String title = "";
    private String text = "";
    // String[] {type, value} for each text and password input, in page order
    private Vector inputs = new Vector();

    public BrowserView(MainCanvas display) {
        super(display);
        this.display = display;
    }

    /**
     * Loads the page over HTTP and shows it, and offers it for import as a bookmark. Returns false
     * and shows an alert when it can't be loaded.
     */
    public boolean openUrl(String url, boolean background) {
        HttpConnection connection = null;
        try {
            connection = (HttpConnection)Connector.open(url);
            // Only a 200 response counts; any other code, like any exception, ends in the catch
            // below.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the stream; each chunk of up to 1024 bytes is copied
            // as it arrives.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            this.parse(new String(bytes.toByteArray(), "UTF-8"));
            // A page is added on every load, even when the same address was added before.
            BookmarkImporter.pendingBookmarks().addElement(new String[] {this.title, url});
            this.display.refresh();
            return true;
        } catch (Exception e) {
            // The alert is OK-only (type 1) and shows the address and the exception on separate
            // lines.
            super.dialog = new AlertDialog(this.display, url + "\n" + e.toString(), 1, messageDialogId, true);
            this.display.refresh();
            return false;
        } finally {
            try {
                // The connection is closed on both the success and the failure path; an error
                // while closing is ignored.
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private void parse(String page) {
        // Tags and attribute names are searched in the lower-cased copy, but the title and values
        // are cut from page at the same indices, so they keep their case.
        String lower = page.toLowerCase();
        int titleStart = lower.indexOf("<title>");
        int titleEnd = lower.indexOf("</title>");
        // 7 is the length of "<title>"; e.g. "<title> Home </title>" gives "Home". Without both
        // tags in that order the title is empty.
        this.title = titleStart >= 0 && titleEnd > titleStart ? page.substring(titleStart + 7, titleEnd).trim() : "";
        int bodyStart = lower.indexOf("<body");
        StringBuffer shown = new StringBuffer();
        this.inputs = new Vector();
        // When "<body" is found, scanning starts there and skips the head; otherwise the whole
        // page is scanned.
        int i = bodyStart < 0 ? 0 : bodyStart;
        while (i < page.length()) {
            char c = page.charAt(i);
            if (c == '<') {
                int end = page.indexOf('>', i);
                if (end < 0) {
                    // An unclosed '<' ends the scan, and the rest of the page is dropped.
                    break;
                }
                // tag runs from '<' up to, but not including, '>'.
                String tag = lower.substring(i, end);
                if (tag.startsWith("<input")) {
                    String type = attribute(tag, tag, "type");
                    // An input with no type counts as text; any other type is left out.
                    if (type.length() == 0 || type.equals("text") || type.equals("password")) {
                        this.inputs.addElement(new String[] {type.equals("password") ? "password" : "text", attribute(tag, page.substring(i, end), "value")});
                    }
                }
                // Each tag becomes a space so that words in adjacent elements stay apart; e.g.
                // "a<br>b" shows as "a b".
                shown.append(' ');
                i = end + 1;
            } else {
                // runs of white space show as one space
                if (c > ' ' || shown.length() > 0 && shown.charAt(shown.length() - 1) != ' ') {
                    // White space is kept only as one space after non-space text, so leading space
                    // is dropped; e.g. "a \n  b" gives 'a', then ' ', skips the rest, then 'b': "a
                    // b".
                    shown.append(c <= ' ' ? ' ' : c);
                }
                ++i;
            }
        }
        // trim drops a trailing space left by a final tag or white space.
        this.text = shown.toString().trim();
    }

    /**
     * The value of the named attribute in a tag, read from source (the tag as written) at the
     * place it stands in lower (the tag in lower case); "" when it is absent.
     */
    private static String attribute(String lower, String source, String name) {
        // e.g. for the tag <input value="Ab", at lands on the opening quote, and the text up to
        // the next quote, Ab, is cut from source.
        int at = lower.indexOf(name + "=");
        if (at < 0) {
            return "";
        }
        at += name.length() + 1;
        char quote = at < lower.length() ? lower.charAt(at) : ' ';
        if (quote == '"' || quote == '\'') {
            int end = lower.indexOf(quote, at + 1);
            return source.substring(at + 1, end < 0 ? lower.length() : end);
        }
        int end = at;
        // An unquoted value ends at white space, '/' or the end of the tag; e.g. type=text/ gives
        // "text".
        while (end < lower.length() && lower.charAt(end) > ' ' && lower.charAt(end) != '/') {
            ++end;
        }
        return source.substring(at, end);
    }

    /**
     * Fills the page's first text input with username and its first password input with
     * password. Returns false when the page has no password input.
     */
    public boolean applyFormEntry(String username, String password) {
        String[] user = null;
        String[] pass = null;
        // Only the first text input and the first password input are taken; later ones are
        // skipped.
        for (int i = 0; i < this.inputs.size(); ++i) {
            String[] input = (String[])this.inputs.elementAt(i);
            if (user == null && input[0].equals("text")) {
                user = input;
            } else if (pass == null && input[0].equals("password")) {
                pass = input;
            }
        }
        if (pass == null) {
            // Nothing is filled when the page has no password input, even if it has a text input.
            return false;
        }
        if (user != null) {
            // The arrays held in inputs are changed in place, so the next paint shows the new
            // values.
            user[1] = username;
        }
        pass[1] = password;
        this.display.refresh();
        return true;
    }

    protected void paintContent(Graphics g) {
        g.setColor(Theme.colors[0]);
        g.fillRect(0, 0, super.area.width, super.area.height);
        Painter.drawTitle(this.title, 0, 0, super.area.width, Painter.titleHeight, g);
        g.setColor(Theme.colors[1]);
        g.setFont(Theme.getFont());
        int lineHeight = Theme.getFont().getHeight();
        int y = Painter.topMargin;
        // Text wraps 8 pixels narrower than the area, leaving a 4-pixel margin on each side.
        String[] lines = TextUtil.wrap(this.text, super.area.width - 8, Theme.getFont(), Settings.getTextMode());
        for (int i = 0; i < lines.length; ++i, y += lineHeight) {
            Theme.drawString(lines[i], 4, y, Graphics.TOP | Graphics.LEFT, g);
        }
        for (int i = 0; i < this.inputs.size(); ++i) {
            String[] input = (String[])this.inputs.elementAt(i);
            String value = input[1];
            if (input[0].equals("password")) {
                // A password is painted as one '*' for each of its characters.
                StringBuffer masked = new StringBuffer();
                for (int j = 0; j < input[1].length(); ++j) {
                    masked.append('*');
                }
                value = masked.toString();
            }
            // Each field sits 4 pixels below the one before and is lineHeight + 2 high; e.g. a
            // 14-pixel font places a field every 20 pixels.
            y += 4;
            Painter.drawTextField(value, null, Theme.getFont(), 4, y, super.area.width - 8, lineHeight + 2, value.length(), false, false, true, false, g);
            y += lineHeight + 2;
        }
    }

    protected void updateSoftKeys() {
        // A dialog takes precedence over an open menu, and only the menu case gets a right soft
        // key.
        super.softKeyRight = null;
        if (super.dialog != null) {
            super.softKeyLeft = new MenuItem(Resources.getString("qtj_game_ok"), 98, this, 0);
        } else if (super.menu != null) {
            super.softKeyLeft = new MenuItem(Resources.getString("qtj_mi_choose"), 89, this, 0);
            super.softKeyRight = new MenuItem(Resources.getString("qtj_game_cancel"), 88, this, 0);
        } else {
            super.softKeyLeft = new MenuItem(Resources.getString("qtj_mi_menu"), 87, this, 0);
        }
    }

    protected void buildMenu() {
        super.menu = new Menu(this.display);
        super.menu.add(new MenuItem(Resources.getString("qtj_browser_bookmark"), 160, this, 0));
        super.menu.add(new MenuItem(Resources.getString("qtj_formfill"), 161, this, 0));
        super.menu.layout();
    }

    public void onMenuAction(int action, int arg) {
        super.onMenuAction(action, arg);
        // Action 87 comes from the Menu soft key and builds a new menu each time.
        if (action == 87) {
            this.buildMenu();
        } else if (action == 98) {
            // 98 is the OK action of the alert, and it dismisses it.
            super.dialog = null;
        } else if (action == 160 || action == 161) {
            // Actions 160 and 161 become modes 0 and 1 of the form screen.
            new BookmarkFormScreen(this, (byte)(action - 160)).relayout();
        }
    }
}
