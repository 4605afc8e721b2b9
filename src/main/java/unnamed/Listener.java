package unnamed;

/**
 * Receives the action numbers of menu items, soft keys and list activation.
 */
public interface Listener {
    void onMenuAction(int action, int arg);
}
