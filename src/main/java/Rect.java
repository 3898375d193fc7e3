/**
 * The bounds that getBounds() returns, in screen pixels.
 */
public class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * True when the two rectangles share at least one pixel. Touching edges do not count.
     */
    public boolean intersects(Rect other) {
        // The ranges are half-open, so x covers x to x + width - 1. Example: a rect at x 0 with
        // width 4 and one at x 4 do not intersect, since 4 < 4 fails.
        return this.x < other.x + other.width && other.x < this.x + this.width
            && this.y < other.y + other.height && other.y < this.y + this.height;
    }
}
