/*
 * Drives one enemy slot through spawn, flight, explosion and release: setTarget runs each frame
 * and draw each paint. Its own three-slot shot pool lives inside the slot, which is why its shots
 * keep moving after the enemy dies and why canSpawn waits for them. The alive flag and the
 * inherited inactive flag together give the states: alive and active is flying, active but not
 * alive is exploding, and inactive is free. The caller handles hits through takeDamage, setDying,
 * checkHit, getDamage and removeBullet.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One enemy slot. Regular types 13 to 22 fly straight left across the field in their lane.
 * Bosses (23, 25, 28) and their companions (24, 26, 27, 29) come in from the right, stop near
 * the right side and follow the ship up and down. Each fires its own shots, which fly on after
 * the enemy is gone.
 */
public class Enemy extends Bullet {
    /**
     * StageManager.loadStage sets it for each stage. Bosses draw it and take its size.
     */
    static Image bossImage = null;
    /**
     * The size the constructor got, restored on each spawn of a non-boss type, since a boss spawn
     * replaces width and height with the image size.
     */
    private int regularWidth;
    private int regularHeight;
    private int score;
    /**
     * Frames left of the explosion of an enemy that is no longer alive but still active.
     */
    private int explosion;
    /**
     * Counts frames since spawn; a shot goes out each time it reaches a multiple of the fire
     * period.
     */
    private int fireTimer;
    private boolean alive;
    private Bullet[] shots;

    public Enemy(int type, int hitPoints, int vx, int vy, int x, int y, int width, int height) {
        super(type, hitPoints, vx, vy, x, y, width, height);
        this.regularWidth = width;
        this.regularHeight = height;
        this.shots = new Bullet[3];
        for (int i = 0; i < this.shots.length; i++) {
            // launch calls init on a slot before it flies, so none of these values is seen in
            // play.
            this.shots[i] = new Bullet(0, 1, -5, 0, 0, 0, 6, 3);
        }
    }

    /**
     * Also frees the shots in flight, unlike the end of an explosion, which leaves them flying.
     */
    public void reset() {
        super.reset();
        this.alive = false;
        this.explosion = 0;
        for (int i = 0; i < this.shots.length; i++) {
            this.shots[i].reset();
        }
    }

    private boolean isBoss() {
        return this.type == 23 || this.type == 25 || this.type == 28;
    }

    /**
     * Brings the slot in at screen x, y. Regular enemies have 1 to 3 hit points, companions 20
     * and bosses 60; the score is 100 a hit point for regular ones and 50 for the others.
     */
    public void spawn(int type, int x, int y) {
        // Set before isBoss runs, because isBoss reads the field, not the argument.
        this.type = type;
        boolean boss = this.isBoss();
        // Regular hit points step every four types: 13 to 16 give 1, 17 to 20 give 2, and 21 and
        // 22 give 3. vx and vy are passed back unchanged, and a boss needs bossImage loaded
        // because its size comes from it.
        this.init(type, boss ? 60 : type >= 23 ? 20 : 1 + (type - 13) / 4, this.vx, this.vy, x, y,
            boss ? bossImage.getWidth() : this.regularWidth, boss ? bossImage.getHeight() : this.regularHeight);
        // Example: type 18 has 2 hit points and scores 200, a companion scores 1000 and a boss
        // 3000.
        this.score = (type >= 23 ? 50 : 100) * this.hitPoints;
        this.alive = true;
        this.explosion = 0;
        this.fireTimer = 0;
        this.setInactive(false);
    }

    /**
     * The enemy's step for one frame, given the ship's centre: its shots move, then a live enemy
     * moves (a boss or companion also toward the ship's height) and fires every 40 frames (a boss
     * or companion every 15), and an exploding one counts down until the slot goes inactive.
     */
    public void setTarget(int targetX, int targetY) {
        // Shots move first, even for an inactive slot, so the shots of a gone enemy finish their
        // flight.
        Bullet.moveShots(this.shots);
        if (this.isInactive()) return;
        if (!this.alive) {
            // explosion starts at 6, so with the pre-decrement the sixth call after dying frees
            // the slot.
            if (--this.explosion <= 0) {
                this.setInactive(true);
            }
            return;
        }
        boolean strong = this.type >= 23;
        if (!strong) {
            // Regular enemies keep their lane.
            this.x -= 2;
            // Once it is fully past the left edge the slot is freed at once, with no explosion.
            if (this.x + this.width < 0) {
                this.alive = false;
                this.setInactive(true);
                return;
            }
        } else {
            // Bosses and companions follow the ship's height.
            this.y += Math.max(-2, Math.min(2, targetY - (this.y + this.height / 2)));
            // The stop line is the field edge for a boss and 44 pixels short of it for a
            // companion. Because the steps are 2 pixels, the enemy ends on the line or one pixel
            // inside it, depending on where it spawned.
            if (this.x > GameCanvas.SCREEN_WIDTH - this.width - (this.isBoss() ? 0 : 44)) {
                // The boss stops at the right edge and its companions in front of it.
                this.x -= 2;
            }
        }
        // Fires only once its left edge is on screen, so an enemy still coming in holds fire while
        // its timer runs on. A full pool drops the shot. The shot starts 6 pixels left of the
        // enemy, centred on its height.
        if (++this.fireTimer % (strong ? 15 : 40) == 0 && this.x < GameCanvas.SCREEN_WIDTH) {
            Bullet.launch(this.shots, 0, strong ? 2 : 1, -5, 0, this.x - 6, this.y + this.height / 2 - 1, 6, 3);
        }
    }

    public void setDestroyed(boolean destroyed) {
        this.setDying(destroyed);
    }

    /**
     * Starts the explosion of a live enemy. A running explosion is never restarted.
     */
    public void setDying(boolean dying) {
        if (dying && this.alive) {
            this.alive = false;
            this.explosion = 6;
        }
    }

    /**
     * Exploding: still holding the slot but no longer alive.
     */
    public boolean isDying() {
        return !this.isInactive() && !this.alive;
    }

    /**
     * True for a slot that is not alive: exploding, gone or never spawned.
     */
    public boolean isDestroyed() {
        return !this.alive;
    }

    /**
     * A slot is spawned again only once its own shots are gone.
     */
    public boolean canSpawn() {
        return Bullet.inFlight(this.shots) == 0;
    }

    /**
     * The hit points left.
     */
    public int getShots() {
        return this.hitPoints;
    }

    /**
     * Returns the hit points left.
     */
    public int takeDamage(int damage) {
        // No floor is applied, so the result goes below 0 when the damage exceeds what is left.
        this.hitPoints -= damage;
        return this.hitPoints;
    }

    public int getScore() {
        return this.score;
    }

    public int checkHit(Rect bounds) {
        return Bullet.findHit(this.shots, bounds);
    }

    /**
     * The index must be one that checkHit returned; passing -1 would throw.
     */
    public int getDamage(int index) {
        return this.shots[index].hitPoints;
    }

    public void removeBullet(int index) {
        this.shots[index].setInactive(true);
    }

    /**
     * Shots in red, an explosion as an orange disc, a boss as Enemy.bossImage and the others as
     * flat boxes, all inside the field.
     */
    public void draw(Graphics graphics) {
        // Clips to the field's 108 rows so nothing drawn here spills below it.
        graphics.setClip(0, 0, GameCanvas.SCREEN_WIDTH, 108);
        graphics.setColor(0xFF4040);
        // Drawn before the inactive check, so the shots of a freed enemy still show.
        Bullet.drawShots(graphics, this.shots);
        if (this.isInactive()) return;
        if (!this.alive) {
            graphics.setColor(0xFFA000);
            graphics.fillArc(this.x, this.y, this.width, this.height, 0, 360);
        } else if (this.isBoss()) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the image's top-left
            // corner.
            graphics.drawImage(bossImage, this.x, this.y, 20);
        } else {
            graphics.setColor(this.type >= 23 ? 0xC040C0 : 0x40C040);
            graphics.fillRect(this.x, this.y, this.width, this.height);
        }
    }
}
