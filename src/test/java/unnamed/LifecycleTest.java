/*
 * These tests call the MIDlet's pause, start and destroy through the emulator's MIDletAccess. They
 * then read back the "session" record those calls write. Each test begins from a fresh launch.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.qq.main.VservManager;

public class LifecycleTest {
    private MIDletAccess access;

    @Before
    public void launch() throws Exception {
        Phone.start();
        this.access = MIDletBridge.getMIDletAccess(Phone.midlet);
    }

    /**
     * The value recorded under key in the saved session, or -1.
     */
    private static long saved(String key) throws Exception {
        // The record is an int count followed by that many pairs of a UTF name and an int value.
        // The first matching name wins, and -1 means there is no record or no match.
        byte[] data = Storage.readRecord("session");
        if (data == null) {
            return -1;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        for (int count = in.readInt(); count > 0; --count) {
            String name = in.readUTF();
            int value = in.readInt();
            if (name.equals(key)) {
                return value;
            }
        }
        return -1;
    }

    @Test
    public void startShowsThePageViewAndResumeBuildsNoSecondBrowser() throws Exception {
        assertSame(ScreenHost.host, Phone.current());
        BaseScreen view = Phone.screen();
        assertTrue(view instanceof BrowserView);
        view.updateSoftKeys();
        assertEquals(Resources.getString("qtj_mi_menu"), view.softKeyLeft.label);
        // The manager is kept from before pause and resume. Finding the same instance afterwards
        // shows startApp built nothing new.
        Object manager = Phone.get(Phone.midlet, "manager");
        this.access.pauseApp();
        this.access.startApp();
        assertSame(manager, Phone.get(Phone.midlet, "manager"));
        assertSame(view, Phone.screen());
    }

    @Test
    public void pauseWritesTheSessionOnlyOnceTheAppStarted() throws Exception {
        // With startMainApp false, pause writes no session, so clicks reads -1. Once it is true,
        // the recorded 3 is saved.
        VservManager.startMainApp = false;
        AppManager.record("clicks", 3);
        this.access.pauseApp();
        assertEquals(-1, saved("clicks"));
        VservManager.startMainApp = true;
        this.access.pauseApp();
        assertEquals(3, saved("clicks"));
    }

    @Test
    public void destroyRecordsUseTimeRoundedUpAlsoWhenNeverStarted() throws Exception {
        // The first pass nulls manager, as if the main app was never built. The second pass uses a
        // fresh start.
        for (int started = 0; started < 2; ++started) {
            if (started == 0) {
                Phone.setField(Phone.midlet, "manager", null);
            } else {
                Phone.start();
                this.access = MIDletBridge.getMIDletAccess(Phone.midlet);
            }
            long before = System.currentTimeMillis();
            this.access.destroyApp(true);
            long after = System.currentTimeMillis();
            long minutes = saved("user_time");
            // user_time must lie between the clock before and after destroy, in minutes rounded
            // up. For example, 125000 ms gives (125000 + 59999) / 60000 = 3.
            assertTrue(minutes >= (before + 59999) / 60000 && minutes <= (after + 59999) / 60000);
        }
    }
}
