/*
 * Keeps a position, speed, size and hit-point count for each object, plus two flags: inactive
 * means the slot is free for reuse, and used means it still moves but is out of play. The static
 * helpers treat a fixed array as a pool. launch fills the first free slot, moveShots steps shots
 * and frees them each frame, findHit and inFlight query the pool, and drawShots paints it. Pools
 * never grow, so when every slot is busy a new shot is simply dropped.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One moving thing on the field: an item or obstacle of the stage's pool, or a shot. Player and
 * Enemy build on it for their position and size.
 */
public class Bullet {
    /**
     * Public so owners read and change it directly; for a shot it holds the damage one hit deals,
     * since launch passes the damage in this place.
     */
    public int hitPoints;
    protected int type;
    protected int vx;
    protected int vy;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private boolean inactive;
    private boolean used;

    /**
     * A new one starts inactive, out of play until it is brought in.
     */
    public Bullet(int type, int hitPoints, int vx, int vy, int x, int y, int width, int height) {
        this.init(type, hitPoints, vx, vy, x, y, width, height);
        // init leaves the inactive flag untouched, so the constructor sets it afterwards.
        this.inactive = true;
    }

    /**
     * Sets all eight values and clears the used mark, so a reused slot comes back in play.
     */
    public void init(int type, int hitPoints, int vx, int vy, int x, int y, int width, int height) {
        this.type = type;
        this.hitPoints = hitPoints;
        this.vx = vx;
        this.vy = vy;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.used = false;
    }

    /**
     * Frees the slot and clears used; position and speed stay as they were until the next init.
     */
    public void reset() {
        this.inactive = true;
        this.used = false;
    }

    public void move() {
        this.x += this.vx;
        this.y += this.vy;
    }

    public boolean isInactive() {
        return this.inactive;
    }

    public void setInactive(boolean inactive) {
        this.inactive = inactive;
    }

    /**
     * A used item stays active until it leaves the field, but it is no longer drawn or picked up.
     */
    public void setUsed(boolean used) {
        this.used = used;
    }

    /**
     * Lets a caller skip both free slots and used-up ones with a single test.
     */
    public boolean isDone() {
        return this.inactive || this.used;
    }

    public int getType() {
        return this.type;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * A new Rect on every call, so a caller may keep or change it without touching this object.
     */
    public Rect getBounds() {
        return new Rect(this.x, this.y, this.width, this.height);
    }

    /**
     * Brings the first inactive shot of the pool in. Returns false when every slot is busy.
     */
    static boolean launch(Bullet[] shots, int type, int damage, int vx, int vy, int x, int y, int width, int height) {
        // Scans from index 0, so low slots are refilled first and the array order says nothing
        // about the age of a shot.
        for (int i = 0; i < shots.length; i++) {
            if (shots[i].isInactive()) {
                shots[i].init(type, damage, vx, vy, x, y, width, height);
                shots[i].setInactive(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Moves every shot in flight and frees those fully past the left or right edge of the field.
     */
    static void moveShots(Bullet[] shots) {
        for (int i = 0; i < shots.length; i++) {
            if (shots[i].isInactive()) continue;
            shots[i].move();
            // Only horizontal exits free a shot: one drifting off the top or bottom stays in
            // flight. Example: a 6-wide shot at x -6 has its right edge at 0 and stays, while at x
            // -7 it is freed.
            if (shots[i].x + shots[i].width < 0 || shots[i].x > GameCanvas.SCREEN_WIDTH) {
                shots[i].setInactive(true);
            }
        }
    }

    /**
     * The index of the first shot in flight that touches the rectangle, or -1.
     */
    static int findHit(Bullet[] shots, Rect bounds) {
        for (int i = 0; i < shots.length; i++) {
            // The first match wins, so one call reports at most one hit even when several shots
            // overlap the rectangle.
            if (!shots[i].isInactive() && shots[i].getBounds().intersects(bounds)) return i;
        }
        return -1;
    }

    /**
     * How many shots of the pool are in flight.
     */
    static int inFlight(Bullet[] shots) {
        int count = 0;
        for (int i = 0; i < shots.length; i++) {
            if (!shots[i].isInactive()) count++;
        }
        return count;
    }

    /**
     * Draws the shots in flight as flat boxes in the current colour.
     */
    static void drawShots(Graphics graphics, Bullet[] shots) {
        for (int i = 0; i < shots.length; i++) {
            // The colour comes from the caller, which Enemy.draw and Player.render set just
            // before.
            if (!shots[i].isInactive()) graphics.fillRect(shots[i].x, shots[i].y, shots[i].width, shots[i].height);
        }
    }
}
