/*
 * A mutable box with public fields. contains counts the left and top edges in and the right and
 * bottom edges out, so Rect(0, 0, 10, 5) holds (9, 4) but not (10, 4).
 */
package unnamed;

public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.set(x, y, width, height);
    }

    public Rect(Rect other) {
        this.copyFrom(other);
    }

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void copyFrom(Rect other) {
        this.set(other.x, other.y, other.width, other.height);
    }

    public boolean contains(int px, int py) {
        return px >= this.x && py >= this.y && px < this.x + this.width && py < this.y + this.height;
    }
}
