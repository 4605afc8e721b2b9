package unnamed;

/**
 * A key or pointer event for the current screen. Type 257 is a key press, with the key code in
 * arg1 and its MIDP game action in arg2. Types 260, 261 and 262 are pointer press, drag and
 * release, with x in arg1 and y in arg2.
 */
public final class KeyEvent {
    private final int type;
    public final int arg1;
    public final int arg2;

    public KeyEvent(int type, int arg1, int arg2) {
        this.type = type;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public int getType() {
        return this.type;
    }
}
