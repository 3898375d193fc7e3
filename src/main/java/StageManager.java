/*
 * Scripts one level of a scrolling game on a 128 × 108 play area by driving caller-supplied pools
 * of Enemy and Bullet objects. The constructor loads a shared strip image and calls loadStage,
 * which resets both pools and loads that stage's background and boss image. Each update call then
 * advances frameCount, and the stage switch in update uses that count to fire shot types 4 to 9 in
 * rotation, spawn enemies at fixed frames and call spawnBoss at frame 2100. Once a boss exists, a
 * dying boss marks every other enemy dying and clears active, so fire, hitEnemy and spawnBoss stop
 * working; when the boss slot then goes inactive, stageDone is set and isFinished reports it.
 * render draws from the scroll values that update leaves behind, while drawStars moves the star
 * field on each draw, and every stage number other than 2 or 3 follows the stage-1 paths.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Assumes enemies holds at least eight entries, because spawnBoss writes slots 5, 6 and 7 by
 * index, and that every element of both arrays is non-null, because loadStage calls reset on each
 * one. The arrays are stored by reference, so the caller and this object work on the same Enemy
 * and Bullet instances.
 */
public class StageManager {
    
    /**
     * Static, so every instance shares it. Each constructor call reloads it, and render tiles it
     * as the scrolling strip whose position comes from scrollX.
     */
    static Image bgStage = null;
    /**
     * Also static. loadStage replaces it with the current stage's background, and render draws it
     * twice, 128 pixels apart, starting at bgOffset.
     */
    static Image stageBg = null;
    /**
     * Selects the branch in loadStage, spawnBoss, update and render. Only 2 and 3 have their own
     * branches, so 1 and any other value run the stage-1 code.
     */
    private int stage;
    /**
     * Key for the spawn script in update. loadStage sets it to 0 and update increments it before
     * reading it, so a case labelled 30 runs on the thirtieth update after loadStage. Because the
     * count only grows, each case runs once per stage.
     */
    private int frameCount = 0;
    /**
     * Position of the strip. In stages 2 and 3 it cycles through the even values 0 to 80; in stage
     * 1 it climbs by one every 30 frames and stops at 62.
     */
    private int scrollX = 0;
    /**
     * Background offset, stepped by -10 per update and wrapped, so render only ever sees 0, -10,
     * ..., -120.
     */
    private int bgOffset = 0;
    /**
     * Slot of the boss in enemies, or -1 before spawnBoss has run; update skips every boss check
     * while it is -1.
     */
    private int bossIndex = -1;
    /**
     * Set only by the stage-3 branch of spawnBoss and read only by the stage-3 branch of update;
     * it stays -1 in every other stage.
     */
    private int escortIndex = -1;
    /**
     * Countdown for respawning the stage-3 escort. It only ticks while the escort slot is
     * inactive, and it is reloaded with 200 after each respawn.
     */
    private int spawnTimer = 200;
    /**
     * Gate checked by fire, hitEnemy and spawnBoss: while it is false they return false without
     * touching the pools. update clears it once the boss is dying, and only the constructor,
     * loadStage or reset set it again.
     */
    private boolean active = true;
    /**
     * Set by update when the boss slot reports inactive. isFinished returns it, and together with
     * a false active it makes update return at once.
     */
    private boolean stageDone = false;
    // Estrellas de fondo
    private int[] starX = {4,43,23,113,58,123,39,27,60,73,95,7};
    /**
     * Star rows, never changed. Entry i pairs with starX[i], and drawStars loops over
     * starX.length, so this array must be at least as long as starX.
     */
    private int[] starY = {62,70,23,4,13,73,91,39,48,95,2,55};
    /**
     * Enemy pool supplied by the caller: hitEnemy takes the first free qualifying slot, and
     * spawnBoss writes fixed slots directly.
     */
    public Enemy[] enemies;
    /**
     * Shot pool supplied by the caller: fire claims the first inactive entry, and the end of
     * update moves active shots and retires those that leave the area.
     */
    public Bullet[] shots;
    protected int progress;
    protected int phase;
    /**
     * Rotation index from 0 to 5, added to 4 to pick the next periodic shot type, so the types run
     * 4 through 9 in turn.
     */
    private int spawnSlot = 0;
    
    /**
     * Stores the pools, loads the shared strip image, then sets up the requested stage through
     * loadStage. The counters set here are set again by loadStage, which also resets every pool
     * entry.
     */
    public StageManager(int stage, String paramString, Enemy[] enemies, Bullet[] shots) {
        progress = 0;
        phase = 0;
        this.enemies = null;
        this.shots = null;
        // ── Contadores de secuencia de ataques ──
        this.spawnSlot = 0;
        
        this.stage = stage;
        this.enemies = enemies;
        this.shots = shots;
        bossIndex = -1;
        escortIndex = -1;
        spawnTimer = 200;
        active = true;
        frameCount = 0;
        scrollX = 0;
        // The strip image is loaded here and not in loadStage, so every stage uses the same strip
        // and it is loaded once for each manager.
        try {
            bgStage = Image.createImage("/bgStage.png");
        } catch (Exception e) {
            // A failed load returns here, so loadStage does not run. The pools then keep their
            // earlier state, and stageBg and the boss image are not loaded for this stage.
            return;
        }
        loadStage(stage);
    }
    
    /**
     * Prepares a stage from scratch. It clears the counters and the boss bookkeeping, resets every
     * enemy and shot, then loads the boss image into the static Enemy.bossImage and the stage
     * background into stageBg. It can be called again on the same object to move to another stage
     * without building a new manager.
     */
    public void loadStage(int stage) {
        this.stage = stage;
        frameCount = 0;
        spawnSlot = 0;
        bossIndex = -1;
        escortIndex = -1;
        spawnTimer = 200;
        active = true;
        stageDone = false;
        int i;
        // These loops reset the full length of both pools, including the boss slots from the
        // previous stage, and each element must be non-null.
        for (i = 0; i < enemies.length; i++) {
            enemies[i].reset();
        }
        for (i = 0; i < shots.length; i++) {
            shots[i].reset();
        }
        // The cases differ only in the image names; scrollX and bgOffset are cleared in all three.
        switch (stage) {
            case 2:
                scrollX = 0;
                bgOffset = 0;
                try {
                    // Both loads share one try block, so if the boss image fails the background
                    // load is skipped as well. The exception is swallowed, and each static field
                    // keeps whatever it held before.
                    Enemy.bossImage = Image.createImage("/boss-S2.png");
                    stageBg = Image.createImage("/stageBG2.png");
                } catch (Exception e) {}
                break;
            case 3:
                scrollX = 0;
                bgOffset = 0;
                try {
                    Enemy.bossImage = Image.createImage("/boss-S3.png");
                    stageBg = Image.createImage("/stageBG3.png");
                } catch (Exception e) {}
                break;
            case 1:
            // Stage 1 and any unknown number load the stage-1 images. The stage field keeps the
            // value it was given, and that value still routes to the stage-1 branches elsewhere.
            default:
                scrollX = 0;
                bgOffset = 0;
                try {
                    Enemy.bossImage = Image.createImage("/boss-S1.png");
                    stageBg = Image.createImage("/stageBG1.png");
                } catch (Exception e) {}
                break;
        }
    }
    
    // Activa el primer disparo libre con el tipo indicado
    public boolean fire(int type, int x, int y, int vx, int vy) {
        // Returns false with no effect once active is cleared. Otherwise the scan stops at the
        // first inactive shot, so a full pool also returns false and the shot is dropped.
        if (!active) return false;
        for (int i = 0; i < shots.length; i++) {
            if (shots[i].isInactive()) {
                switch (type) {
                    // Types 4, 5 and 6 take the same arguments apart from the type: second
                    // argument 1, last two arguments 12 and 14, and hitPoints 1.
                    case 4:
                        shots[i].init(4, 1, vx, vy, x, y, 12, 14);
                        shots[i].hitPoints = 1;
                        break;
                    case 5:
                        shots[i].init(5, 1, vx, vy, x, y, 12, 14);
                        shots[i].hitPoints = 1;
                        break;
                    case 6:
                        shots[i].init(6, 1, vx, vy, x, y, 12, 14);
                        shots[i].hitPoints = 1;
                        break;
                    // Types 7, 8 and 9 differ from types 4 to 6 only in the next-to-last argument,
                    // which is 17 instead of 12.
                    case 7:
                        shots[i].init(7, 1, vx, vy, x, y, 17, 14);
                        shots[i].hitPoints = 1;
                        break;
                    case 8:
                        shots[i].init(8, 1, vx, vy, x, y, 17, 14);
                        shots[i].hitPoints = 1;
                        break;
                    case 9:
                        shots[i].init(9, 1, vx, vy, x, y, 17, 14);
                        shots[i].hitPoints = 1;
                        break;
                    // Any other type becomes type 0, with 80 as the second argument and as
                    // hitPoints and with 22 and 26 as the last two arguments. For example, fire(3,
                    // ...) produces the same shot as fire(0, ...).
                    default:
                        shots[i].init(0, 80, vx, vy, x, y, 22, 26);
                        shots[i].hitPoints = 80;
                        break;
                }
                // Clearing the inactive flag after init puts the shot into the move-and-cull loop
                // in update and stops later fire calls from reusing this slot.
                shots[i].setInactive(false);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Spawns an enemy of the given type at x, y in the first slot that is both inactive and
     * allowed by canSpawn. Low indices fill first, so script enemies can land in slots 5 to 7,
     * which spawnBoss later writes without checking. Returns false when active is cleared or no
     * slot qualifies, and the callers in update ignore that result, so a wave larger than the free
     * slots loses its last members.
     */
    public boolean hitEnemy(int enemyType, int x, int y) {
        if (!active) return false;
        for (int i = 0; i < enemies.length; i++) {
            // canSpawn is checked as well as the inactive flag, so a free slot can still be
            // skipped. The scan stops at the first match.
            if (enemies[i].isInactive() && enemies[i].canSpawn()) {
                enemies[i].spawn(enemyType, x, y);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Places the boss and its companions by fixed slot index, not through hitEnemy, so it does not
     * check whether those slots are busy and it needs at least eight enemies. Returns true
     * whenever active is set, and returns false without changes otherwise.
     */
    public boolean spawnBoss() {
        if (!active) return false;
        switch (stage) {
            case 2:
                // Stage 2 keeps the boss in slot 6 and fills slots 7 and 5 with types 26 and 27.
                // escortIndex stays -1, so the stage-2 branch of update never respawns them.
                bossIndex = 6;
                enemies[bossIndex].spawn(25, 150, 128);
                enemies[7].spawn(26, 152, 78);
                enemies[5].spawn(27, 152, 152);
                break;
            case 3:
                // Stage 3 records slot 6 as escortIndex, which lets update respawn type 29 there
                // while the boss lives.
                bossIndex = 7;
                escortIndex = 6;
                // Update only decrements this while the escort slot is inactive. So after the
                // first escort is gone, 250 such frames pass before a new one appears, and 200
                // pass for each later one.
                spawnTimer = 250;
                enemies[bossIndex].spawn(28, 152, 56);
                enemies[escortIndex].spawn(29, 123, 89);
                break;
            default:
                // Stage 1 and every other stage use slot 7 for the boss and slot 6 for a type-24
                // companion; escortIndex is not set, so nothing respawns it.
                bossIndex = 7;
                enemies[bossIndex].spawn(23, 152, 15);
                enemies[6].spawn(24, 123, 89);
                break;
        }
        return true;
    }
    
    /**
     * Returns the bookkeeping to stage-1 start values. Unlike loadStage, it does not reset the
     * pools, reload images or move the stars, so those keep their current state until loadStage
     * runs.
     */
    public void reset() {
        stage = 1;
        frameCount = 0;
        spawnSlot = 0;
        scrollX = 0;
        bgOffset = 0;
        bossIndex = -1;
        escortIndex = -1;
        spawnTimer = 200;
        active = true;
        stageDone = false;
    }
    
    /**
     * True only after update has seen the boss slot inactive; before spawnBoss runs it is always
     * false.
     */
    public boolean isFinished() {
        return stageDone;
    }
    
    /**
     * Advances one frame. It moves the backgrounds, runs the stage's script for the new
     * frameCount, checks the boss, then moves and culls every active shot.
     */
    public void update(int playerX, int playerY) {
        // Returns early only when the boss has died and its slot has finished, that is, when
        // active is false and stageDone is true. While the boss is dying, active is false but
        // stageDone is not, so update still runs: shots keep moving and the boss slot keeps being
        // checked.
        if (!active && stageDone) return;
        
        // The same play-area size is used for both axes. cy - 3 = 125 is the spawn x at the right
        // of the 128-wide area, cx - 40 = 88 is the range passed to randomInt for a spawn y, and
        // cx - 20 = 108 is the lower limit for shots.
        int cx = 128;
        int cy = 128;
        int i;
        
        // Incremented before the script switch, so the frame numbers in the cases count from 1.
        frameCount++;
        // scroll global del fondo
        bgOffset -= 10;
        // The check follows the subtraction, so the value that fails it is -130 and not -128. The
        // sequence is 0, -10, ..., -120, then -130 resets to 0, a cycle of 13 updates.
        if (bgOffset < -128) bgOffset = 0;
        
        // Each case runs its scroll, timed shots, spawn script and boss check, then leaves with
        // break. Because break only leaves this switch, the shot loop after it runs in every
        // stage.
        switch (stage) {
            case 2:
                // bg con scroll
                scrollX += 2;
                // Rising by 2 from 0, the value reaches 80 and then 82, which resets it to 0.
                // render therefore sees 0 to 80 in even steps over a cycle of 41 updates.
                if (scrollX >= 81) scrollX = 0;
                // disparo al azar
                if (frameCount % 100 == 0)
                    fire(0, cy - 3, 20 + GameCanvas.randomInt(cx - 40), -4, GameCanvas.randomInt(6) - 3);
                // secuencia de los 6 tipos de ataque enemigo
                if (frameCount % 160 == 0) {
                    // The shot starts at x cy - 3 = 125 and y 20 plus randomInt(88), with vx -4
                    // and vy 0. spawnSlot 0 to 5 gives types 4 to 9, so a full rotation takes 6 ×
                    // 160 = 960 frames. On frames divisible by both 100 and 160, such as 800 and
                    // 1600, the random type-0 shot above and this shot each take a slot.
                    fire(4 + spawnSlot, cy - 3, 20 + GameCanvas.randomInt(cx - 40), -4, 0);
                    // spawnSlot advances even when fire returns false. A shot lost to a full pool
                    // or a cleared active flag therefore gives up its type for that rotation.
                    spawnSlot++;
                    if (spawnSlot > 5) spawnSlot = 0;
                }
                // programa de aparición de enemigos
                switch (frameCount) {
                    // Each case key is an exact frame, so a wave happens once per stage. The calls
                    // within a case run in order, and each one takes the next free enemy slot.
                    case 30:
                        hitEnemy(15, cy - 3, 18);
                        break;
                    case 40:
                        hitEnemy(16, cy - 3, 29);
                        break;
                    case 50:
                        hitEnemy(17, cy - 3, 41);
                        break;
                    case 60:
                        hitEnemy(14, cy - 3, 53);
                        break;
                    case 70:
                        // Three spawns in one frame need three separate slots. If fewer are free,
                        // the later calls in the case return false and those enemies do not
                        // appear.
                        hitEnemy(17, cy - 3, 41);
                        hitEnemy(17, cy - 3, 53);
                        hitEnemy(17, cy - 3, 64);
                        break;
                    case 100:
                        hitEnemy(14, cy - 3, 12);
                        hitEnemy(14, cy - 3, 23);
                        hitEnemy(15, cy - 3, 35);
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(15, cy - 3, 59);
                        break;
                    case 150:
                        hitEnemy(16, cy - 3, 29);
                        hitEnemy(17, cy - 3, 47);
                        hitEnemy(16, cy - 3, 64);
                        hitEnemy(17, cy - 3, 76);
                        break;
                    case 200:
                        hitEnemy(18, cy - 3, 12);
                        hitEnemy(18, cy - 3, 35);
                        hitEnemy(18, cy - 3, 59);
                        hitEnemy(18, cy - 3, 82);
                        break;
                    case 250:
                        hitEnemy(18, cy - 3, 18);
                        hitEnemy(17, cy - 3, 29);
                        hitEnemy(16, cy - 3, 41);
                        hitEnemy(16, cy - 3, 53);
                        hitEnemy(17, cy - 3, 64);
                        hitEnemy(18, cy - 3, 76);
                        break;
                    case 300:
                        hitEnemy(13, cy - 3, 18);
                        break;
                    case 305:
                        hitEnemy(14, cy - 3, 29);
                        break;
                    case 310:
                        hitEnemy(15, cy - 3, 47);
                        break;
                    case 315:
                        hitEnemy(13, cy - 3, 59);
                        break;
                    case 320:
                        hitEnemy(14, cy - 3, 35);
                        break;
                    case 325:
                        hitEnemy(15, cy - 3, 23);
                        break;
                    case 380:
                        hitEnemy(16, cy - 3, 29);
                        hitEnemy(17, cy - 3, 47);
                        hitEnemy(18, cy - 3, 64);
                        hitEnemy(17, cy - 3, 82);
                        hitEnemy(16, cy - 3, 12);
                        break;
                    case 400:
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(15, cy - 3, 12);
                        break;
                    case 410:
                        hitEnemy(14, cy - 3, 53);
                        hitEnemy(14, cy - 3, 41);
                        break;
                    case 420:
                        hitEnemy(17, cy - 3, 59);
                        hitEnemy(17, cy - 3, 35);
                        break;
                    case 430:
                        hitEnemy(18, cy - 3, 47);
                        break;
                    case 440:
                        hitEnemy(16, cy - 3, 29);
                        break;
                    case 450:
                        hitEnemy(13, cy - 3, 41);
                        break;
                    case 460:
                        hitEnemy(15, cy - 3, 70);
                        break;
                    case 470:
                        hitEnemy(14, cy - 3, 18);
                        break;
                    case 500:
                        hitEnemy(13, cy - 3, 23);
                        hitEnemy(14, cy - 3, 35);
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(15, cy - 3, 59);
                        hitEnemy(14, cy - 3, 70);
                        hitEnemy(13, cy - 3, 82);
                        break;
                    case 520:
                        hitEnemy(19, cy - 3, 23);
                        hitEnemy(18, cy - 3, 53);
                        hitEnemy(17, cy - 3, 76);
                        break;
                    case 550:
                        hitEnemy(16, cy - 3, 23);
                        hitEnemy(18, cy - 3, 47);
                        hitEnemy(19, cy - 3, 82);
                        break;
                    case 580:
                        hitEnemy(19, cy - 3, 18);
                        hitEnemy(19, cy - 3, 47);
                        hitEnemy(19, cy - 3, 64);
                        break;
                    case 600:
                        hitEnemy(15, cy - 3, 29);
                        hitEnemy(14, cy - 3, 70);
                        hitEnemy(13, cy - 3, 87);
                        break;
                    case 620:
                        hitEnemy(16, cy - 3, 18);
                        hitEnemy(17, cy - 3, 47);
                        hitEnemy(14, cy - 3, 59);
                        hitEnemy(18, cy - 3, 70);
                        break;
                    case 640:
                        hitEnemy(16, cy - 3, 53);
                        hitEnemy(17, cy - 3, 70);
                        hitEnemy(18, cy - 3, 87);
                        hitEnemy(14, cy - 3, 29);
                        break;
                    case 670:
                        hitEnemy(19, cy - 3, 23);
                        hitEnemy(18, cy - 3, 35);
                        hitEnemy(17, cy - 3, 47);
                        hitEnemy(16, cy - 3, 64);
                        break;
                    case 700:
                        hitEnemy(13, cy - 3, 12);
                        hitEnemy(14, cy - 3, 23);
                        hitEnemy(18, cy - 3, 35);
                        break;
                    case 720:
                        hitEnemy(19, cy - 3, 29);
                        hitEnemy(18, cy - 3, 47);
                        hitEnemy(19, cy - 3, 64);
                        break;
                    case 750:
                        hitEnemy(15, cy - 3, 12);
                        hitEnemy(17, cy - 3, 53);
                        hitEnemy(16, cy - 3, 76);
                        break;
                    case 780:
                        hitEnemy(16, cy - 3, 12);
                        hitEnemy(17, cy - 3, 59);
                        hitEnemy(18, cy - 3, 82);
                        hitEnemy(19, cy - 3, 29);
                        break;
                    case 800:
                        hitEnemy(13, cy - 3, 18);
                        hitEnemy(15, cy - 3, 70);
                        hitEnemy(16, cy - 3, 82);
                        hitEnemy(17, cy - 3, 47);
                        hitEnemy(18, cy - 3, 29);
                        break;
                    case 850:
                        hitEnemy(13, cy - 3, 12);
                        hitEnemy(14, cy - 3, 29);
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(16, cy - 3, 64);
                        hitEnemy(17, cy - 3, 82);
                        hitEnemy(18, cy - 3, 93);
                        break;
                    case 900:
                        hitEnemy(16, cy - 3, 12);
                        hitEnemy(17, cy - 3, 23);
                        hitEnemy(16, cy - 3, 35);
                        hitEnemy(17, cy - 3, 47);
                        hitEnemy(18, cy - 3, 76);
                        break;
                    case 950:
                        hitEnemy(17, cy - 3, 18);
                        hitEnemy(18, cy - 3, 35);
                        hitEnemy(17, cy - 3, 53);
                        hitEnemy(18, cy - 3, 70);
                        break;
                    case 970:
                        hitEnemy(18, cy - 3, 12);
                        hitEnemy(19, cy - 3, 29);
                        hitEnemy(18, cy - 3, 47);
                        hitEnemy(19, cy - 3, 64);
                        break;
                    case 1000:
                        hitEnemy(13, cy - 3, 12);
                        hitEnemy(13, cy - 3, 23);
                        hitEnemy(17, cy - 3, 59);
                        hitEnemy(17, cy - 3, 70);
                        break;
                    case 1020:
                        hitEnemy(14, cy - 3, 35);
                        hitEnemy(16, cy - 3, 47);
                        hitEnemy(15, cy - 3, 64);
                        break;
                    case 1040:
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(18, cy - 3, 59);
                        break;
                    case 1060:
                        hitEnemy(19, cy - 3, 64);
                        hitEnemy(17, cy - 3, 76);
                        hitEnemy(15, cy - 3, 41);
                        break;
                    case 1100:
                        hitEnemy(13, cy - 3, 18);
                        hitEnemy(14, cy - 3, 35);
                        hitEnemy(16, cy - 3, 53);
                        hitEnemy(18, cy - 3, 70);
                        break;
                    case 1150:
                        hitEnemy(19, cy - 3, 29);
                        hitEnemy(17, cy - 3, 41);
                        hitEnemy(17, cy - 3, 53);
                        break;
                    case 1180:
                        // This case spawns type 20 at y 1 twice, once at x 125 and once at x cy /
                        // 2 = 64, the other x value the scripts use besides 125.
                        hitEnemy(20, cy - 3, 1);
                        hitEnemy(19, cy - 3, 29);
                        hitEnemy(20, cy / 2, 1);
                        hitEnemy(15, cy - 3, 53);
                        break;
                    case 1200:
                        hitEnemy(18, cy - 3, 12);
                        hitEnemy(19, cy - 3, 23);
                        hitEnemy(20, cy - 3, 47);
                        break;
                    case 1220:
                        hitEnemy(17, cy - 3, 12);
                        hitEnemy(18, cy - 3, 47);
                        hitEnemy(19, cy - 3, 96);
                        break;
                    case 1240:
                        hitEnemy(13, cy - 3, 41);
                        hitEnemy(14, cy - 3, 53);
                        hitEnemy(17, cy - 3, 64);
                        break;
                    case 1260:
                        hitEnemy(17, cy - 3, 23);
                        hitEnemy(19, cy - 3, 41);
                        hitEnemy(20, cy / 2, 1);
                        break;
                    case 1280:
                        hitEnemy(18, cy - 3, 47);
                        hitEnemy(19, cy - 3, 29);
                        break;
                    case 1290:
                        hitEnemy(19, cy - 3, 18);
                        hitEnemy(20, cy - 3, 1);
                        break;
                    case 1300:
                        hitEnemy(17, cy - 3, 23);
                        hitEnemy(18, cy - 3, 70);
                        hitEnemy(17, cy - 3, 47);
                        break;
                    case 1310:
                        hitEnemy(16, cy - 3, 64);
                        break;
                    case 1320:
                        hitEnemy(15, cy - 3, 35);
                        hitEnemy(17, cy - 3, 53);
                        break;
                    case 1350:
                        hitEnemy(16, cy - 3, 47);
                        hitEnemy(13, cy - 3, 53);
                        hitEnemy(14, cy - 3, 59);
                        hitEnemy(15, cy - 3, 64);
                        hitEnemy(15, cy - 3, 18);
                        break;
                    case 1400:
                        hitEnemy(15, cy - 3, 12);
                        hitEnemy(16, cy - 3, 23);
                        hitEnemy(17, cy - 3, 35);
                        hitEnemy(18, cy - 3, 47);
                        hitEnemy(19, cy - 3, 76);
                        break;
                    case 1450:
                        hitEnemy(20, cy - 3, 6);
                        hitEnemy(13, cy - 3, 35);
                        hitEnemy(19, cy - 3, 53);
                        hitEnemy(16, cy - 3, 70);
                        break;
                    case 1500:
                        hitEnemy(13, cy - 3, 18);
                        hitEnemy(14, cy - 3, 35);
                        hitEnemy(15, cy - 3, 53);
                        hitEnemy(16, cy - 3, 70);
                        hitEnemy(17, cy - 3, 87);
                        break;
                    case 1550:
                        hitEnemy(19, cy - 3, 41);
                        hitEnemy(17, cy - 3, 12);
                        hitEnemy(15, cy - 3, 59);
                        break;
                    case 1560:
                        hitEnemy(18, cy - 3, 47);
                        hitEnemy(20, cy - 3, 1);
                        break;
                    case 1570:
                        hitEnemy(14, cy - 3, 53);
                        hitEnemy(13, cy - 3, 29);
                        hitEnemy(17, cy - 3, 41);
                        break;
                    case 1580:
                        hitEnemy(15, cy - 3, 59);
                        hitEnemy(17, cy - 3, 23);
                        break;
                    case 1640:
                        hitEnemy(14, cy - 3, 70);
                        hitEnemy(15, cy - 3, 82);
                        hitEnemy(16, cy - 3, 87);
                        hitEnemy(17, cy - 3, 59);
                        hitEnemy(18, cy - 3, 47);
                        break;
                    case 1670:
                        hitEnemy(20, cy - 3, 1);
                        hitEnemy(19, cy - 3, 82);
                        hitEnemy(20, cy / 2, 6);
                        hitEnemy(19, cy - 3, 59);
                        hitEnemy(18, cy - 3, 47);
                        break;
                    case 1700:
                        hitEnemy(17, cy - 3, 12);
                        hitEnemy(18, cy - 3, 23);
                        hitEnemy(17, cy - 3, 35);
                        hitEnemy(18, cy - 3, 47);
                        hitEnemy(13, cy - 3, 70);
                        break;
                    case 1750:
                        hitEnemy(20, cy - 3, 1);
                        hitEnemy(19, cy - 3, 35);
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(16, cy - 3, 59);
                        hitEnemy(17, cy - 3, 70);
                        hitEnemy(17, cy - 3, 82);
                        break;
                    case 1800:
                        hitEnemy(17, cy - 3, 12);
                        hitEnemy(17, cy - 3, 23);
                        hitEnemy(18, cy - 3, 70);
                        break;
                    case 1820:
                        hitEnemy(16, cy - 3, 35);
                        hitEnemy(16, cy - 3, 47);
                        hitEnemy(19, cy - 3, 59);
                        break;
                    case 1840:
                        hitEnemy(15, cy - 3, 59);
                        hitEnemy(15, cy - 3, 70);
                        hitEnemy(20, cy / 2, 1);
                        break;
                    case 1860:
                        hitEnemy(14, cy - 3, 82);
                        hitEnemy(14, cy - 3, 93);
                        hitEnemy(17, cy - 3, 70);
                        break;
                    case 1880:
                        hitEnemy(13, cy - 3, 29);
                        hitEnemy(13, cy - 3, 35);
                        hitEnemy(18, cy - 3, 59);
                        hitEnemy(15, cy - 3, 70);
                        hitEnemy(15, cy - 3, 82);
                        break;
                    case 1930:
                        hitEnemy(16, cy - 3, 23);
                        hitEnemy(16, cy - 3, 82);
                        hitEnemy(20, cy - 3, 1);
                        break;
                    case 1950:
                        hitEnemy(16, cy - 3, 29);
                        hitEnemy(18, cy - 3, 76);
                        hitEnemy(20, cy / 2, 1);
                        break;
                    case 1970:
                        hitEnemy(19, cy - 3, 35);
                        hitEnemy(19, cy - 3, 70);
                        hitEnemy(15, cy - 3, 53);
                        break;
                    case 1990:
                        hitEnemy(13, cy - 3, 23);
                        hitEnemy(14, cy - 3, 35);
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(16, cy - 3, 59);
                        hitEnemy(17, cy - 3, 70);
                        break;
                    case 1995:
                        hitEnemy(18, cy - 3, 35);
                        hitEnemy(19, cy - 3, 47);
                        hitEnemy(20, cy / 2, 1);
                        hitEnemy(20, cy - 3, 1);
                        break;
                    case 2100:
                        // The boss arrives at frame 2100, 105 frames after the last wave at 1995.
                        // After this the script has no more cases, so only the boss check and the
                        // two periodic shots keep running, and the shots run only while active
                        // holds.
                        spawnBoss();
                        break;
                    default:
                        break;
                }
                // Lógica de combate y transición al boss
                if (bossIndex == -1) break;
                // While the boss is dying, every other enemy is told to die on each frame, and
                // active is cleared. That stops the periodic shots and any further spawns through
                // fire and hitEnemy.
                if (enemies[bossIndex].isDying()) {
                    // jefe destruido: eliminar al resto de enemigos
                    for (i = 0; i < enemies.length; i++)
                        if (i != bossIndex) enemies[i].setDying(true);
                    active = false;
                } else {
                    // Reached only when the boss is not dying, and then an inactive boss slot sets
                    // stageDone. bossIndex stays set, so this check repeats on every later update.
                    if (enemies[bossIndex].isInactive()) stageDone = true;
                }
                break;
            
            case 3:
                // BG con desplazamiento
                scrollX += 2;
                // Scrolls like stage 2. Below it, the random type-0 shot fires on frames where
                // frameCount % 80 is 20, that is 20, 100, 180 and so on, and a type-22 enemy is
                // added at a random y every 100 frames on top of the scripted waves.
                if (scrollX >= 81) scrollX = 0;
                // Disparo al azar
                if (frameCount % 80 == 20)
                    fire(0, cy - 3, 20 + GameCanvas.randomInt(cx - 40), -4, GameCanvas.randomInt(6) - 3);
                // Enemigo de tipo 22 en posición al azar
                if (frameCount % 100 == 0)
                    hitEnemy(22, cy - 3, 20 + GameCanvas.randomInt(cx - 40));
                // secuenciar los 6 tipos de ataque de los enemigos
                if (frameCount % 160 == 0) {
                    // Same rotation as stage 2. spawnSlot is a single field, but loadStage clears
                    // it, so each stage starts at type 4.
                    fire(4 + spawnSlot, cy - 3, 20 + GameCanvas.randomInt(cx - 40), -4, 0);
                    spawnSlot++;
                    if (spawnSlot > 5) spawnSlot = 0;
                }
                // Invasión de Enemigos
                switch (frameCount) {
                    // The stage-3 script uses types 13 to 22, adding 21 and 22 to the types in
                    // stage 2, and type 22 also arrives from the 100-frame timer above.
                    case 30:
                        hitEnemy(19, cy - 3, 18);
                        hitEnemy(19, cy - 3, 59);
                        break;
                    case 40:
                        hitEnemy(18, cy - 3, 29);
                        hitEnemy(18, cy - 3, 70);
                        break;
                    case 50:
                        hitEnemy(17, cy - 3, 47);
                        hitEnemy(17, cy - 3, 87);
                        break;
                    case 60:
                        hitEnemy(16, cy - 3, 12);
                        hitEnemy(16, cy - 3, 59);
                        break;
                    case 70:
                        hitEnemy(15, cy - 3, 41);
                        hitEnemy(14, cy - 3, 53);
                        hitEnemy(13, cy - 3, 64);
                        break;
                    case 105:
                        hitEnemy(15, cy - 3, 12);
                        hitEnemy(16, cy - 3, 29);
                        hitEnemy(17, cy - 3, 47);
                        hitEnemy(18, cy - 3, 64);
                        hitEnemy(19, cy - 3, 82);
                        break;
                    case 150:
                        hitEnemy(20, cy / 2, 1);
                        hitEnemy(19, cy - 3, 47);
                        hitEnemy(18, cy - 3, 6);
                        hitEnemy(19, cy - 3, 76);
                        break;
                    case 200:
                        hitEnemy(17, cy - 3, 12);
                        hitEnemy(18, cy - 3, 35);
                        hitEnemy(17, cy - 3, 59);
                        hitEnemy(18, cy - 3, 82);
                        break;
                    case 250:
                        hitEnemy(18, cy - 3, 18);
                        hitEnemy(17, cy - 3, 29);
                        hitEnemy(20, cy / 2, 1);
                        hitEnemy(16, cy - 3, 53);
                        hitEnemy(17, cy - 3, 64);
                        hitEnemy(18, cy - 3, 76);
                        break;
                    case 300:
                        hitEnemy(19, cy - 3, 18);
                        break;
                    case 305:
                        hitEnemy(18, cy - 3, 29);
                        break;
                    case 310:
                        hitEnemy(15, cy - 3, 41);
                        break;
                    case 315:
                        hitEnemy(13, cy - 3, 53);
                        break;
                    case 320:
                        hitEnemy(14, cy - 3, 64);
                        break;
                    case 325:
                        hitEnemy(17, cy - 3, 76);
                        break;
                    case 380:
                        hitEnemy(16, cy - 3, 29);
                        hitEnemy(17, cy - 3, 47);
                        hitEnemy(18, cy - 3, 64);
                        hitEnemy(19, cy - 3, 82);
                        hitEnemy(20, cy - 3, 1);
                        break;
                    case 400:
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(18, cy - 3, 64);
                        break;
                    case 410:
                        hitEnemy(18, cy - 3, 53);
                        hitEnemy(19, cy - 3, 41);
                        break;
                    case 420:
                        hitEnemy(17, cy - 3, 59);
                        hitEnemy(17, cy - 3, 35);
                        break;
                    case 430:
                        hitEnemy(18, cy - 3, 47);
                        break;
                    case 440:
                        hitEnemy(16, cy - 3, 29);
                        break;
                    case 450:
                        hitEnemy(13, cy - 3, 41);
                        break;
                    case 460:
                        hitEnemy(15, cy - 3, 70);
                        break;
                    case 470:
                        hitEnemy(14, cy - 3, 18);
                        break;
                    case 500:
                        hitEnemy(20, cy / 2, 1);
                        hitEnemy(19, cy - 3, 29);
                        hitEnemy(18, cy - 3, 53);
                        hitEnemy(18, cy - 3, 70);
                        hitEnemy(19, cy - 3, 87);
                        hitEnemy(20, cy - 3, 1);
                        break;
                    case 520:
                        hitEnemy(19, cy - 3, 23);
                        hitEnemy(18, cy - 3, 53);
                        hitEnemy(17, cy - 3, 87);
                        break;
                    case 550:
                        hitEnemy(16, cy - 3, 23);
                        hitEnemy(20, cy - 3, 1);
                        hitEnemy(19, cy - 3, 82);
                        break;
                    case 580:
                        hitEnemy(19, cy - 3, 18);
                        hitEnemy(18, cy - 3, 47);
                        hitEnemy(19, cy - 3, 64);
                        break;
                    case 600:
                        hitEnemy(15, cy - 3, 29);
                        hitEnemy(18, cy - 3, 70);
                        hitEnemy(13, cy - 3, 87);
                        break;
                    case 620:
                        hitEnemy(16, cy - 3, 18);
                        hitEnemy(17, cy - 3, 47);
                        hitEnemy(14, cy - 3, 59);
                        hitEnemy(18, cy - 3, 70);
                        break;
                    case 640:
                        hitEnemy(16, cy - 3, 53);
                        hitEnemy(17, cy - 3, 70);
                        hitEnemy(18, cy - 3, 87);
                        hitEnemy(20, cy / 2, 1);
                        break;
                    case 670:
                        hitEnemy(19, cy - 3, 23);
                        hitEnemy(18, cy - 3, 35);
                        hitEnemy(17, cy - 3, 47);
                        hitEnemy(16, cy - 3, 64);
                        break;
                    case 700:
                        hitEnemy(13, cy - 3, 12);
                        hitEnemy(14, cy - 3, 23);
                        hitEnemy(18, cy - 3, 35);
                        break;
                    case 720:
                        hitEnemy(20, cy - 3, 1);
                        hitEnemy(18, cy - 3, 47);
                        hitEnemy(19, cy - 3, 64);
                        break;
                    case 750:
                        hitEnemy(15, cy - 3, 12);
                        hitEnemy(17, cy - 3, 53);
                        hitEnemy(16, cy - 3, 76);
                        break;
                    case 780:
                        hitEnemy(16, cy - 3, 53);
                        hitEnemy(17, cy - 3, 70);
                        hitEnemy(18, cy - 3, 87);
                        hitEnemy(19, cy - 3, 23);
                        break;
                    case 800:
                        hitEnemy(20, cy / 2, 1);
                        hitEnemy(15, cy - 3, 70);
                        hitEnemy(16, cy - 3, 87);
                        hitEnemy(17, cy - 3, 93);
                        hitEnemy(18, cy - 3, 29);
                        break;
                    case 850:
                        hitEnemy(13, cy - 3, 12);
                        hitEnemy(14, cy - 3, 29);
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(19, cy - 3, 64);
                        hitEnemy(17, cy - 3, 82);
                        hitEnemy(18, cy - 3, 93);
                        break;
                    case 900:
                        hitEnemy(20, cy - 3, 1);
                        hitEnemy(17, cy - 3, 23);
                        hitEnemy(16, cy - 3, 35);
                        break;
                    case 950:
                        hitEnemy(17, cy - 3, 18);
                        hitEnemy(18, cy - 3, 35);
                        hitEnemy(16, cy - 3, 53);
                        hitEnemy(15, cy - 3, 70);
                        break;
                    case 970:
                        hitEnemy(20, cy / 2, 1);
                        hitEnemy(19, cy - 3, 29);
                        hitEnemy(18, cy - 3, 47);
                        hitEnemy(19, cy - 3, 64);
                        break;
                    case 1000:
                        hitEnemy(15, cy - 3, 12);
                        hitEnemy(13, cy - 3, 23);
                        hitEnemy(14, cy - 3, 59);
                        hitEnemy(17, cy - 3, 70);
                        break;
                    case 1020:
                        // Type 21 first appears in this stage here, at frame 1020, and is used in
                        // later waves up to 1995.
                        hitEnemy(21, cy - 3, 29);
                        hitEnemy(21, cy - 3, 53);
                        break;
                    case 1040:
                        hitEnemy(15, cy - 3, 53);
                        hitEnemy(18, cy - 3, 59);
                        hitEnemy(15, cy - 3, 76);
                        break;
                    case 1060:
                        hitEnemy(19, cy - 3, 64);
                        hitEnemy(17, cy - 3, 76);
                        hitEnemy(20, cy - 3, 1);
                        break;
                    case 1100:
                        hitEnemy(13, cy - 3, 12);
                        hitEnemy(14, cy - 3, 35);
                        hitEnemy(16, cy - 3, 59);
                        hitEnemy(18, cy - 3, 76);
                        break;
                    case 1150:
                        hitEnemy(19, cy - 3, 29);
                        hitEnemy(17, cy - 3, 41);
                        hitEnemy(21, cy - 3, 53);
                        break;
                    case 1180:
                        hitEnemy(20, cy - 3, 1);
                        hitEnemy(21, cy - 3, 76);
                        hitEnemy(17, cy - 3, 87);
                        break;
                    case 1200:
                        hitEnemy(18, cy - 3, 12);
                        hitEnemy(19, cy - 3, 35);
                        hitEnemy(20, cy / 2, 1);
                        break;
                    case 1220:
                        hitEnemy(17, cy - 3, 12);
                        hitEnemy(18, cy - 3, 47);
                        hitEnemy(19, cy - 3, 96);
                        break;
                    case 1240:
                        hitEnemy(19, cy - 3, 35);
                        hitEnemy(14, cy - 3, 53);
                        hitEnemy(17, cy - 3, 70);
                        break;
                    case 1260:
                        hitEnemy(17, cy - 3, 23);
                        hitEnemy(18, cy - 3, 41);
                        hitEnemy(20, cy - 3, 1);
                        break;
                    case 1280:
                        hitEnemy(18, cy - 3, 47);
                        hitEnemy(19, cy - 3, 29);
                        break;
                    case 1290:
                        hitEnemy(19, cy - 3, 18);
                        hitEnemy(20, cy - 3, 1);
                        break;
                    case 1300:
                        hitEnemy(14, cy - 3, 23);
                        hitEnemy(18, cy - 3, 70);
                        hitEnemy(17, cy - 3, 47);
                        break;
                    case 1310:
                        hitEnemy(16, cy - 3, 64);
                        hitEnemy(15, cy - 3, 18);
                        break;
                    case 1320:
                        hitEnemy(21, cy - 3, 35);
                        hitEnemy(17, cy - 3, 53);
                        break;
                    case 1350:
                        hitEnemy(16, cy - 3, 29);
                        hitEnemy(13, cy - 3, 47);
                        hitEnemy(14, cy - 3, 82);
                        hitEnemy(15, cy - 3, 70);
                        hitEnemy(20, cy / 2, 6);
                        hitEnemy(19, cy - 3, 18);
                        break;
                    case 1400:
                        hitEnemy(21, cy - 3, 12);
                        hitEnemy(20, cy - 3, 6);
                        hitEnemy(17, cy - 3, 35);
                        hitEnemy(18, cy - 3, 47);
                        hitEnemy(19, cy - 3, 76);
                        break;
                    case 1450:
                        hitEnemy(20, cy - 3, 1);
                        hitEnemy(13, cy - 3, 35);
                        hitEnemy(21, cy - 3, 53);
                        hitEnemy(16, cy - 3, 70);
                        break;
                    case 1500:
                        hitEnemy(22, cy - 3, 18);
                        hitEnemy(14, cy - 3, 35);
                        hitEnemy(15, cy - 3, 53);
                        hitEnemy(16, cy - 3, 70);
                        hitEnemy(17, cy - 3, 87);
                        break;
                    case 1550:
                        hitEnemy(22, cy - 3, 41);
                        hitEnemy(17, cy - 3, 18);
                        hitEnemy(22, cy - 3, 70);
                        break;
                    case 1560:
                        hitEnemy(18, cy - 3, 47);
                        hitEnemy(20, cy / 2, 6);
                        hitEnemy(15, cy - 3, 12);
                        break;
                    case 1570:
                        hitEnemy(16, cy - 3, 64);
                        hitEnemy(18, cy - 3, 29);
                        hitEnemy(21, cy - 3, 41);
                        break;
                    case 1580:
                        hitEnemy(20, cy - 3, 1);
                        hitEnemy(21, cy - 3, 23);
                        hitEnemy(22, cy - 3, 47);
                        break;
                    case 1640:
                        hitEnemy(14, cy - 3, 12);
                        hitEnemy(15, cy - 3, 76);
                        hitEnemy(16, cy - 3, 87);
                        hitEnemy(17, cy - 3, 53);
                        hitEnemy(18, cy - 3, 35);
                        break;
                    case 1670:
                        hitEnemy(20, cy / 2, 1);
                        hitEnemy(19, cy - 3, 82);
                        hitEnemy(22, cy - 3, 93);
                        hitEnemy(19, cy - 3, 41);
                        hitEnemy(20, cy - 3, 12);
                        break;
                    case 1700:
                        hitEnemy(21, cy - 3, 12);
                        hitEnemy(18, cy - 3, 23);
                        hitEnemy(22, cy - 3, 35);
                        hitEnemy(18, cy - 3, 47);
                        hitEnemy(13, cy - 3, 70);
                        break;
                    case 1750:
                        hitEnemy(20, cy - 3, 6);
                        hitEnemy(19, cy - 3, 35);
                        hitEnemy(18, cy - 3, 47);
                        hitEnemy(17, cy - 3, 59);
                        hitEnemy(16, cy - 3, 70);
                        hitEnemy(21, cy - 3, 82);
                        break;
                    case 1800:
                        hitEnemy(22, cy - 3, 12);
                        hitEnemy(21, cy - 3, 23);
                        hitEnemy(20, cy - 3, 1);
                        break;
                    case 1820:
                        hitEnemy(19, cy - 3, 35);
                        hitEnemy(18, cy - 3, 47);
                        hitEnemy(17, cy - 3, 59);
                        break;
                    case 1840:
                        hitEnemy(20, cy - 3, 1);
                        hitEnemy(15, cy - 3, 70);
                        hitEnemy(20, cy - 3, 12);
                        break;
                    case 1860:
                        hitEnemy(22, cy - 3, 82);
                        hitEnemy(14, cy - 3, 93);
                        hitEnemy(17, cy - 3, 70);
                        break;
                    case 1880:
                        hitEnemy(22, cy - 3, 29);
                        hitEnemy(20, cy / 2, 6);
                        hitEnemy(18, cy - 3, 41);
                        hitEnemy(21, cy - 3, 53);
                        hitEnemy(19, cy - 3, 70);
                        break;
                    case 1930:
                        hitEnemy(16, cy - 3, 23);
                        hitEnemy(13, cy - 3, 82);
                        hitEnemy(20, cy - 3, 1);
                        hitEnemy(22, cy - 3, 64);
                        break;
                    case 1950:
                        hitEnemy(22, cy - 3, 23);
                        hitEnemy(18, cy - 3, 76);
                        hitEnemy(20, cy / 2, 1);
                        break;
                    case 1970:
                        hitEnemy(21, cy - 3, 35);
                        hitEnemy(20, cy - 3, 1);
                        hitEnemy(22, cy - 3, 53);
                        break;
                    case 1990:
                        hitEnemy(21, cy - 3, 23);
                        hitEnemy(20, cy / 2, 1);
                        hitEnemy(19, cy - 3, 47);
                        hitEnemy(18, cy - 3, 59);
                        hitEnemy(17, cy - 3, 70);
                        break;
                    case 1995:
                        hitEnemy(22, cy - 3, 35);
                        hitEnemy(21, cy - 3, 53);
                        hitEnemy(20, cy / 2, 1);
                        hitEnemy(16, cy - 3, 70);
                        break;
                    case 2100:
                        // Same boss frame as the other stages. Here spawnBoss also sets
                        // escortIndex to 6 and spawnTimer to 250, which feed the escort respawn
                        // below.
                        spawnBoss();
                        break;
                    default:
                        break;
                }
                // Lógica de combate y transición al boss
                if (bossIndex == -1) break;
                // A dying boss takes the rest of the pool with it, including the escort. Clearing
                // active also stops the escort respawn below, which requires active.
                if (enemies[bossIndex].isDying()) {
                    for (i = 0; i < enemies.length; i++)
                        if (i != bossIndex) enemies[i].setDying(true);
                    active = false;
                } else if (enemies[bossIndex].isInactive()) {
                    // The boss slot has finished, so the stage is done and the escort is no longer
                    // timed.
                    stageDone = true;
                } else {
                    // Generar de forma periódica a los enemigos de apoyo
                    if (enemies[escortIndex].isInactive() && active) {
                        // Counts only frames in which the escort slot is free and the boss is
                        // neither dying nor finished. If hitEnemy fills this slot with another
                        // enemy during the countdown, for example the type-22 enemy added every
                        // 100 frames, the countdown pauses and resumes later instead of starting
                        // again.
                        spawnTimer--;
                        if (spawnTimer <= 0) {
                            spawnTimer = 200;
                            // The escort comes back at x cy - 9 = 119 and y cx / 2 = 64 through a
                            // direct spawn, so canSpawn is not checked for it.
                            enemies[escortIndex].spawn(29, cy - 9, cx / 2);
                        }
                    }
                }
                break;
            
            default: // Stage 1
                // desplazamiento del decorado cada 30 frames
                if (scrollX < 62) {
                    // frameCount is at least 1 here, so % 30 < 1 holds exactly on multiples of 30.
                    // With the cap at 62, the strip stops moving at frame 62 × 30 = 1860.
                    if (frameCount % 30 < 1) scrollX++;
                }
                // secuenciar los 6 tipos de ataque de los enemigos
                if (frameCount % 160 == 0) {
                    // Same six-type rotation as in the other stages, sharing the same spawnSlot
                    // and 160-frame period.
                    fire(4 + spawnSlot, cy - 3, 20 + GameCanvas.randomInt(cx - 40), -4, 0);
                    spawnSlot++;
                    if (spawnSlot > 5) spawnSlot = 0;
                }
                // Invasión de Enemigos
                switch (frameCount) {
                    // The stage-1 script uses only types 13 to 17: type 16 first appears at frame
                    // 1060 and type 17 first at 1500.
                    case 30:
                        hitEnemy(13, cy - 3, 18);
                        break;
                    case 40:
                        hitEnemy(13, cy - 3, 29);
                        break;
                    case 50:
                        hitEnemy(13, cy - 3, 41);
                        break;
                    case 60:
                        hitEnemy(13, cy - 3, 53);
                        break;
                    case 70:
                        hitEnemy(13, cy - 3, 64);
                        break;
                    case 105:
                        hitEnemy(13, cy - 3, 12);
                        hitEnemy(14, cy - 3, 35);
                        hitEnemy(13, cy - 3, 59);
                        hitEnemy(14, cy - 3, 82);
                        break;
                    case 150:
                        hitEnemy(14, cy - 3, 29);
                        hitEnemy(14, cy - 3, 47);
                        hitEnemy(15, cy - 3, 64);
                        hitEnemy(14, cy - 3, 82);
                        break;
                    case 200:
                        hitEnemy(15, cy - 3, 12);
                        hitEnemy(14, cy - 3, 35);
                        hitEnemy(13, cy - 3, 59);
                        hitEnemy(15, cy - 3, 82);
                        break;
                    case 250:
                        hitEnemy(13, cy - 3, 18);
                        hitEnemy(13, cy - 3, 29);
                        hitEnemy(14, cy - 3, 41);
                        hitEnemy(14, cy - 3, 53);
                        hitEnemy(15, cy - 3, 64);
                        hitEnemy(15, cy - 3, 76);
                        break;
                    case 300:
                        hitEnemy(13, cy - 3, 18);
                        hitEnemy(14, cy - 3, 70);
                        break;
                    case 305:
                        hitEnemy(14, cy - 3, 29);
                        hitEnemy(15, cy - 3, 76);
                        break;
                    case 310:
                        hitEnemy(15, cy - 3, 47);
                        break;
                    case 315:
                        hitEnemy(13, cy - 3, 59);
                        break;
                    case 320:
                        hitEnemy(14, cy - 3, 29);
                        hitEnemy(15, cy - 3, 70);
                        break;
                    case 325:
                        hitEnemy(15, cy - 3, 23);
                        hitEnemy(13, cy - 3, 59);
                        break;
                    case 380:
                        hitEnemy(13, cy - 3, 29);
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(15, cy - 3, 64);
                        hitEnemy(14, cy - 3, 82);
                        // Row 99 is the largest spawn y in this stage's script.
                        hitEnemy(13, cy - 3, 99);
                        break;
                    case 400:
                        hitEnemy(15, cy - 3, 18);
                        break;
                    case 410:
                        hitEnemy(14, cy - 3, 29);
                        break;
                    case 420:
                        hitEnemy(13, cy - 3, 47);
                        break;
                    case 430:
                        hitEnemy(15, cy - 3, 59);
                        break;
                    case 440:
                        hitEnemy(14, cy - 3, 29);
                        break;
                    case 450:
                        hitEnemy(13, cy - 3, 41);
                        break;
                    case 460:
                        hitEnemy(15, cy - 3, 70);
                        break;
                    case 470:
                        hitEnemy(14, cy - 3, 47);
                        break;
                    case 500:
                        hitEnemy(15, cy - 3, 23);
                        hitEnemy(15, cy - 3, 35);
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(14, cy - 3, 59);
                        hitEnemy(13, cy - 3, 76);
                        break;
                    case 520:
                        hitEnemy(13, cy - 3, 23);
                        hitEnemy(14, cy - 3, 53);
                        hitEnemy(15, cy - 3, 87);
                        break;
                    case 550:
                        hitEnemy(14, cy - 3, 23);
                        hitEnemy(14, cy - 3, 47);
                        hitEnemy(15, cy - 3, 82);
                        break;
                    case 580:
                        hitEnemy(15, cy - 3, 18);
                        hitEnemy(14, cy - 3, 47);
                        hitEnemy(13, cy - 3, 59);
                        break;
                    case 600:
                        hitEnemy(15, cy - 3, 29);
                        hitEnemy(14, cy - 3, 70);
                        hitEnemy(13, cy - 3, 87);
                        break;
                    case 620:
                        hitEnemy(15, cy - 3, 18);
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(15, cy - 3, 59);
                        break;
                    case 640:
                        hitEnemy(14, cy - 3, 53);
                        hitEnemy(13, cy - 3, 70);
                        hitEnemy(15, cy - 3, 87);
                        break;
                    case 700:
                        hitEnemy(14, cy - 3, 12);
                        hitEnemy(14, cy - 3, 23);
                        hitEnemy(14, cy - 3, 35);
                        break;
                    case 720:
                        hitEnemy(13, cy - 3, 29);
                        hitEnemy(13, cy - 3, 47);
                        hitEnemy(13, cy - 3, 64);
                        break;
                    case 750:
                        hitEnemy(13, cy - 3, 12);
                        hitEnemy(14, cy - 3, 53);
                        hitEnemy(15, cy - 3, 99);
                        break;
                    case 800:
                        hitEnemy(13, cy - 3, 53);
                        hitEnemy(14, cy - 3, 70);
                        hitEnemy(13, cy - 3, 87);
                        hitEnemy(14, cy - 3, 99);
                        hitEnemy(15, cy - 3, 29);
                        break;
                    case 850:
                        hitEnemy(13, cy - 3, 12);
                        hitEnemy(14, cy - 3, 29);
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(15, cy - 3, 64);
                        hitEnemy(14, cy - 3, 82);
                        hitEnemy(13, cy - 3, 99);
                        break;
                    case 900:
                        hitEnemy(13, cy - 3, 12);
                        hitEnemy(14, cy - 3, 23);
                        hitEnemy(15, cy - 3, 53);
                        hitEnemy(14, cy - 3, 64);
                        hitEnemy(13, cy - 3, 76);
                        break;
                    case 950:
                        hitEnemy(15, cy - 3, 18);
                        hitEnemy(14, cy - 3, 53);
                        hitEnemy(13, cy - 3, 82);
                        break;
                    case 970:
                        hitEnemy(13, cy - 3, 12);
                        hitEnemy(14, cy - 3, 23);
                        hitEnemy(15, cy - 3, 35);
                        break;
                    case 1000:
                        hitEnemy(13, cy - 3, 12);
                        hitEnemy(13, cy - 3, 23);
                        break;
                    case 1020:
                        hitEnemy(14, cy - 3, 35);
                        hitEnemy(14, cy - 3, 47);
                        break;
                    case 1040:
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(15, cy - 3, 59);
                        break;
                    case 1060:
                        hitEnemy(16, cy - 3, 64);
                        hitEnemy(16, cy - 3, 76);
                        break;
                    case 1100:
                        hitEnemy(13, cy - 3, 12);
                        hitEnemy(14, cy - 3, 35);
                        hitEnemy(15, cy - 3, 59);
                        hitEnemy(16, cy - 3, 82);
                        hitEnemy(16, cy - 3, 47);
                        break;
                    case 1150:
                        hitEnemy(16, cy - 3, 29);
                        hitEnemy(16, cy - 3, 41);
                        hitEnemy(14, cy - 3, 59);
                        break;
                    case 1180:
                        hitEnemy(13, cy - 3, 59);
                        hitEnemy(14, cy - 3, 76);
                        hitEnemy(16, cy - 3, 93);
                        hitEnemy(15, cy - 3, 23);
                        break;
                    case 1200:
                        hitEnemy(13, cy - 3, 12);
                        hitEnemy(14, cy - 3, 23);
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(16, cy - 3, 76);
                        break;
                    case 1220:
                        hitEnemy(16, cy - 3, 12);
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(14, cy - 3, 82);
                        break;
                    case 1240:
                        hitEnemy(14, cy - 3, 35);
                        hitEnemy(14, cy - 3, 53);
                        break;
                    case 1260:
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(15, cy - 3, 70);
                        hitEnemy(15, cy - 3, 82);
                        break;
                    case 1280:
                        hitEnemy(16, cy - 3, 47);
                        hitEnemy(13, cy - 3, 23);
                        break;
                    case 1290:
                        hitEnemy(16, cy - 3, 35);
                        hitEnemy(16, cy - 3, 59);
                        break;
                    case 1300:
                        hitEnemy(16, cy - 3, 23);
                        hitEnemy(16, cy - 3, 64);
                        hitEnemy(13, cy - 3, 47);
                        break;
                    case 1310:
                        hitEnemy(14, cy - 3, 64);
                        hitEnemy(14, cy - 3, 23);
                        break;
                    case 1320:
                        hitEnemy(15, cy - 3, 76);
                        hitEnemy(15, cy - 3, 18);
                        break;
                    case 1350:
                        hitEnemy(16, cy - 3, 35);
                        hitEnemy(13, cy - 3, 47);
                        hitEnemy(14, cy - 3, 59);
                        hitEnemy(15, cy - 3, 76);
                        hitEnemy(13, cy - 3, 12);
                        break;
                    case 1400:
                        hitEnemy(14, cy - 3, 12);
                        hitEnemy(14, cy - 3, 23);
                        hitEnemy(15, cy - 3, 35);
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(13, cy - 3, 82);
                        break;
                    case 1450:
                        hitEnemy(13, cy - 3, 18);
                        hitEnemy(13, cy - 3, 35);
                        hitEnemy(16, cy - 3, 53);
                        hitEnemy(16, cy - 3, 70);
                        break;
                    case 1500:
                        hitEnemy(13, cy - 3, 18);
                        hitEnemy(14, cy - 3, 35);
                        hitEnemy(15, cy - 3, 53);
                        hitEnemy(16, cy - 3, 70);
                        hitEnemy(17, cy - 3, 87);
                        break;
                    case 1550:
                        hitEnemy(17, cy - 3, 41);
                        break;
                    case 1560:
                        hitEnemy(17, cy - 3, 23);
                        hitEnemy(17, cy - 3, 59);
                        break;
                    case 1570:
                        hitEnemy(17, cy - 3, 18);
                        hitEnemy(17, cy - 3, 64);
                        break;
                    case 1580:
                        hitEnemy(17, cy - 3, 12);
                        hitEnemy(17, cy - 3, 70);
                        break;
                    case 1640:
                        hitEnemy(14, cy - 3, 70);
                        hitEnemy(15, cy - 3, 82);
                        hitEnemy(16, cy - 3, 59);
                        hitEnemy(17, cy - 3, 23);
                        hitEnemy(13, cy - 3, 35);
                        break;
                    case 1700:
                        hitEnemy(13, cy - 3, 12);
                        hitEnemy(14, cy - 3, 29);
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(16, cy - 3, 64);
                        break;
                    case 1750:
                        hitEnemy(13, cy - 3, 23);
                        hitEnemy(14, cy - 3, 35);
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(16, cy - 3, 59);
                        hitEnemy(17, cy - 3, 70);
                        break;
                    case 1800:
                        hitEnemy(17, cy - 3, 12);
                        hitEnemy(16, cy - 3, 29);
                        hitEnemy(17, cy - 3, 59);
                        break;
                    case 1820:
                        hitEnemy(16, cy - 3, 35);
                        hitEnemy(16, cy - 3, 47);
                        hitEnemy(17, cy - 3, 76);
                        break;
                    case 1840:
                        hitEnemy(15, cy - 3, 59);
                        hitEnemy(15, cy - 3, 70);
                        hitEnemy(17, cy - 3, 18);
                        break;
                    case 1860:
                        hitEnemy(14, cy - 3, 82);
                        hitEnemy(14, cy - 3, 93);
                        hitEnemy(17, cy - 3, 23);
                        break;
                    case 1880:
                        hitEnemy(13, cy - 3, 23);
                        hitEnemy(13, cy - 3, 35);
                        hitEnemy(14, cy - 3, 70);
                        hitEnemy(17, cy - 3, 59);
                        break;
                    case 1930:
                        hitEnemy(16, cy - 3, 23);
                        hitEnemy(16, cy - 3, 82);
                        break;
                    case 1950:
                        hitEnemy(17, cy - 3, 29);
                        hitEnemy(17, cy - 3, 76);
                        break;
                    case 1970:
                        hitEnemy(15, cy - 3, 35);
                        hitEnemy(13, cy - 3, 70);
                        break;
                    case 1990:
                        hitEnemy(13, cy - 3, 23);
                        hitEnemy(14, cy - 3, 35);
                        hitEnemy(15, cy - 3, 47);
                        hitEnemy(16, cy - 3, 59);
                        hitEnemy(17, cy - 3, 70);
                        break;
                    case 1995:
                        hitEnemy(17, cy - 3, 47);
                        hitEnemy(17, cy - 3, 53);
                        hitEnemy(17, cy - 3, 59);
                        break;
                    case 2100:
                        // As in the other stages the boss arrives at frame 2100, and spawnBoss's
                        // default case puts it in slot 7.
                        spawnBoss();
                        break;
                    default:
                        break;
                }
                // Lógica de combate y transición al boss
                if (bossIndex != -1) {
                    // Stage 1 wraps the check in an if instead of breaking early, with the same
                    // effect: a dying boss marks the rest of the pool dying and clears active.
                    if (enemies[bossIndex].isDying()) {
                        for (i = 0; i < enemies.length; i++)
                            if (i != bossIndex) enemies[i].setDying(true);
                        active = false;
                    } else {
                        // Once the boss slot is inactive and the boss is not dying, the stage is
                        // finished.
                        if (enemies[bossIndex].isInactive()) stageDone = true;
                    }
                }
                break;
        }
        
        // actualizar balas
        for (i = 0; i < shots.length; i++) {
            // Only shots in use are moved and tested. Inactive slots keep their last state until
            // fire sets them up again.
            if (!shots[i].isInactive()) {
                // The shot moves before the bounds test, so it is retired on the same update in
                // which it leaves the area.
                shots[i].move();
                // The area is x 0 to cx = 128 and y 0 to cx - 20 = 108, the same 128 × 108
                // rectangle that render clips to. A shot stays while any part of it overlaps: with
                // getWidth 12, a shot at x -12 stays and one at x -13 goes.
                if (shots[i].getX() + shots[i].getWidth() < 0 || shots[i].getX() > cx
                    || shots[i].getY() + shots[i].getHeight() < 0 || shots[i].getY() > cx - 20) {
                    // Marking the shot inactive frees its slot for the next fire call.
                    shots[i].setInactive(true);
                }
            }
        }
    }
    
    /**
     * Returns the stored number, which can be any value passed to loadStage or setStage, not only
     * 1 to 3.
     */
    public int getStage() {
        return stage;
    }
    
    /**
     * Changes only the branch selector. Unlike loadStage, it does not reset the pools or load that
     * stage's images, so update and render change branch while stageBg and the boss image stay as
     * they were.
     */
    public void setStage(int stage) {
        this.stage = stage;
    }
    
    /**
     * Draws the stage background, its scrolling strips and, in stages other than 3, the stars;
     * enemies and shots are not drawn here. The clip is left set to the last region used, so later
     * drawing has to set its own clip.
     */
    public void render(Graphics graphics) {
        int i = 0;
        int j = 0;
        
        // Limits the background to the 128 × 108 play area. The anchor 20 used below is
        // Graphics.TOP | Graphics.LEFT, so x and y give each image's top-left corner.
        graphics.setClip(0, 0, 128, 108);
        // dibujar fondo del escenario con scroll
        graphics.drawImage(stageBg, bgOffset, 0, 20);
        // The second copy starts 128 pixels further right, so as bgOffset runs from 0 to -120 the
        // right side stays covered; at -120 the copies start at x -120 and x 8.
        graphics.drawImage(stageBg, bgOffset + 128, 0, 20);
        switch (stage) {
            case 2:
                // Stage 2 draws the stars before the strip, and drawStars sets the full-area clip
                // itself before drawing.
                drawStars(graphics);
                i = 60;
                j = 96;
                // Restricts drawing to a 17-row band starting at y 96. The three copies are 60
                // pixels apart and shifted left by scrollX; at scrollX 80 they start at x -80, -20
                // and 40.
                graphics.setClip(0, j, 132, 17);
                graphics.drawImage(bgStage, -scrollX, j, 20);
                graphics.drawImage(bgStage, i - scrollX, j, 20);
                graphics.drawImage(bgStage, i + i - scrollX, j, 20);
                break;
            
            case 3:
                i = 60;
                j = 128;
                // The lower band covers rows 128 to 144, and the image is drawn from y 92, so only
                // image rows 36 to 52 show in it.
                graphics.setClip(0, j, 132, 17);
                graphics.drawImage(bgStage, -scrollX, j-36, 20);
                graphics.drawImage(bgStage, i - scrollX, j-36, 20);
                graphics.drawImage(bgStage, i + i - scrollX, j-36, 20);
                // The upper band covers rows 0 to 16, and the image is drawn from y -13, so image
                // rows 13 to 29 show; stage 3 draws no stars.
                graphics.setClip(0, 0, 132, 17);
                graphics.drawImage(bgStage, -scrollX, -13, 20);
                graphics.drawImage(bgStage, i - scrollX, -13, 20);
                graphics.drawImage(bgStage, i + i - scrollX, -13, 20);
                break;
            
            default:
                i = 140;
                j = 78;
                // The window is 48 × 30 at x 140 - scrollX, y 78. At scrollX 0 it starts past the
                // 128-pixel width, it enters the area once scrollX passes 12, and at the cap of 62
                // it starts at x 78.
                graphics.setClip(i - scrollX, j, 48, 30);
                // The image is drawn 28 rows above the window, so its rows 28 to 57 show. Because
                // the image moves with the window, the same part of it is always visible.
                graphics.drawImage(bgStage, i - scrollX, j - 28, 20);
                // Stage 1 draws the stars last, over the whole area, after drawStars resets the
                // clip.
                drawStars(graphics);
                break;
        }
    }
    
    // Dibujar desplazamiento de estrellas
    public void drawStars(Graphics graphics) {
        // Draws the twelve stars and then moves them, so the field advances once per draw, not
        // once per update. The colour stays white for whatever is drawn next.
        graphics.setClip(0, 0, 128, 108);
        // White. Each star is a two-pixel horizontal line.
        graphics.setColor(0xFFFFFF);
        // Indices 0 to 3 move 1 pixel per draw, 4 to 7 move 3, and 8 to 11 move 5, giving three
        // different speeds.
        for (int i = 0; i < starX.length; i++) {
            // Each star is drawn at its current x before this call moves it.
            graphics.drawLine(starX[i], starY[i], starX[i] + 1, starY[i]);
            if (i < 4) starX[i]--;
            else if (i < 8) starX[i] -= 3;
            else starX[i] -= 5;
            // A star that passes x 0 restarts at x 128. For example, star 8 at x 60 moves to 55,
            // 50, ..., 0, then -5, and then jumps to 128.
            if (starX[i] < 0) starX[i] = 128;
        }
    }
}
