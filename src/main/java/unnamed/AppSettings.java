/*
 * Keeps one instance, and creating it reads the three Settings fields from the stored record in
 * the order and types that save writes them: two booleans, then an int.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Loads Settings' values from the record store "settings" and saves them there.
 */
public final class AppSettings {
    private static AppSettings instance;

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
            byte[] data = Storage.readRecord("settings");
            // With no record stored yet, Settings keeps its defaults.
            if (data != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                // Reading stops at the first field a short record lacks; fields read before it
                // take the stored values and the rest keep what Settings held.
                try {
                    Settings.shortcutsEnabled = in.readBoolean();
                    Settings.keypadSelectDisabled = in.readBoolean();
                    Settings.fieldStyle = in.readInt();
                } catch (IOException e) {
                }
            }
        }
        return instance;
    }

    public void save() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // This order must match the reads in getInstance, or stored values load into the wrong
        // fields.
        try {
            out.writeBoolean(Settings.shortcutsEnabled);
            out.writeBoolean(Settings.keypadSelectDisabled);
            out.writeInt(Settings.fieldStyle);
        } catch (IOException e) {
        }
        Storage.writeRecord("settings", bytes.toByteArray());
    }
}
