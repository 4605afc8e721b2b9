/*
 * These tests drive the form-fill screen on the emulated phone as a user would. Each test starts
 * from a fresh launch, opens item 1 of the page view's menu, then presses keys and answers text
 * boxes. Results are checked in four places: the loaded list BookmarkFormScreen.formEntries,
 * record store 5, the screen's dialog text and the page view's inputs. An entry is three strings
 * in the order they are typed: name, user name, password.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Vector;

import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

public class FormFillTest {
    @Before
    public void launch() throws Exception {
        start();
    }

    /**
     * Joins each entry's fields with "/" and the entries with a space, for example "Bank/b/c
     * Mail/you/pw". It reads the list held in memory, not the record store.
     */
    private static String entries() {
        String text = "";
        for (int i = 0; i < BookmarkFormScreen.formEntries.size(); ++i) {
            String[] entry = (String[])BookmarkFormScreen.formEntries.elementAt(i);
            text += (i == 0 ? "" : " ") + entry[0] + "/" + entry[1] + "/" + entry[2];
        }
        return text;
    }

    private static void storeEntries(String... fields) {
        Vector list = new Vector();
        // Fields must come in threes, because a count that is not a multiple of three would index
        // past the end.
        for (int i = 0; i < fields.length; i += 3) {
            list.addElement(new String[] {fields[i], fields[i + 1], fields[i + 2]});
        }
        // start has cleared the loaded list, so the screen reads this saved list when it is next
        // used.
        Storage.instance().save(list, (byte)5);
    }

    @Test
    public void newEditMergeMoveAndDeleteEntries() throws Exception {
        BookmarkFormScreen screen = open(1);
        keys(LEFT_SOFT, DOWN, FIRE, FIRE);
        type("Mail");
        keys(LEFT_SOFT);
        // After the name, the screen asks for the user name in a dialog that joins two resource
        // strings.
        assertEquals(Resources.getString("qtj_formfill_username") + Resources.getString("qtj_bookmark_input_name_url"), dialogText(screen));
        keys(LEFT_SOFT, DOWN, FIRE);
        type("me");
        keys(LEFT_SOFT);
        assertEquals(Resources.getString("qtj_formfill_password") + Resources.getString("qtj_bookmark_input_name_url"), dialogText(screen));
        keys(LEFT_SOFT, DOWN, FIRE);
        type("pw");
        keys(LEFT_SOFT);
        // The three answers become one entry.
        assertEquals("Mail/me/pw", entries());
        keys(LEFT_SOFT, DOWN, DOWN, FIRE, UP, FIRE);
        // The edit box for this field opens empty rather than showing the stored value.
        assertEquals("", ((TextBox)current()).getString());
        type("");
        keys(UP, FIRE);
        type("you");
        keys(LEFT_SOFT);
        // Only the user name changed, and the password stayed.
        assertEquals("Mail/you/pw", entries());
        keys(LEFT_SOFT, DOWN, FIRE, FIRE);
        type("Bank");
        keys(DOWN, FIRE);
        type("b");
        keys(DOWN, FIRE);
        type("c");
        keys(LEFT_SOFT, DOWN, '2');
        // The new entry is placed ahead of Mail.
        assertEquals("Bank/b/c Mail/you/pw", entries());
        keys(LEFT_SOFT, DOWN, DOWN, FIRE, FIRE);
        type("Mail");
        keys(LEFT_SOFT);
        // Renaming to an existing name raises this dialog.
        assertEquals(Resources.getString("qtj_formfill_already_exist"), dialogText(screen));
        keys(LEFT_SOFT);
        // Confirming the dialog leaves one entry, with Bank's fields under the name Mail.
        assertEquals("Mail/b/c", entries());
        keys(LEFT_SOFT, DOWN, DOWN, DOWN, FIRE);
        assertEquals(Resources.getString("qtj_formfill_del_alert"), dialogText(screen));
        keys(LEFT_SOFT);
        // The deletion reaches the record store, not only the list in memory.
        assertEquals(0, Storage.instance().load((byte)5).size());
    }

    @Test
    public void fiftyEntriesIsTheLimit() throws Exception {
        // 150 fields make fifty entries, from f0/f1/f2 to f147/f148/f149.
        String[] fields = new String[150];
        for (int i = 0; i < fields.length; ++i) {
            fields[i] = "f" + i;
        }
        storeEntries(fields);
        BookmarkFormScreen screen = open(1);
        keys(LEFT_SOFT, DOWN, FIRE);
        assertEquals(Resources.getString("qtj_formfill_full"), dialogText(screen));
        // Mode stays 0, so no new entry input begins.
        assertEquals(0, ((Byte)get(screen, "mode")).intValue());
    }

    @Test
    public void selectFillsThePageInputsOrSaysThePageHasNone() throws Exception {
        BrowserView view = (BrowserView)Phone.screen();
        // /login holds a text input and a password input, and the password input carries the value
        // old.
        view.openUrl(site() + "/login", false);
        storeEntries("Site", "me", "secret");
        open(1);
        keys(FIRE);
        // Choosing an entry returns to the same page view.
        assertSame(view, Phone.screen());
        Vector inputs = (Vector)get(view, "inputs");
        // Each input is an array whose [0] is its type and [1] its value. The user name goes to
        // the text input, and the password replaces old.
        assertEquals("text me", ((String[])inputs.elementAt(0))[0] + " " + ((String[])inputs.elementAt(0))[1]);
        assertEquals("password secret", ((String[])inputs.elementAt(1))[0] + " " + ((String[])inputs.elementAt(1))[1]);
        view.openUrl(site() + "/plain", false);
        BookmarkFormScreen screen = open(1);
        keys(FIRE);
        // On a page without inputs, the screen stays open and reports that instead.
        assertSame(screen, Phone.screen());
        assertEquals(Resources.getString("qtj_formfill_no_userinfo_input"), dialogText(screen));
    }
}
