/*
 * Runs a stage on the shared canvas that Phone.play leaves in play. Some tests step whole frames
 * with updateFrame, and others place enemies, shots and items by hand and call resolveCollisions
 * once to check a single rule. Enemies and bullets are pooled slots in board.enemies and
 * board.shots, reached by index, so a test frees a slot with reset before it reuses it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A stage as GameCanvas plays it: the schedule, the ship and the rules of resolveCollisions.
 */
public class PlayTest {

    @Test
    public void enemiesComeAtTheScheduledFrameAndFlyLeftInTheirLane() throws Exception {
        GameCanvas canvas = Phone.play();
        // The ship waits at the bottom of the field, far from the first lane.
        canvas.keyPressed(GameCanvas.KEY_DOWN);
        // Nothing is in the air for 29 frames; the 30th frame brings enemies[0] in at x 125.
        Phone.frames(canvas, 29);
        for (int i = 0; i < canvas.board.enemies.length; i++) {
            assertTrue(canvas.board.enemies[i].isInactive());
        }
        Phone.frames(canvas, 1);
        Enemy first = canvas.board.enemies[0];
        assertFalse(first.isDestroyed());
        assertEquals(125, first.getX());
        // Each frame moves it 2 px left: 40 more frames take it from 123 to 123 - 80 = 43, while y
        // stays 18, its lane.
        Phone.frames(canvas, 1);
        assertEquals(123, first.getX());
        Phone.frames(canvas, 40);
        assertEquals(108, canvas.player.getY() + canvas.player.getHeight());
        assertEquals(43, first.getX());
        assertEquals(18, first.getY());
    }

    @Test
    public void theShipsOwnShotsDestroyAnEnemyAndScore() throws Exception {
        GameCanvas canvas = Phone.play();
        Enemy enemy = canvas.board.enemies[0];
        // hitEnemy places a type 13 enemy at x 100 level with the ship, here in slot 0; the 20
        // frames let the ship's own fire reach it.
        assertTrue(canvas.board.hitEnemy(13, 100, canvas.player.getY() + 2));
        Phone.frames(canvas, 20);
        assertTrue(enemy.isDestroyed());
        assertTrue(enemy.getScore() > 0);
        assertEquals(enemy.getScore(), canvas.player.getScore());
    }

    @Test
    public void keysMoveTheShipTurnedAQuarterInsideTheField() throws Exception {
        GameCanvas canvas = Phone.play();
        canvas.updateFrame();
        int x = canvas.player.getX();
        int y = canvas.player.getY();
        canvas.keyPressed(GameCanvas.KEY_UP);
        canvas.updateFrame();
        assertEquals(y - 4, canvas.player.getY());
        assertEquals(x, canvas.player.getX());
        canvas.keyReleased(GameCanvas.KEY_UP);
        canvas.keyPressed(GameCanvas.KEY_6);
        canvas.updateFrame();
        assertEquals(x + 4, canvas.player.getX());
        canvas.keyReleased(GameCanvas.KEY_6);
        canvas.keyPressed(GameCanvas.KEY_LEFT);
        Phone.frames(canvas, 5);
        // Five frames of 4 px carry the ship to the left edge, where x holds at 0.
        assertEquals(0, canvas.player.getX());
    }

    @Test
    public void aTypeSixShotStaysUnlessTheEnemyIsStrong() throws Exception {
        GameCanvas canvas = Phone.play();
        canvas.updateFrame();
        Player player = canvas.player;
        player.setWeapon(6, 0);
        player.fire();
        Enemy weak = canvas.board.enemies[0];
        weak.spawn(13, player.getX() + player.getWidth(), player.getY());
        canvas.resolveCollisions();
        assertTrue(weak.isDestroyed());
        // Against the weak enemy the type 6 shot is still there after the hit: checkHit still
        // finds it.
        assertNotEquals(-1, player.checkHit(weak.getBounds()));
        weak.reset();
        Enemy strong = canvas.board.enemies[1];
        strong.spawn(24, player.getX() + player.getWidth(), player.getY());
        canvas.resolveCollisions();
        // The type 24 enemy starts with 20; it loses 8 and 4 in this one resolve, and the shot is
        // used up.
        assertEquals(20 - 8 - 4, strong.getShots());
        assertEquals(-1, player.checkHit(strong.getBounds()));
    }

    @Test
    public void theShieldTakesContactAndShotsBeforeTheShip() throws Exception {
        GameCanvas canvas = Phone.play();
        canvas.updateFrame();
        Player player = canvas.player;
        Enemy companion = canvas.board.enemies[0];
        companion.spawn(24, 62, player.getY());
        player.setShield(1);
        for (int i = 0; i < 100 && player.getShield() == 1; i++) {
            canvas.updateFrame();
        }
        // A shield of 1 takes one hit and falls to -1, not 0, leaving energy at 10.
        assertEquals(-1, player.getShield());
        assertEquals(10, player.getEnergy());
        for (int i = 0; i < 100 && player.getEnergy() == 10; i++) {
            canvas.updateFrame();
        }
        // With no shield the next hit costs 2 energy but does not mark the ship hit.
        assertEquals(8, player.getEnergy());
        assertFalse(player.isHit());

        Enemy rammer = canvas.board.enemies[1];
        rammer.spawn(24, player.getX(), player.getY());
        player.setShield(3);
        canvas.resolveCollisions();
        // In contact a shield of 3 drops to 0 and takes 3 of the rammer's 20.
        assertEquals(0, player.getShield());
        assertEquals(20 - 3, rammer.getShots());
        assertFalse(player.isHit());
        // With the shield at 0 the same contact ends the game at once.
        canvas.resolveCollisions();
        assertTrue(player.isGameOver());
    }

    /**
     * Puts an item of the type on the ship, lets the canvas resolve it and frees the pool again.
     */
    private Bullet pickUp(GameCanvas canvas, int type) {
        // Fires the item with no speed at the ship's own position into the first free slot, which
        // is shots[0] because the previous call reset it.
        canvas.board.fire(type, canvas.player.getX(), canvas.player.getY(), 0, 0);
        Bullet item = canvas.board.shots[0];
        canvas.resolveCollisions();
        assertTrue(item.isDone());
        item.reset();
        return item;
    }

    @Test
    public void itemsGiveShieldAmmoCoinsAndWeapons() throws Exception {
        GameCanvas canvas = Phone.play();
        canvas.updateFrame();
        Player player = canvas.player;
        pickUp(canvas, 7);
        assertEquals(3, player.getShield());
        pickUp(canvas, 8);
        pickUp(canvas, 8);
        assertEquals(player.ammoBase + 2, player.getAmmo());
        pickUp(canvas, 9);
        assertEquals(1, player.getCoins());
        pickUp(canvas, 4);
        // A second pick of the current weapon raises its level; a different weapon, 5, replaces it
        // and starts at level 0.
        pickUp(canvas, 4);
        assertEquals(4, player.getWeapon());
        assertEquals(1, player.getWeaponLevel());
        pickUp(canvas, 5);
        assertEquals(5, player.getWeapon());
        assertEquals(0, player.getWeaponLevel());
        assertFalse(player.isHit());
    }

    @Test
    public void anObstacleStopsShotsAndDownsTheShip() throws Exception {
        GameCanvas canvas = Phone.play();
        canvas.updateFrame();
        Player player = canvas.player;
        player.fire();
        canvas.board.fire(0, player.getX() + player.getWidth(), player.getY(), 0, 0);
        Bullet obstacle = canvas.board.shots[0];
        canvas.resolveCollisions();
        // The ship's shot is gone and the obstacle is not: the obstacle absorbs shots.
        assertEquals(-1, player.checkHit(obstacle.getBounds()));
        assertFalse(obstacle.isDone());
        assertFalse(player.isHit());
        obstacle.init(0, 80, 0, 0, player.getX(), player.getY(), 22, 26);
        canvas.resolveCollisions();
        assertTrue(player.isHit());
        assertFalse(obstacle.isDone());
    }

    @Test
    public void theBossComesAtFrame2100AndItsFallEndsTheStage() throws Exception {
        GameCanvas canvas = Phone.play();
        Enemy boss = canvas.board.enemies[7];
        for (int i = 0; i < 2100; i++) {
            // Regular enemies keep their lanes and would ram the waiting ship: clear them.
            for (int k = 0; k < canvas.board.enemies.length; k++) {
                canvas.board.enemies[k].reset();
            }
            // Resetting before each frame lets the spawn on the 2100th frame stand for the checks
            // below.
            canvas.updateFrame();
        }
        assertEquals(23, boss.getType());
        assertFalse(boss.isDestroyed());
        Enemy companion = canvas.board.enemies[6];
        assertFalse(companion.isDestroyed());
        boss.setDestroyed(true);
        canvas.updateFrame();
        // The boss's fall takes the companion down with it on the next frame, but the stage is not
        // yet finished.
        assertTrue(companion.isDying());
        assertFalse(canvas.board.isFinished());
        Phone.frames(canvas, 6);
        assertTrue(boss.isInactive());
        assertTrue(canvas.board.isFinished());
    }

    @Test
    public void anExplosionRunsOnceAndASlotWaitsForItsShots() throws Exception {
        GameCanvas canvas = Phone.play();
        Enemy enemy = canvas.board.enemies[0];
        enemy.setDying(true);
        assertFalse(enemy.isDying());
        enemy.spawn(24, 62, 40);
        enemy.setDying(true);
        enemy.setTarget(0, 0);
        // setTarget steps the explosion; after this repeated setDying the slot stays dying for
        // five more steps, then goes inactive.
        enemy.setDying(true);
        for (int i = 0; i < 5; i++) {
            assertTrue(enemy.isDying());
            enemy.setTarget(0, 0);
        }
        assertTrue(enemy.isInactive());

        enemy.spawn(24, 62, 40);
        for (int i = 0; i < 15; i++) {
            enemy.setTarget(0, 50);
        }
        enemy.setDestroyed(true);
        Phone.frames(canvas, 6);
        assertTrue(enemy.isInactive());
        // Inactive is not free: canSpawn stays false, so hitEnemy places its type 13 enemy in slot
        // 1 instead of slot 0.
        assertFalse(enemy.canSpawn());
        canvas.board.hitEnemy(13, 125, 20);
        assertTrue(enemy.isInactive());
        assertFalse(canvas.board.enemies[1].isInactive());
    }
}
