/*
 * Runs a 128x128 MIDP shooter. It is a Canvas that holds a screen state machine, one player, eight
 * enemies and three pickups, and draws whichever screen `state` selects, unless a `screenMode`
 * text overlay takes over. keyPressed moves between screens and sets the movement flags. The Timer
 * from startTimers calls updateFrame every TICK_MS during play and repaints on every tick.
 * updateFrame applies the flags, resolves collisions, steers each enemy toward the player's centre
 * and advances the StageManager, which can lead to the end screen or to the score table with a
 * name form. Saves and the eight-row high-score table go through GameStorage records, and an SMS
 * path bills a weapon upgrade. load must run before play, resetState or the timer, since all of
 * them use the objects it builds.
 */
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class GameCanvas extends Canvas implements CommandListener {
    public String serviceNumber  = "YOUR_SMS_NUMBER";
    /**
     * keyPressed sends one of these three as the SMS body, chosen by the current weapon: 3 picks
     * codeSetSmall, 4 picks codeSetMedium and anything else picks codeSetLarge.
     */
    public String codeSetLarge    = "YOUR_BILLING_CODE_1";
    public String codeSetMedium   = "YOUR_BILLING_CODE_2";
    public String codeSetSmall    = "YOUR_BILLING_CODE_3";
    /**
     * At 0, paint draws the screen that `state` selects. At 1, 3 or 4 it draws a full-screen text
     * prompt instead. keyPressed sets 3 from the 0 key and sets it back to 0 when * or # is
     * pressed.
     */
    public int screenMode         = 0;
    /**
     * True while * or # is down. keyPressed sets these and keyReleased clears them, so the prompt
     * check sees either key.
     */
    boolean starHeld        = false;
    boolean hashHeld        = false;
    /**
     * Counts presses of 0. A press that makes the count odd while the weapon is 3 to 5 opens the
     * upgrade prompt and restarts the count at 0. Example: with weapon 2, presses bring it to 1, 2
     * and 3; if the weapon then becomes 3, the next press makes 4 (even, no prompt) and the one
     * after makes 5, which opens it.
     */
    public int tapCount           = 0;

    /**
     * StageManager and the sprite sheets use the literal sizes, so changing these constants alone
     * does not resize every drawing.
     */
    static final int SCREEN_WIDTH   = 128;
    static final int SCREEN_HEIGHT  = 128;
    static final int MENU_Y         = SCREEN_HEIGHT - 20;
    /**
     * checkHit results are compared against this to mean that no bullet index hit.
     */
    static final int NONE           = -1;
    /**
     * Period of the game timer, in milliseconds.
     */
    static final int TICK_MS        = 70;
    /**
     * Number of high-score rows; it sizes playerNames and scores. addScore also uses 7 as the last
     * index, so the two must agree.
     */
    static final int MAX_SLOTS      = 8;

    /**
     * The screens that `state` selects, in keyPressed, paint and the timer.
     */
    static final int STATE_LOGO         = 0;
    static final int STATE_MAIN_MENU    = 1;
    static final int STATE_BACKGROUND   = 2;
    static final int STATE_PLAY         = 3;
    static final int STATE_END          = 4;
    static final int STATE_PAUSE        = 5;
    static final int STATE_LOADING      = 6;
    static final int STATE_HELP         = 7;
    static final int STATE_SCORES       = 8;
    static final int STATE_ABOUT        = 9;

    static final int DIR_NONE       = 0;
    static final int DIR_UP         = 1;
    static final int DIR_DOWN       = 2;
    static final int DIR_LEFT       = 3;
    static final int DIR_RIGHT      = 4;
    static final int DIR_FIRE       = 5;

    /**
     * Shared by every randomInt call.
     */
    static Random random = new Random();

    /**
     * Created by startTimers and cancelled by stopTimers.
     */
    private Timer ticker;
    private TimerTask tickTask;
    private Image   logoImage;
    Image   endImage;
    private Image   menuItemImage;
    private Image   cursorImage;
    private Image   subMenuImage;
    private Image   titleImage3;
    Image   titleImage;
    private Image   helpImage;
    private Image   aboutImage;
    /**
     * Six 75x14 strips cut from option.png, one per main-menu row.
     */
    private Image[] optionImages;
    Image   bgImage;
    private Image   saveImage;
    private Image   onOffImage;
    private Image   onOffMainImage;
    /**
     * 1 means on and 0 means off. paint also multiplies it by 11 to pick which half of a switch
     * image shows.
     */
    int     soundOn;
    /**
     * Horizontal slide of each of the six main-menu rows, kept between 0 and 25 px.
     */
    int[]   slideOffsets;
    /**
     * Current screen. setState and setPauseMenu copy the old value into previousState, and leaving
     * the pause menu goes back to it.
     */
    int     state;
    int     previousState;
    /**
     * Has several uses. During play it counts frames since the board finished, and the level-end
     * prompt waits until it passes 5. Menu moves set it to 120, pausing sets it to -1, and
     * setDelay(0) restarts the count.
     */
    int     delay;
    /**
     * Selected row: 0 to 5 on the main menu and 0 to 2 on the pause menu.
     */
    int     menuIndex;
    /**
     * Receives saveChoice when the level-end prompt is confirmed. The help and about screens set
     * it to 10 when they paint.
     */
    int     scrollOffset;
    /**
     * Button chosen on the level-end prompt, 0 or 1. paint moves the cursor 40 px right per step.
     */
    int     saveChoice;
    int     pendingValue;
    /**
     * True only while loadGame runs from the menu. The loading screen picks its text from it.
     */
    boolean loading;
    /**
     * While true, every `state` screen in paint draws nothing. setState sets it, and each tick
     * clears it before repaint, so a new screen first appears on the next tick. The screenMode
     * overlays ignore it.
     */
    boolean needRedraw;
    /**
     * Cleared in commandAction after the name form closes.
     */
    boolean sending;
    private boolean needSave;
    /**
     * Movement intent set by setMoveFlags from the keys and applied once per frame by updateFrame.
     * Any key release during play clears all of them.
     */
    private boolean moveLeft;
    private boolean moveRight;
    private boolean moveUp;
    private boolean moveDown;
    private boolean fire;

    /**
     * Owner used for Display.getDisplay, exit() and load(this) when the name form closes.
     */
    Exodus    game;
    Player      player;
    /**
     * Built by load with the same enemy and item arrays, so the board and this class act on the
     * same objects.
     */
    StageManager     board;
    private Enemy[]    enemies;
    /**
     * menuMusic is created when the logo screen is left and dropped in startGame. gameMusic is
     * created in startGame and dropped when a game ends or is quit from the pause menu.
     */
    MidiPlayer  menuMusic;
    MidiPlayer  gameMusic;
    private Bullet[]    items;

    /**
     * High-score names and scores, index 0 first. addScore keeps them in descending score order.
     */
    private String[] playerNames;
    int[]   scores;
    private TextField nameField;
    private Command okCommand;
    private Command cancelCommand;
    private Form nameForm;
    /**
     * Sets defaults and builds the name form. Images and game objects stay null until load is
     * called.
     */
    public GameCanvas(){
        this.setFullScreenMode(true);
        slideOffsets    = new int[6];
        playerNames     = new String[MAX_SLOTS];
        scores          = new int[MAX_SLOTS];
        // Allows at most 5 characters; constraint 0 is TextField.ANY.
        nameField       = new TextField("Name", null, 5, 0);
        // Types 4 and 3 are the MIDP OK and CANCEL command types, with priorities 1 and 2.
        okCommand       = new Command("OK", 4, 1);
        cancelCommand   = new Command("Cancel", 3, 2);
        // The name form that a cleared last stage shows. It keeps the field for every game.
        nameForm        = new Form(null);
        nameForm.append(nameField);
        nameForm.addCommand(okCommand);
        nameForm.addCommand(cancelCommand);
        nameForm.setCommandListener(this);
        ticker = null;
        tickTask = null;
        logoImage   = null;
        endImage    = null;
        menuItemImage = null;
        cursorImage = null;
        subMenuImage = null;
        titleImage3 = null;
        titleImage  = null;
        aboutImage  = null;
        helpImage   = null;
        optionImages = null;
        soundOn = 1;
        // The game starts on the logo screen.
        state = STATE_LOGO;
        previousState = STATE_LOGO;
        delay = 20;
        menuIndex = 0;
        scrollOffset = 0;
        saveChoice = 0;
        pendingValue = 0;
        loading = false;
        needRedraw = true;
        sending = false;
        needSave = false;
        moveLeft = false;
        moveRight = false;
        moveUp = false;
        moveDown = false;
        fire = false;
        game = null;
        player = null;
        board = null;
        enemies = null;
        items = null;
    }
    
    /**
     * Keeps the owner, loads every image, then builds the player, three items, eight enemies and
     * the board. The images share one try block, so an exception on any image skips the rest and
     * leaves them null. The game objects are built whether or not the images loaded.
     */
    public void load(Exodus game){
        this.game = game;
        try {
            this.logoImage  = Image.createImage("/logo.png");
            this.titleImage = Image.createImage("/title.png");
            this.menuItemImage      = Image.createImage("/menu&item.png");
            this.cursorImage= Image.createImage("/cursor.png");
            this.subMenuImage       = Image.createImage("/subMenu.png");
            this.titleImage3= Image.createImage("/title3.png");
            this.helpImage  = Image.createImage("/help.png");
            this.aboutImage = Image.createImage("/about.png");
            this.saveImage  = Image.createImage("/save.png");
            this.onOffImage = Image.createImage("/onoff.png");
            this.onOffMainImage     = Image.createImage("/onoffmain.png");
            Image optionSheet = Image.createImage("/option.png");
            this.optionImages = new Image[6];
            for (int i = 0; i < 6; i++) {
                // Row i of option.png starts at y = 14*i. For example, row 2 is cut from y 28 to
                // 42. Transform 0 is Sprite.TRANS_NONE.
                this.optionImages[i] = Image.createImage(optionSheet, 0, 14 * i, 75, 14, 0);
            }
        }
        catch (Exception e) {}
        this.player = new Player(1, 1, 4, 4, -27, 65, 23, 20);
        this.items = new Bullet[3];
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = new Bullet(0, 80, 5, 5, 171, 65, 10, 10);
        }
        this.enemies = new Enemy[8];
        for (int i = 0; i < this.enemies.length; i++) {
            // Each enemy gets a distinct first argument 15+i, and a sixth argument that steps by
            // 30: 3, 33, 63 and so on.
            this.enemies[i] = new Enemy(15 + i, 1, 4, 4, 121, i * 30 + 3, 22, 16);
        }
        // The board receives the same array references, so enemy and item changes made here are
        // seen by it.
        this.board = new StageManager(1, "", this.enemies, this.items);
    }
    
    /**
     * Menu music off, game music on, and the background screen that comes before play.
     */
    public void startGame(){
        // menuMusic is non-null here because every key that leaves the logo for the menu creates
        // it when it is missing.
        this.menuMusic.stop();
        this.menuMusic = null;
        // Asks for a collection after dropping the menu player and before loading the game music
        // and the background image.
        System.gc();
        // A game player that still exists, for example after a pause-menu reset through the soft
        // key, is reused.
        if (this.gameMusic == null) {
            this.gameMusic = new MidiPlayer("/bg0.mid");
        }
        if (this.soundOn == 1) {
            this.gameMusic.play();
        }
        // If bg.png fails to load, bgImage keeps its previous value.
        try { this.bgImage = Image.createImage("/bg.png"); } catch (Exception e) {}
        this.setState(STATE_BACKGROUND);
    }

    public void resumeGame(){
        // Goes back to the logo with all game objects reset, through resetState.
        this.resetState();
    }

    /**
     * The exception is swallowed. Before startTimers the fields are null, so the first call throws
     * and neither cancel takes effect.
     */
    public void stopTimers(){
        try {
            this.tickTask.cancel();
            this.ticker.cancel();
        }
        catch (Exception e) {
            // timers may not have been started
        }
    }

    /**
     * Returns true only when the message was sent and the connection then closed. If open fails,
     * connection stays null and the result is false. If sending fails after open, sent is false
     * and the close still runs. If close throws, the result is false even after a successful send.
     */
    public boolean sendSms(String number, String text){
        boolean sent = true;
        MessageConnection connection = null;
        try {
            String address = new StringBuffer().append("sms://").append(number).toString();
            connection = (MessageConnection)Connector.open(address);
            // "text" is the value of MessageConnection.TEXT_MESSAGE.
            TextMessage message = (TextMessage)connection.newMessage("text");
            message.setAddress(address);
            message.setPayloadText(text);
            connection.send(message);
        }
        catch (Throwable e) {
            sent = false;
        }
        if (connection == null) return false;
        try {
            connection.close();
            return sent;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Creates a new Timer and task on each call. stopTimers cancels the pair held in the fields.
     */
    public void startTimers(){
        this.ticker = new Timer();
        this.tickTask = new TimerTask() {
            public void run() {
                // Cleared before repaint, so a screen chosen by setState is drawn on this tick.
                needRedraw = false;
                // Only play advances the game. Other screens just repaint, which keeps menu
                // animations such as the row slide moving.
                if (state == STATE_PLAY) {
                    updateFrame();
                }
                repaint();
            }
        };
        // First run after TICK_MS, then every TICK_MS, which is about 14 frames per second.
        // At a fixed rate, late runs are caught up.
        this.ticker.scheduleAtFixedRate(this.tickTask, TICK_MS, TICK_MS);
    }

    /**
     * Returns everything to the logo screen. The board, player, enemies and items are reset in
     * place rather than rebuilt. The final setPauseMenu(false) finds state already set to the
     * logo, so it only calls setDelay(0), and delay ends at 0, not 50.
     */
    public void resetState(){
        this.state = STATE_LOGO;
        this.previousState = STATE_LOGO;
        this.delay = 50;
        this.needRedraw = true;
        this.loading = false;
        this.sending = false;
        this.saveChoice = 0;
        this.scrollOffset = 0;
        this.menuIndex = 0;
        this.moveLeft = false;
        this.moveRight = false;
        this.moveUp = false;
        this.moveDown = false;
        this.fire = false;
        this.board.reset();
        this.player.reset();
        for (int i = 0; i < this.enemies.length; i++) {
            this.enemies[i].reset();
        }
        for (int i = 0; i < this.items.length; i++) {
            this.items[i].reset();
        }
        this.setPauseMenu(false);
    }
    
    public boolean isPauseMenu(){
        if (this.state != STATE_PAUSE) return false;
        return true;
    }
    
    /**
     * Pausing from any other state records that state, switches to 5, selects the first entry and
     * sets delay to -1. Pausing while already paused has no effect. Passing false goes back to the
     * recorded state when paused, and sets delay to 0.
     */
    public void setPauseMenu(boolean paused){
        if (paused && !this.isPauseMenu()) {
            this.delay = -1;
            this.previousState = this.state;
            this.state = STATE_PAUSE;
            this.menuIndex = 0;
            return;
        }
        if (paused) return;
        if (this.isPauseMenu()) this.state = this.previousState;
        this.setDelay(0);
    }
    
    /**
     * Stores the absolute value: setDelay(-3) leaves delay at 3.
     */
    public void setDelay(int value){
        this.delay = Math.abs(value);
    }
    
    /**
     * Also sets needRedraw, so paint skips the new screen until the next tick clears it.
     */
    public void setState(int newState){
        this.previousState = this.state;
        this.state = newState;
        this.needRedraw = true;
    }
    
    public int getPreviousState(){
        return this.previousState;
    }
    
    /**
     * Runs once per tick during play. It applies the held flags to the player, resolves
     * collisions, updates the player, retargets every enemy at the player's centre and advances
     * the board. It then checks for game over, which comes first, or for the last stage being
     * cleared.
     */
    public void updateFrame(){
        if (this.moveLeft) {
            this.player.moveLeft();
        }
        if (this.moveRight) {
            this.player.moveRight();
        }
        if (this.moveUp) {
            this.player.moveUp();
        }
        if (this.moveDown) {
            this.player.moveDown();
        }
        if (this.fire) {
            this.player.fire();
        }
        // Collisions are resolved before player.update, so hits are checked against positions from
        // before this frame's update.
        this.resolveCollisions();
        this.player.update();
        // Integer centre: x 10 and width 23 give 10 + 11 = 21.
        int centerX = this.player.getX() + this.player.getWidth() / 2;
        int centerY = this.player.getY() + this.player.getHeight() / 2;
        for (int i = 0; i < this.enemies.length; i++) {
            this.enemies[i].setTarget(centerX, centerY);
        }
        this.board.update(centerX, centerY);
        // delay counts the frames since the board finished: the save prompt waits for it.
        if (this.board.isFinished()) this.delay++;
        // Game over is checked first, so losing on the frame the board finishes leads to the end
        // screen, not the score table.
        if (this.player.isGameOver()) {
            try { this.endImage = Image.createImage("/end.png"); } catch (Exception e) {}
            this.setState(STATE_END);
        } else if (this.board.isFinished() && this.delay > 5 && this.board.getStage() > 2) {
            // The last stage is cleared: the score table, with the name form over it.
            this.gameMusic.stop();
            this.gameMusic = null;
            this.loadScores();
            this.setState(STATE_SCORES);
            // The form covers the canvas until commandAction handles OK or Cancel.
            Display.getDisplay(this.game).setCurrent(this.nameForm);
        }
    }

    /**
     * Runs three passes in this order: player bullets against live enemies, then pickups against
     * the player, then enemy bodies and bullets against the player. The last pass is skipped while
     * the player is already hit. `hit` is reused as a bullet index and, in the pickup pass, as a
     * weapon level.
     */
    public void resolveCollisions(){
        int hit = NONE;
        // player bullets against enemies
        for (int i = 0; i < this.enemies.length; i++) {
            // Enemies that are destroyed or done are neither hit nor scored.
            if (this.enemies[i].isDestroyed() || this.enemies[i].isDone()) continue;
            if ((hit = this.player.checkHit(this.enemies[i].getBounds())) != NONE) {
                // A bullet whose type is not 6 is removed on hit. A type 6 bullet stays unless the
                // enemy's shot count is above 8; then it is removed and the enemy takes 8 extra
                // damage.
                if (this.player.getBulletType(hit) != 6) {
                    this.player.removeBullet(hit);
                } else if (this.enemies[i].getShots() > 8) {
                    this.player.removeBullet(hit);
                    this.enemies[i].takeDamage(8);
                }
                // takeDamage's result at 0 or below counts as a kill. The enemy's score is added
                // and it is marked destroyed, so the first check above skips it afterwards.
                if (this.enemies[i].takeDamage(this.player.getDamage(hit)) <= 0) {
                    this.player.addScore(this.enemies[i].getScore());
                    this.enemies[i].setDestroyed(true);
                }
            }
        }
        // items picked up by the player
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i].isDone()) continue;
            if (this.items[i].getBounds().intersects(this.player.getBounds())) {
                // Type 0 marks the player hit and is not used up. Types 8, 9 and 7 add ammo, one
                // coin and 3 shield and are used up. Any other type is treated as a weapon.
                if (this.items[i].getType() == 0) {
                    if (!this.player.isHit()) {
                        this.player.setHit(true);
                    }
                } else if (this.items[i].getType() == 8) {
                    // Ammo becomes ammoBase + 2 rather than growing with each pickup.
                    this.player.setAmmo(this.player.ammoBase + 2);
                    this.items[i].setUsed(true);
                } else if (this.items[i].getType() == 9) {
                    this.player.setCoins(this.player.getCoins() + 1);
                    this.items[i].setUsed(true);
                } else if (this.items[i].getType() == 7) {
                    this.player.setShield(this.player.getShield() + 3);
                    this.items[i].setUsed(true);
                } else {
                    // Taking the weapon already held raises its level by one, and any other weapon
                    // starts at level 0. Example: weapon 4 at level 1 picks up type 4 and gets
                    // level 2; picking up type 5 instead gives weapon 5 at level 0.
                    hit = this.player.getWeaponLevel();
                    hit = this.player.getWeapon() == this.items[i].getType() ? hit + 1 : 0;
                    this.player.setWeapon(this.items[i].getType(), hit);
                    this.items[i].setUsed(true);
                }
            } else if (this.items[i].getType() == 0 && (hit = this.player.checkHit(this.items[i].getBounds())) != NONE) {
                this.player.removeBullet(hit);
            }
        }
        // While the player is already hit, enemies and enemy bullets are ignored for this frame.
        if (this.player.isHit()) return;
        // enemies and enemy bullets against the player
        for (int i = 0; i < this.enemies.length; i++) {
            // Contact with a shield deals the whole shield value to the enemy, may destroy it, and
            // then empties the shield. Without a shield the player is marked hit.
            if (!this.enemies[i].isDestroyed() && this.enemies[i].getBounds().intersects(this.player.getBounds())) {
                if (this.player.getShield() > 0) {
                    if (this.enemies[i].takeDamage(this.player.getShield()) <= 0) {
                        this.player.addScore(this.enemies[i].getScore());
                        this.enemies[i].setDestroyed(true);
                    }
                    this.player.setShield(0);
                } else {
                    this.player.setHit(true);
                }
                // The pass stops as soon as the game is over.
                if (this.player.isGameOver()) {
                    return;
                }
            }
            // Enemy bullets reduce the shield first, and it can go negative: shield 2 and damage 5
            // leave -3, which counts as no shield next time. Without a shield, health at 0 or
            // below marks the player hit. The bullet is removed either way.
            if ((hit = this.enemies[i].checkHit(this.player.getBounds())) != NONE) {
                if (this.player.getShield() > 0) {
                    this.player.setShield(this.player.getShield() - this.enemies[i].getDamage(hit));
                } else if (this.player.takeDamage(this.enemies[i].getDamage(hit)) <= 0) {
                    this.player.setHit(true);
                }
                this.enemies[i].removeBullet(hit);
                if (this.player.isGameOver()) {
                    return;
                }
            }
        }
    }
    
    /**
     * Coming back to the screen during play opens the pause menu. Only menu music is resumed here,
     * and only if it exists and sound is on.
     */
    protected void showNotify(){
        if (this.state == STATE_PLAY) {
            this.setPauseMenu(true);
        }
        if (this.menuMusic != null && this.soundOn == 1) {
            this.menuMusic.play();
        }
    }
    
    protected void hideNotify(){
        if (this.menuMusic != null && this.soundOn == 1) {
            this.menuMusic.pause();
        }
    }
    
    /**
     * nextInt() % bound lies between -(bound-1) and bound-1, and negating a negative result gives
     * 0 to bound-1. Example: -130 % 122 is -8, which gives 8. A bound of 0 throws
     * ArithmeticException.
     */
    public static int randomInt(int bound){
        int value = random.nextInt() % bound;
        if (value >= 0) return value;
        return -value;
    }
    
    /**
     * OK records the name and score and hands control back through game.load(this). With a
     * negative score, OK does nothing and the form stays up. Cancel hands control back without
     * recording.
     */
    public void commandAction(Command command, Displayable displayable){
        if (command == this.okCommand) {
            if (this.player.getScore() >= 0) {
                this.addScore(this.nameField.getString(), this.player.getScore());
                this.game.load(this);
                if (this.sending) {
                    this.sending = false;
                }
            }
        } else if (command == this.cancelCommand) {
            this.game.load(this);
            if (this.sending) {
                this.sending = false;
            }
        }
    }
    
    /**
     * Tracks * and # first, because the upgrade prompt reads them. Any key then closes help or
     * about. The remaining keys are handled by the switch, mostly according to `state`.
     */
    protected void keyPressed(int keyCode){
        if (keyCode == KEY_STAR) {
            this.starHeld = true;
        }
        if (keyCode == KEY_POUND) {
            this.hashHeld = true;
        }
        // On the weapon-upgrade prompt, * sends the billing SMS for the current weapon and gives
        // the next weapon only if it was sent; # sends nothing. Either closes the prompt.
        if (this.screenMode == 3 && (this.starHeld || this.hashHeld)) {
            if (this.starHeld && this.sendSms(this.serviceNumber, this.player.getWeapon() == 3 ? this.codeSetSmall
                    : this.player.getWeapon() == 4 ? this.codeSetMedium : this.codeSetLarge)) {
                // Example: weapon 4 sends codeSetMedium and, once the send succeeds, becomes
                // weapon 5 at level 0.
                this.player.setWeapon(this.player.getWeapon() + 1, 0);
            }
            this.screenMode = 0;
            return;
        }
        // Any key here returns to the menu, including * and #, before the switch sees it.
        if (this.state == STATE_HELP || this.state == STATE_ABOUT) {
            this.setState(STATE_MAIN_MENU);
            return;
        }

        // Keys not listed below are ignored. The byte constants widen to the int key code for the
        // comparison.
        switch (keyCode) {
            default: {
                return;
            }
            // On the main menu this respawns every enemy with 13+i, x 121 and a random value from
            // 20 to 141, then sets stage 1. In every state it then sets the left and up flags,
            // which only matter during play.
            case KEY_1: {
                if (this.state == STATE_MAIN_MENU) {
                    for (int i = 0; i < this.enemies.length; i++) {
                        this.enemies[i].spawn(13 + i, 121, GameCanvas.randomInt(122) + 20);
                    }
                    this.board.setStage(1);
                }
                this.setMoveFlags(true, false, true, false, false);
                return;
            }
            case KEY_UP: 
            case KEY_2: {
                if (this.state == STATE_MAIN_MENU) {
                    // Wraps from the top row (0) to the last (5).
                    --this.menuIndex;
                    if (this.menuIndex < 0) {
                        this.menuIndex = 5;
                    }
                    this.delay = 120;
                    return;
                }
                // Leaving the logo creates menu music once and plays it only when it was just
                // created and sound is on.
                if (this.state == STATE_LOGO) {
                    if (this.menuMusic == null) {
                        this.menuMusic = new MidiPlayer("/mainMenu.mid");
                        if (this.soundOn == 1) {
                            this.menuMusic.play();
                        }
                    }
                    this.setState(STATE_MAIN_MENU);
                    return;
                }
                if (this.state == STATE_PLAY) {
                    // During play this moves up. Once the level-end prompt shows, it selects
                    // choice 0 instead.
                    if (!this.board.isFinished() || this.delay <= 5) {                       
                        this.setMoveFlags(true, false, false, false, false);                        
                        return;
                    }
                    this.saveChoice = 0;
                    return;
                }
                // The condition short-circuits, so menuIndex is decremented only on an unfinished
                // board in the pause menu. At 0 it goes to -1 and wraps to 2.
                if (this.state != STATE_PAUSE || this.board.isFinished() || --this.menuIndex >= 0) {
                    return;
                }
                this.menuIndex = 2;
                return;
            }
            case KEY_DOWN: 
            case KEY_8: {
                if (this.state == STATE_MAIN_MENU) {
                    ++this.menuIndex;
                    // Wraps from the last row (5) back to 0.
                    if (this.menuIndex > 5) {
                        this.menuIndex = 0;
                    }
                    this.delay = 120;
                    return;
                }
                if (this.state == STATE_LOGO) {
                    if (this.menuMusic == null) {
                        this.menuMusic = new MidiPlayer("/mainMenu.mid");
                    }
                    // Unlike the up key, this plays menu music whenever sound is on, even if the
                    // player already existed.
                    if (this.soundOn == 1) {
                        this.menuMusic.play();
                    }
                    this.setState(STATE_MAIN_MENU);
                    return;
                }
                if (this.state == STATE_PLAY) {
                    if (!this.board.isFinished() || this.delay <= 5) {
                        this.setMoveFlags(false, true, false, false, false);
                        return;
                    }
                    this.saveChoice = 1;
                    return;
                }
                // In the pause menu, moving down past row 2 wraps back to 0.
                if (this.state != STATE_PAUSE || this.board.isFinished() || ++this.menuIndex <= 2) {
                    return;
                }
                this.menuIndex = 0;
                return;
            }
            // Same as key 1, but with 16+i and stage 3. It then sets the left and down flags.
            case KEY_3: {
                if (this.state == STATE_MAIN_MENU) {
                    for (int i = 0; i < this.enemies.length; i++) {
                        this.enemies[i].spawn(16 + i, 121, GameCanvas.randomInt(122) + 20);
                    }
                    this.board.setStage(3);
                }
                this.setMoveFlags(true, false, false, true, false);
                return;
            }
            // Used only in play: it moves left, or selects choice 0 on the level-end prompt.
            case KEY_LEFT: 
            case KEY_4: {
                if (this.state != STATE_PLAY) {
                    return;
                }
                if (!this.board.isFinished() || this.delay <= 5) {
                    this.setMoveFlags(false, false, true, false, false);
                    return;
                }
                this.saveChoice = 0;
                return;
            }
            case KEY_FIRE:
            case KEY_SOFT_A:
            case KEY_5: {
                if (this.state == STATE_LOGO) {
                    if (this.menuMusic == null) {
                        this.menuMusic = new MidiPlayer("/mainMenu.mid");
                    }
                    if (this.soundOn == 1) {
                        this.menuMusic.play();
                    }
                    this.setState(STATE_MAIN_MENU);
                    return;
                }
                if (this.state == STATE_MAIN_MENU) {
                    // Menu rows: 0 new game, 1 load, 2 help, 3 about, 4 sound, 5 exit.
                    switch (this.menuIndex) {
                        case 0: {
                            this.startGame();
                            return;
                        }
                        case 1: {                   
                            // A saved game goes on as a new one does; without one, state 6
                            // shows the no-data text.
                            this.setState(STATE_LOADING);
                            this.loading = true;
                            if (this.loadGame()) this.startGame();
                            this.loading = false;
                            return;
                        }case 2: {
                            this.setState(STATE_HELP);
                            return;
                        }
                        case 3: {
                            this.setState(STATE_ABOUT);
                            return;
                        }
                        case 4: {
                            // Toggles menu music and the shared soundOn flag, which game music
                            // also obeys later.
                            if (this.soundOn == 0) {
                                this.menuMusic.play();
                                this.soundOn = 1;
                            } else {
                                this.menuMusic.pause();
                                this.soundOn = 0;
                            }
                            return;
                        }
                        case 5: {
                            this.game.exit();
                            return;
                        }
                    }
                    return;
                }
                if (this.state == STATE_BACKGROUND) {
                    // The background image is released before the stage images load.
                    this.bgImage = null;
                    System.gc();
                    // Play begins with the board's stage and that stage's images.
                    this.board.loadStage(this.board.getStage());
                    this.setState(STATE_PLAY);
                    return;
                }
                if (this.state == STATE_PLAY) {
                    if (!this.board.isFinished() || this.delay <= 5) {
                        this.setPauseMenu(true);
                        return;
                    }
                    // On the level-end prompt, Fire stores the selected choice (0 or 1) in
                    // scrollOffset. Both go on to the next stage, and choice 0 saves it first.
                    this.scrollOffset = this.saveChoice;
                    // The stage is advanced before saveGame, so the save holds the next stage:
                    // finishing stage 1 saves stage 2. setDelay(0) restarts the frame count that
                    // the next prompt waits for.
                    this.board.loadStage(this.board.getStage() + 1);
                    if (this.scrollOffset == 0) this.saveGame();
                    this.setDelay(0);
                    return;
                }
                // Pause rows: 0 resumes, 1 toggles game music, and any other row stops the music
                // and returns to the logo.
                if (this.state == STATE_PAUSE) {
                    if (this.menuIndex == 0) {
                        this.setPauseMenu(false);
                        return;
                    }
                    if (this.menuIndex == 1) {
                        if (this.soundOn == 0) {
                            this.gameMusic.play();
                            this.soundOn = 1;
                        } else {
                            this.gameMusic.pause();
                            this.soundOn = 0;
                        }
                        return;
                    }
                    this.gameMusic.stop();
                    this.gameMusic = null;
                    this.resetState();
                    return;
                }
                // From the end screen, Fire stops the game music and returns to the logo.
                if (this.state == STATE_END) {
                    this.gameMusic.stop();
                    this.gameMusic = null;
                    this.resetState();
                    return;
                }
                // Only the score screen goes on past this point; other states leave the switch.
                if (this.state != STATE_SCORES) break;
                // resetState runs right after, so the screen ends on the logo, not the menu.
                this.setState(STATE_MAIN_MENU);
                this.resetState();
                return;
            }
            case KEY_SOFT_B: {
                if (this.state == STATE_MAIN_MENU) {
                    this.game.exit();
                    return;
                }
                if (this.state == STATE_PLAY) {
                    // Soft key B pauses only before the board finishes, so it does nothing while
                    // the level-end prompt is up.
                    if (!this.board.isFinished()) {
                        this.setPauseMenu(true);
                    }
                    return;
                }
                // With soft key B the pause rows act differently from Fire: row 1 resets without
                // stopping game music, and any later row exits.
                if (this.state == STATE_PAUSE) {
                    if (this.menuIndex == 0) {
                        this.setPauseMenu(false);
                        return;
                    }
                    if (this.menuIndex == 1) {
                        this.resetState();
                        return;
                    }
                    this.game.exit();
                    return;
                }
                if (this.state == STATE_END) {
                    this.gameMusic.stop();
                    this.gameMusic = null;
                    this.resetState();
                    return;
                }
                // Every other state, such as logo, background or loading, returns to the logo.
                if (this.state != STATE_SCORES) {
                    this.resetState();
                    return;
                }
                this.setState(STATE_MAIN_MENU);
                this.resetState();
                return;
            }
            // Key 9 sets the right and down flags; key 7 below sets right and up.
            case KEY_9: {
                this.setMoveFlags(false, true, false, true, false);
                return;
            }
            case KEY_7: {
                this.setMoveFlags(false, true, true, false, false);
                return;
            }
            case KEY_0: {
                tapCount ++;
                // The prompt needs a weapon from 3 to 5 and an odd press count, which matches the
                // three billing codes above.
                if (player.getWeapon() > 2 && tapCount % 2 == 1 && player.getWeapon() < 6) {
                    // 切换到武器升级短信提示界面
                    this.screenMode = 3;
                    tapCount = 0;
                }
                // Prints the current weapon to standard output after a fixed prefix.
                System.out.println(new StringBuffer().append("743973954395473937933475934753498=").append(this.player.getWeapon()).toString());
                return;
            }
            case KEY_RIGHT: 
            case KEY_6: {
                if (this.state != STATE_PLAY) {
                    return;
                }
                if (!this.board.isFinished() || this.delay <= 5) {
                    this.setMoveFlags(false, false, false, true, false);
                    return;
                }
                this.saveChoice = 1;
                return;
            }
        }
    }
    
    /**
     * Any release during play clears all five flags, even if another direction key is still held.
     */
    protected void keyReleased(int keyCode){
        if (keyCode == KEY_STAR) {
            this.starHeld = false;
        }
        if (keyCode == KEY_POUND) {
            this.hashHeld = false;
        }
        if (this.state != STATE_PLAY) return;
        this.setMoveFlags(false, false, false, false, false);
    }
    
    /**
     * Repeats and pointer events do nothing.
     */
    protected void keyRepeated(int n){
    }
    
    protected void pointerDragged(int n ,int n2){
    }
    
    protected void pointerPressed(int n ,int n2){
    }
    
    protected void pointerReleased(int n ,int n2){
    }
    
    /**
     * Replaces all five flags at once, so pressing a new direction cancels the one before.
     */
    public void setMoveFlags(boolean left,boolean right,boolean up,boolean down,boolean shoot){
        this.moveLeft = left;
        this.moveRight = right;
        this.moveUp = up;
        this.moveDown = down;
        this.fire = shoot;
    }
    
    /**
     * A screenMode of 3, 4 or 1 draws black text on white whatever the state. Mode 0 draws the
     * state's screen. Any other value draws nothing.
     */
    public void paint(Graphics graphics) {
        switch (this.screenMode) {
            // 武器升级短信提示界面
            case 3: {
                // Four lines of prompt text at y 50, 70, 90 and 110, anchor 0 (top-left).
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                graphics.setColor(0);
                graphics.drawString("\u66f4\u65b0\u4f60\u7684\u6b66\u5668\u548c\u62a4\u7532\u53bb", 0, 50, 0);
                graphics.drawString("\u6218\u80dc\u90aa\u6076\u7684\u5165\u4fb5\u8005\u5427\uff01", 0, 70, 0);
                graphics.drawString("\u8d44\u8d39\uff1a1\u5143\uff0c?\u786e\u8ba4\uff1f", 0, 90, 0);
                graphics.drawString("*\u952e\u786e\u8ba4\uff0c#\u952e\u53d6\u6d88", 0, 110, 0);
                return;
            }
            // 积分上传界面
            case 4: {
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                graphics.setColor(0);
                graphics.drawString("\u79ef\u5206\u4e0a\u4f20\u8bf7\u53d1\u77ed\u4fe1", 0, 60, 0);
                graphics.drawString("\u8d44\u8d39\uff1a1\u5143\uff0c?\u786e\u8ba4\uff1f", 0, 80, 0);
                graphics.drawString("*\u952e\u786e\u8ba4\uff0c#\u952e\u53d6\u6d88", 0, 100, 0);
                return;
            }
            // 购买生命提示界面
            case 1: {
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                graphics.setColor(0);
                graphics.drawString("\u8d2d\u4e70\u751f\u547d\u8bf7\u53d1\u77ed\u4fe1", 0, 60, 0);
                graphics.drawString("\u8d44\u8d39\uff1a1\u5143\uff0c?\u786e\u8ba4\uff1f", 0, 80, 0);
                graphics.drawString("*\u952e\u786e\u8ba4\uff0c#\u952e\u53d6\u6d88", 0, 100, 0);
                return;
            }
            // 正常游戏画面
            case 0: {
                // x, y and i are scratch values shared by the state cases below.
                int x = 0;
                int y = 0;
                int i = 0;
                switch (this.state) {
                    case STATE_MAIN_MENU: {
                        if (this.needRedraw) {
                            return;
                        }
                        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        graphics.setColor(0xA6CAF0);
                        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        graphics.drawImage(this.titleImage, 0, 0, 0);
                        graphics.drawImage(this.titleImage3, 9, 5, 0);
                        i = 0;
                        while (i < 6) {
                            // The chosen row slides out to 25 and the others back to 0, 5 px a
                            // frame.
                            this.slideOffsets[i] = i == this.menuIndex ? Math.min(this.slideOffsets[i] + 5, 25) : Math.max(this.slideOffsets[i] - 5, 0);
                            // Unselected rows sit 25 px off the left edge and the selected row
                            // reaches x 0. Row i is drawn at y 38 + 14*i, so row 5 is at 108.
                            graphics.drawImage(this.optionImages[i], -25 + this.slideOffsets[i], 38 + 14 * i, 0);
                            ++i;
                        }
                        // An 11x11 window follows row 4 (sound) as it slides. The switch image is
                        // shifted left 11 px when soundOn is 0, so each setting shows a different
                        // half.
                        graphics.setClip(32 + this.slideOffsets[4], 95, 11, 11);
                        graphics.drawImage(this.onOffMainImage, 32 + this.slideOffsets[4] - 11 + 11 * this.soundOn, 95, 0);
                        return;
                    }
                    case STATE_BACKGROUND: {
                        if (this.needRedraw) {
                            return;
                        }
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        graphics.drawImage(this.bgImage, 0, 0, 0);
                        return;
                    }
                    case STATE_PLAY: {
                    	// 游戏进行界面
                        if (this.needRedraw) {
                            return;
                        }
                        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        // Draw order is board, player, live items, enemies, then the status bar on
                        // top.
                        this.board.render(graphics);
                        this.player.render(graphics);
                        for (i = 0; i < this.items.length; i++) {
                            if (this.items[i].isDone()) {
                                continue;
                            }
                            x = this.items[i].getX();
                            y = this.items[i].getY();
                            this.drawSprite(graphics, this.items[i].getType(), x, y, this.items[i].getWidth(), this.items[i].getHeight());
                        }
                        for (i = 0; i < this.enemies.length; i++) {
                            this.enemies[i].draw(graphics);
                        }
                        // 状态栏: 红色能量条
                        i = SCREEN_HEIGHT - 22;
                        // The status bar is the bottom 22 px, from y 106. Its image is drawn at y
                        // 96 with anchor 20 (TOP|LEFT).
                        graphics.setClip(0, i, SCREEN_WIDTH, 22);
                        graphics.drawImage(this.menuItemImage, 0, i - 10, 20);
                        x = 26;
                        y = i + 5;
                        int barScale = 4;
                        graphics.setColor(0xFF0000);
                        // 4 px per energy unit: energy 10 makes a 40 px bar at x 26, y 111. The
                        // shield bar below uses 2 px per unit.
                        graphics.fillRect(x, y, this.player.getEnergy() * barScale, 4);
                        if (this.player.getShield() > 0) {
                            barScale = 2;
                            // 蓝色盾值
                            graphics.setColor(0x0000FF);
                            graphics.fillRect(x, y + 6, this.player.getShield() * barScale, 4);
                        }
                        // 积分和金币
                        graphics.setColor(128);
                        graphics.drawString(String.valueOf(this.player.getScore()), 99, 105, 20);
                        graphics.drawString(String.valueOf(this.player.getCoins()), 91, 113, 20);
                        // drawSprite draws nothing for values other than 0 and 4 to 9, so weapons
                        // 1 and 2 show no icon.
                        if (this.player.getWeapon() != 3) {
                            this.drawSprite(graphics, this.player.getWeapon(), 49, 112, 12, 14);
                        }
                        // The status bar and drawSprite narrow the clip, so it is widened again here.
                        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        // The prompt shows only after the board finishes, after more than 5
                        // frames, and for stages 1 and 2. The cursor sits 20 px into the box plus
                        // 40 px per choice.
                        if (this.board.isFinished() && this.delay > 5 && this.board.getStage() + 1 <= 3) {
                            graphics.drawImage(this.saveImage, (SCREEN_WIDTH - this.saveImage.getWidth()) / 2, (SCREEN_HEIGHT - this.saveImage.getHeight()) / 2, 0);
                            graphics.drawImage(this.cursorImage, (SCREEN_WIDTH - this.saveImage.getWidth()) / 2 + 20 + 40 * this.saveChoice, (SCREEN_HEIGHT - this.saveImage.getHeight()) / 2 + 39, 20);
                        }
                        return;
                    }
                    case STATE_END: {
                        if (this.needRedraw) {
                            return;
                        }
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        graphics.setColor(0xFFFFFF);
                        // With no coins the end image is centred; otherwise it is drawn from the
                        // top-left corner.
                        if (this.player.getCoins() <= 0) {
                            graphics.drawImage(this.endImage, (SCREEN_WIDTH - this.endImage.getWidth()) / 2, (SCREEN_HEIGHT - this.endImage.getHeight()) / 2, 20);
                            return;
                        }
                        graphics.drawImage(this.endImage, 0, 0, 20);
                        return;
                    }
                    case STATE_PAUSE: {
                        if (this.needRedraw) {
                            return;
                        }
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        // The pause screen draws the options with the cursor on menuIndex, top at
                        // 40.
                        this.drawOptionRow(graphics, this.menuIndex, 40, 80);
                        return;
                    }
                    case STATE_LOADING: {
                        if (this.needRedraw) {
                            return;
                        }
                        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        // The text is centred in a box at y 109 and depends on whether loadGame is
                        // still running.
                        if (this.loading) {
                            this.drawCenteredText(graphics, "\u52a0\u8f7d\u4e2d..", 109);
                            return;
                        }
                        this.drawCenteredText(graphics, "\u6ca1\u6709\u6570\u636e", 109);
                        return;
                    }
                    case STATE_HELP: {
                        if (this.needRedraw) {
                            return;
                        }
                        this.scrollOffset = 10;
                        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawImage(this.helpImage, 0, 0, 0);
                        return;
                    }
                    case STATE_SCORES: {
                        if (this.needRedraw) {
                            return;
                        }
                        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        // The header comes from two windows into subMenuImage. Rows start at y 36
                        // and step 13 px, so row i sits at 36 + 13*i; the last row is at 127.
                        x = 23;
                        y = 7;
                        graphics.setClip(x, y, 82, 29);
                        graphics.drawImage(this.subMenuImage, x, y, 20);
                        graphics.setClip(x + 10, y + 9, 56, 7);
                        // The image is shifted -46, -65 so that another region of the sheet shows
                        // inside the 56x7 window.
                        graphics.drawImage(this.subMenuImage, x - 46, y - 65, 20);
                        y += 29;
                        graphics.setColor(0xFF00);
                        i = 0;
                        while (i < MAX_SLOTS) {
                            graphics.setClip(x, y, 112, 18);
                            graphics.drawImage(this.subMenuImage, x, y - 29, 20);
                            // Each row shows its rank, two spaces and the name at x+18, and the
                            // score at x+55.
                            graphics.drawString(new StringBuffer().append(i + 1).append(".  ").append(this.playerNames[i]).toString(), x + 18, y + 4, 20);
                            graphics.drawString(String.valueOf(this.scores[i]), x + 55, y + 4, 20);
                            y += 13;
                            ++i;
                        }
                        graphics.setClip(x, y, 112, 8);
                        graphics.drawImage(this.subMenuImage, x, y - 44, 20);
                        return;
                    }
                    case STATE_ABOUT: {
                        if (this.needRedraw) {
                            return;
                        }
                        this.scrollOffset = 10;
                        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawImage(this.aboutImage, 0, 0, 0);
                        return;
                    }
                }
                // No case handles the logo state, so it reaches here: the logo centred on a light
                // blue fill.
                if (this.needRedraw) {
                    return;
                }
                graphics.setColor(0xA6CAF0);
                graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                graphics.drawImage(this.logoImage, (SCREEN_WIDTH - this.logoImage.getWidth()) / 2, (SCREEN_HEIGHT - this.logoImage.getHeight()) / 2, 20);
                return;
            }
        }
    }
    
    /**
     * Clips to the sprite's box less 3 px of height, then shifts a sheet so the wanted frame falls
     * inside it. Types 1 to 3 and others not listed only set the clip. The clip is left narrowed,
     * and callers widen it again.
     */
    public void drawSprite(Graphics graphics,int type,int x,int y,int width,int height){
        graphics.setClip(x, y, width, height - 3);
        
        switch (type){
            case 0: 
                graphics.drawImage(StageManager.bgStage, x - 62, y - 22, 20);
                return;
            case 4: 
                // Columns of menuItemImage by type: 4 at x 0, 5 at 11, 6 at 20, 7 at 32, 8 at 41,
                // 9 at 55.
                graphics.drawImage(this.menuItemImage, x, y, 20);
                return;
            case 5: 
                graphics.drawImage(this.menuItemImage, x - 11, y, 20);
                return;
            case 6: 
                graphics.drawImage(this.menuItemImage, x - 20, y, 20);
                return;
            case 7: 
                graphics.drawImage(this.menuItemImage, x - 32, y, 20);
                return;
            case 8: 
                graphics.drawImage(this.menuItemImage, x - 41, y, 20);
                return;
            case 9: 
                graphics.drawImage(this.menuItemImage, x - 55, y, 20);
                return;
        }
    }
    
    /**
     * The box is 14 px wider than the text and centred. Text 40 px wide gives box x (128-40)/2 - 7
     * = 37 and width 54, with the text at 44.
     */
    public void drawCenteredText(Graphics graphics,String text,int y){
        int textWidth = Font.getDefaultFont().stringWidth(text);
        this.drawLabelBox(graphics, text, (SCREEN_WIDTH - textWidth) / 2 - 7, y, textWidth + 14, 255, 128, 0xFFFFFF);
    }
    
    /**
     * The box is always 25 px high with a 3 px border. The text is centred across the width and
     * placed 8 px from the top.
     */
    public void drawLabelBox(Graphics graphics,String text,int x,int y,int width,int borderColor,int fillColor,int textColor){
        int textWidth = Font.getDefaultFont().stringWidth(text);
        this.drawRoundBox(graphics, x, y, width, 25, 21, 20, 3, borderColor, fillColor);
        graphics.setColor(textColor);
        graphics.drawString(text, x + (width - textWidth) / 2, y + 8, 20);
    }
    
    /**
     * Fills the outer rounded rectangle, then the inner one inset by border on each side. Width 54
     * with border 3 gives an inner width of 48.
     */
    public void drawRoundBox(Graphics graphics,int x,int y,int width,int height,int outerArc,int innerArc,int border,int outerColor,int innerColor){
        graphics.setColor(outerColor);
        graphics.fillRoundRect(x, y, width, height, outerArc, outerArc);
        graphics.setColor(innerColor);
        graphics.fillRoundRect(x + border, y + border, width - border - border, height - border - border, innerArc, innerArc);
    }
    
    /**
     * Draws nothing.
     */
    public void drawTextStub(Graphics graphics,String text,int x,int y){
    }
    
    public void drawOptionRow(Graphics graphics,int selection,int top,int bottom){
        // The submenu image is centred horizontally and drawn 20 px above top. The cursor steps 21
        // px per row: with top 40, selection 2 puts it at y 99.
        int left = (SCREEN_WIDTH - this.subMenuImage.getWidth()) / 2;
        graphics.drawImage(this.subMenuImage, left, top - 20, 0);
        graphics.drawImage(this.cursorImage, left + 26, top + selection * 21 + 17, 20);
        graphics.setClip(left + 78, top + 38, 11, 11);
        graphics.drawImage(this.onOffImage, left + 78 - 11 + 11 * this.soundOn, top + 38, 0);
    }
    
    /**
     * Stores eight ints in this fixed order in record 1 of "ExodusGameData". loadGame reads them
     * back by the same indices, so the two must change together.
     */
    public void saveGame(){
        int[] data = new int[8];
        data[0] = this.board.getStage();
        data[1] = this.player.getCoins();
        data[2] = this.player.getEnergy();
        data[3] = this.player.getShield();
        data[4] = this.player.getAmmo();
        data[5] = this.player.getWeapon();
        data[6] = this.player.getWeaponLevel();
        data[7] = this.player.getScore();
        new GameStorage().writeInts("ExodusGameData", data, 1);
    }
    
    /**
     * Returns false when the save store reports no data. Otherwise it restores the stage and
     * player fields in saveGame's order. Enemies and items are not touched.
     */
    public boolean loadGame(){
        GameStorage storage = new GameStorage();
        if (storage.getSize("ExodusGameData") <= 0) {
            return false;
        }
        int[] data = storage.readInts("ExodusGameData", 8, 1);
        this.board.setStage(data[0]);
        this.player.setCoins(data[1]);
        this.player.setEnergy(data[2]);
        this.player.setShield(data[3]);
        this.player.setAmmo(data[4]);
        this.player.setWeapon(data[5], data[6]);
        this.player.setScore(data[7]);
        return true;
    }
    
    /**
     * Reads one name per record, 1 to 8. A slot whose read fails gets the name "GSI" plus its
     * index and a score of 1000 + 100*i; slot 3 gets GSI3 and 1300. If the score block then fails
     * to read, every name and score is set to those defaults, even names that were read.
     */
    public void loadScores(){
        GameStorage storage = new GameStorage();
        int i = 0;
        while (i < MAX_SLOTS) {
            try {
                this.playerNames[i] = storage.readString("Exodus_Name", i + 1).trim();
            }
            catch (Exception e) {
                this.playerNames[i] = new StringBuffer().append("GSI").append(i).toString();
                this.scores[i] = 1000 + i * 100;
            }
            ++i;
        }
        try {
            // Replaces the array with what readInts returns.
            this.scores = storage.readInts("Exodus_Score", this.scores.length, 1);
            return;
        }
        catch (Exception e) {
            i = 0;
            while (i < MAX_SLOTS) {
                this.playerNames[i] = new StringBuffer().append("GSI").append(i).toString();
                this.scores[i] = 1000 + i * 100;
                ++i;
            }
        }
    }
    
    /**
     * Reloads the table, then inserts at the first row with a strictly lower score. Rows from
     * there down shift one place and the last row drops, so equal scores land below existing ones.
     * Example: with 900 and 800 in rows 0 and 1, a score of 850 goes in row 1 and the old rows 1
     * to 6 move to 2 to 7. A score above none of the rows leaves the table as it was, but it is
     * still rewritten.
     */
    public void addScore(String name,int score){
        GameStorage storage = new GameStorage();
        this.loadScores();
        int inserted = 0;
        int i = 0;
        do {
            if (i >= MAX_SLOTS) break;
            if (score > this.scores[i]) {
                // 7 is the last row index, MAX_SLOTS - 1.
                int j = 7;
                do {
                    if (j <= i) {
                        this.playerNames[i] = name;
                        this.scores[i] = score;
                        inserted = 1;
                        break;
                    }
                    this.playerNames[j] = this.playerNames[j - 1];
                    this.scores[j] = this.scores[j - 1];
                    --j;
                } while (true);
            }
            if (inserted == 0) {
                ++i;
                continue;
            }
            break;
        } while (true);
        // Both records are deleted first so that they are rewritten from slot 1.
        storage.deleteRecord("Exodus_Name");
        storage.deleteRecord("Exodus_Score");
        i = 0;
        do {
            if (i >= MAX_SLOTS) {
                storage.writeInts("Exodus_Score", this.scores, 1);
                return;
            }
            // Names are written trimmed, one per record 1 to 8. The scores are written afterwards
            // as one block in record 1.
            storage.writeString("Exodus_Name", this.playerNames[i].trim(), i + 1);
            ++i;
        } while (true);
    }
    
    /**
     * The digit, star and pound values match the MIDP Canvas key codes. The negative values for
     * arrows, fire and soft keys are compared directly with the raw key code rather than through
     * getGameAction.
     */
    static final byte KEY_0 = 48;
    static final byte KEY_1 = 49;
    static final byte KEY_2 = 50;
    static final byte KEY_3 = 51;
    static final byte KEY_4 = 52;
    static final byte KEY_5 = 53;
    static final byte KEY_6 = 54;
    static final byte KEY_7 = 55;
    static final byte KEY_8 = 56;
    static final byte KEY_9 = 57;
    static final byte KEY_STAR = 42;    
    static final byte KEY_POUND = 35;    
    static final byte KEY_UP = -1;
    static final byte KEY_DOWN = -2;
    static final byte KEY_LEFT = -3;
    static final byte KEY_RIGHT = -4;
    static final byte KEY_FIRE = -5;
    
    
    static final byte KEY_SOFT_A = -6;
    static final byte KEY_SOFT_B = -7;
}
