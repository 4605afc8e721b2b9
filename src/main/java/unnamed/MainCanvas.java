package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas that shows one BaseScreen at a time. What was shown before, screens and
 * other Displayables such as a TextBox, waits on a back stack.
 */
public final class MainCanvas extends Canvas {
    final MIDlet midlet;
    private final Display display;
    private final Vector backStack = new Vector();
    private Object shown;
    private BaseScreen screen;

    MainCanvas(MIDlet midlet) {
        this.midlet = midlet;
        this.display = Display.getDisplay(midlet);
        this.setFullScreenMode(true);
        ScreenHost.host = this;
    }

    /**
     * Shows the screen; with keepCurrent what was shown goes on the back stack.
     */
    public void show(BaseScreen next, boolean keepCurrent) {
        this.showObject(next, keepCurrent);
    }

    public void show(Displayable next, boolean keepCurrent) {
        this.showObject(next, keepCurrent);
    }

    private void showObject(Object next, boolean keepCurrent) {
        if (keepCurrent && this.shown != null) {
            this.backStack.addElement(this.shown);
        }
        this.shown = next;
        if (next instanceof BaseScreen) {
            this.screen = (BaseScreen)next;
            this.display.setCurrent(this);
            this.repaint();
        } else {
            this.display.setCurrent((Displayable)next);
        }
    }

    /**
     * Shows again what the last kept show replaced; nothing happens when the stack is empty.
     */
    public void back() {
        if (!this.backStack.isEmpty()) {
            Object previous = this.backStack.lastElement();
            this.backStack.removeElementAt(this.backStack.size() - 1);
            this.showObject(previous, false);
        }
    }

    /**
     * The last screen shown, also while a TextBox is in front of it.
     */
    public BaseScreen currentScreen() {
        return this.screen;
    }

    public Rect getScreenArea() {
        return new Rect(0, 0, this.getWidth(), this.getHeight());
    }

    public boolean isClearKey(int keyCode) {
        return keyCode == -8;
    }

    public void refresh() {
        this.repaint();
    }

    protected void paint(Graphics g) {
        if (this.screen != null) {
            this.screen.paint(g);
        }
    }

    protected void keyPressed(int keyCode) {
        int gameAction = 0;
        try {
            gameAction = this.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        this.dispatch(257, keyCode, gameAction);
    }

    /**
     * A held key goes to the screen's onStateKey with its Theme action.
     */
    protected void keyRepeated(int keyCode) {
        if (this.screen != null) {
            this.screen.onStateKey(Theme.toAction(keyCode));
        }
    }

    protected void pointerPressed(int x, int y) {
        this.dispatch(260, x, y);
    }

    protected void pointerDragged(int x, int y) {
        this.dispatch(261, x, y);
    }

    protected void pointerReleased(int x, int y) {
        this.dispatch(262, x, y);
    }

    private void dispatch(int type, int arg1, int arg2) {
        if (this.screen != null) {
            this.screen.onKeyEvent(new KeyEvent(type, arg1, arg2));
        }
    }
}
