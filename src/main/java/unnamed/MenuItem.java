package unnamed;

/**
 * State 0 is enabled, 1 opens a submenu and 2 is disabled: shown, but not chosen.
 */
public final class MenuItem {
    final String label;
    final int action;
    final Listener listener;
    final int state;

    public MenuItem(String label, int action, Listener listener, int state) {
        this.label = label;
        this.action = action;
        this.listener = listener;
        this.state = state;
    }

    /**
     * Passes the item's action to its listener; BaseScreen chooses no disabled item.
     */
    final void fire() {
        this.listener.onMenuAction(this.action, -1);
    }
}
