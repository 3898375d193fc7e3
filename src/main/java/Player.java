/*
 * Holds the ship's position, its run state (energy, shield, score, coins, ammo limit, weapon and
 * level) and an eight-slot shot pool. The move methods step by vx or vy and clamp to the field.
 * Each frame, update moves the shots, fires on every fourth frame and clamps again, and render
 * paints the pool and the ship. Collisions are left to the caller, which uses checkHit, getDamage
 * and removeBullet on the shots and takeDamage and setHit on the ship.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The ship. Its moves are turned a quarter, as keyPressed maps the keys: moveLeft goes up the
 * screen, moveRight down, moveUp left and moveDown right, always inside the 128 x 108 field. It
 * fires to the right by itself every fourth frame.
 */
public class Player extends Bullet {
    /**
     * How many shots may be in flight at the start. The ammo item raises it to ammoBase + 2.
     */
    public int ammoBase = 3;
    /**
     * The position the ship was built at, restored by reset.
     */
    private int startX;
    private int startY;
    private int energy;
    private int shield;
    private int score;
    private int coins;
    private int ammo;
    private int weapon;
    private int weaponLevel;
    private int fireTimer;
    private boolean hit;
    private Bullet[] shots;

    public Player(int type, int hitPoints, int vx, int vy, int x, int y, int width, int height) {
        super(type, hitPoints, vx, vy, x, y, width, height);
        this.startX = x;
        this.startY = y;
        this.shots = new Bullet[8];
        for (int i = 0; i < this.shots.length; i++) {
            this.shots[i] = new Bullet(3, 1, 8, 0, 0, 0, 8, 3);
        }
        // reset copies ammoBase into ammo, and ammoBase is already 3 here because field
        // initialisers run before the constructor body.
        this.reset();
    }

    /**
     * Back to the start: energy 10, no shield, weapon 3 at level 0, nothing scored or collected.
     */
    public void reset() {
        this.x = this.startX;
        this.y = this.startY;
        this.energy = 10;
        this.shield = 0;
        this.score = 0;
        this.coins = 0;
        // ammo is the live limit that fire checks; ammoBase is only copied in here, so changing
        // ammoBase takes effect at the next reset.
        this.ammo = this.ammoBase;
        this.weapon = 3;
        this.weaponLevel = 0;
        this.fireTimer = 0;
        this.hit = false;
        for (int i = 0; i < this.shots.length; i++) {
            this.shots[i].reset();
        }
    }

    public void moveLeft() {
        this.y -= this.vy;
        this.keepInField();
    }

    public void moveRight() {
        this.y += this.vy;
        this.keepInField();
    }

    public void moveUp() {
        this.x -= this.vx;
        this.keepInField();
    }

    public void moveDown() {
        this.x += this.vx;
        this.keepInField();
    }

    private void keepInField() {
        // Example for y: with height 8, y 105 clamps to 100 and y -3 to 0.
        this.x = Math.max(0, Math.min(this.x, GameCanvas.SCREEN_WIDTH - this.width));
        this.y = Math.max(0, Math.min(this.y, 108 - this.height));
    }

    /**
     * One frame: the shots move, every fourth frame a new one is fired, and the ship is kept
     * inside the field (it starts left of it).
     */
    public void update() {
        Bullet.moveShots(this.shots);
        // Because of the pre-increment, shots go out on frames 4, 8, 12 and so on, the first on
        // the fourth update after reset.
        if (++this.fireTimer % 4 == 0) {
            this.fire();
        }
        this.keepInField();
    }

    /**
     * Launches a shot of the current weapon from the ship's nose, unless `ammo` shots are already
     * in flight. Its damage is 1 for weapon 3 and grows by one for each better weapon and level.
     */
    public void fire() {
        // The limit counts shots in flight, not shots fired, so a shot that leaves the field or is
        // removed on a hit makes room for the next.
        if (Bullet.inFlight(this.shots) >= this.ammo) return;
        // Damage is weapon - 2 + level: weapon 3 at level 0 deals 1, and weapon 5 at level 2 deals
        // 5. The shot's type is the weapon, which getBulletType reports after a hit.
        Bullet.launch(this.shots, this.weapon, this.weapon - 2 + this.weaponLevel, 8, 0,
            this.x + this.width, this.y + this.height / 2 - 1, 8, 3);
    }

    public int checkHit(Rect bounds) {
        return Bullet.findHit(this.shots, bounds);
    }

    public int getBulletType(int index) {
        return this.shots[index].getType();
    }

    public int getDamage(int index) {
        return this.shots[index].hitPoints;
    }

    public void removeBullet(int index) {
        this.shots[index].setInactive(true);
    }

    /**
     * Returns the energy left.
     */
    public int takeDamage(int damage) {
        // No floor is applied, so energy can fall below 0.
        this.energy -= damage;
        return this.energy;
    }

    public boolean isHit() {
        return this.hit;
    }

    /**
     * true marks the ship shot down, which ends the game.
     */
    public void setHit(boolean hit) {
        this.hit = hit;
    }

    /**
     * Reads the same flag as isHit, so being shot down and game over are one state.
     */
    public boolean isGameOver() {
        return this.hit;
    }

    public void addScore(int points) {
        this.score += points;
    }

    public int getScore() {
        return this.score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getEnergy() {
        return this.energy;
    }

    public void setEnergy(int energy) {
        this.energy = energy;
    }

    public int getShield() {
        return this.shield;
    }

    public void setShield(int shield) {
        this.shield = shield;
    }

    public int getCoins() {
        return this.coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getAmmo() {
        return this.ammo;
    }

    public void setAmmo(int ammo) {
        this.ammo = ammo;
    }

    public int getWeapon() {
        return this.weapon;
    }

    public int getWeaponLevel() {
        return this.weaponLevel;
    }

    public void setWeapon(int weapon, int level) {
        this.weapon = weapon;
        this.weaponLevel = level;
    }

    /**
     * The ship is a flat triangle pointing right, its shots flat boxes. Both stay inside the field.
     */
    public void render(Graphics graphics) {
        graphics.setClip(0, 0, GameCanvas.SCREEN_WIDTH, 108);
        graphics.setColor(0xFFFF00);
        Bullet.drawShots(graphics, this.shots);
        graphics.setColor(0x00E0FF);
        // Runs from the top-left and bottom-left corners to the middle of the right edge, pointing
        // the way the shots fly.
        graphics.fillTriangle(this.x, this.y, this.x, this.y + this.height, this.x + this.width, this.y + this.height / 2);
    }
}
