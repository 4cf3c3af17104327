/*
 * Runs one battle from loading to cleanup. runBattle loads the enemy group, pairs it with the
 * party, builds the combined units list, loads sprites and places both sides; fightLoop then
 * alternates turns until Config.result is non-zero. State is shared through statics: instance
 * points to the current battle, battleFlags and turnLimit hold this battle's options, and result
 * carries the outcome that Group.playTurn sets via endTurn and checkResult. Result 1 is a win, 2 a
 * defeat and 3 an escape; endBattle shows the matching outcome and frees everything before
 * runBattle returns the code.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class Config {
	 public String caption;
	    public String message;
	    public Group playerSide;
	    public int titleX;
	    public static int turnLimit;
	    /**
	     * 0 while fighting; 1 win, 2 defeat, 3 escape.
	     */
	    public static int result;
	    public int titleY;
	    /**
	     * All battle units, player side first and then enemies; sortUnits reorders this array by
	     * depth.
	     */
	    public BattleUnit[] units;
	    public Group enemySide;
	    /**
	     * Bits read here: 0x2 makes player turns automatic, 0x4 lets a finished side's round
	     * continue, 0x10 and 0x20 preset the side timers, 0x40 forces updateCounts at the end, and
	     * 0x80 wins once the player's turn count reaches turnLimit.
	     */
	    public static int battleFlags;
	    private Graphics graphics;
	    /**
	     * Set by the constructor, so the most recently created Config receives Group's endTurn
	     * calls.
	     */
	    public static Config instance;
	    /**
	     * The battle now running, set by runBattle and cleared at the end of endBattle; Sprite
	     * fires no map events while it is set.
	     */
	    public static Config overlay;
	    public static final int[][] layoutFull;
	    public static final int[][] layoutSingle;
	    public static final int[][] layoutPair;
	    public static final int[][] layoutEnemy;

	    /**
	     * Also counts down the two Game.turnCounters. A positive counter drops by one, and one
	     * that reaches zero is set to -1 with its turnFlags entry raised, so the flag fires once.
	     * For example, 2 becomes 1, and on the next battle 0, which at once turns into -1 with the
	     * flag set. Negative counters stay untouched.
	     */
	    public Config() {
	        this.graphics = Game.graphics;
	        this.message = "";
	        this.caption = "";
	        Config.instance = this;
	        for (int i = 0; i < 2; ++i) {
	            if (Game.turnCounters[i] > 0) {
	                --Game.turnCounters[i];
	            }
	            if (Game.turnCounters[i] == 0) {
	                Game.turnCounters[i] = -1;
	                Game.turnFlags[i] = 1;
	            }
	        }
	    }

	    /**
	     * groupIndex selects the group for LevelLoader, flags becomes battleFlags and limit becomes
	     * turnLimit; the return value is the final result code.
	     */
	    public int runBattle(final int groupIndex, final int flags, final int limit) {
	        Config.overlay = this;
	        Config.battleFlags = flags;
	        Config.turnLimit = limit;
	        Game.scene.releaseChunks();
	        Game.unloadStage(1);
	        DialogUi.drawLoadingProgress(10);
	        Game.pause(1000);
	        DialogUi.loadBattleResources();
	        DialogUi.drawLoadingProgress(20);
	        final LevelLoader levelLoader = new LevelLoader(groupIndex);
	        levelLoader.load();
	        DialogUi.drawLoadingProgress(30);
	        // Each distinct index is loaded once, and the loop then gives every slot its own new
	        // Enemy copied from the loaded entry, so duplicate indexes still yield separate units.
	        final Enemy[] templates = Game.loadEnemies(GameUtil.sortedUnique(levelLoader.indexes, true));
	        for (int i = 0; i < levelLoader.indexes.length; ++i) {
	            levelLoader.units[i] = new Enemy(templates[levelLoader.indexes[i]]);
	        }
	        for (int j = 0; j < templates.length; ++j) {
	            templates[j] = null;
	        }
	        DialogUi.drawLoadingProgress(40);
	        Game.party.refreshActive();
	        DialogUi.drawLoadingProgress(50);
	        // collectUnits needs both sides assigned, and loadAnimations needs the list
	        // collectUnits builds, so this order must be kept.
	        this.playerSide = Game.party;
	        this.enemySide = levelLoader;
	        this.collectUnits();
	        DialogUi.drawLoadingProgress(60);
	        this.loadAnimations();
	        DialogUi.drawLoadingProgress(70);
	        // One unit uses layoutSingle, two use layoutPair and more use layoutFull; enemies
	        // always use the five points of layoutEnemy.
	        if (Game.party.units.length == 1) {
		        Game.party.placeUnits(Config.layoutSingle);}
	        else if (Game.party.units.length == 2){
		        Game.party.placeUnits(Config.layoutPair);}
	        else {
		        Game.party.placeUnits(Config.layoutFull);}
	        levelLoader.placeUnits(Config.layoutEnemy);
	        DialogUi.drawLoadingProgress(80);
	        for (int k = 0; k < this.units.length; ++k) {
	            this.units[k].setAnimation(0);
	            this.units[k].refreshStats();
	        }
	        DialogUi.drawLoadingProgress(100);
	        GameUtil.playMusic(1, true);
	        // showMessage resets result to 0 before the loop; result is static and would otherwise
	        // still hold the previous battle's outcome.
	        this.showMessage();
	        this.fightLoop();
	        this.endBattle(Config.result);
	        Screen.resetInput();
	        return Config.result;
	    }

	    public void setMessage(final String caption, final int titleX, final int titleY, final String message) {
	        this.message = message;
	        this.caption = caption;
	        this.titleX = titleX;
	        this.titleY = titleY;
	    }

	    /**
	     * The dialog appears at most once per stored message, because message is nulled after
	     * display. A null or empty message skips the dialog and the timer presets.
	     */
	    public void showMessage() {
	        Config.result = 0;
	        if (this.message != null && this.message.length() != 0) {
	            Game.graphics.setColor(0);
	            Game.graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
	            DialogUi.renderFrames(1);
	            Game.scene.showDialog(-1, -1, this.caption, this.message);
	            this.message = null;
	            // Flag 0x20 presets the player side's timer to turnLimit, and flag 0x10 the enemy
	            // side's.
	            if ((Config.battleFlags & 0x20) != 0x0) {
	                this.playerSide.timer = Config.turnLimit;
	            }
	            if ((Config.battleFlags & 0x10) != 0x0) {
	                this.enemySide.timer = Config.turnLimit;
	            }
	        }
	    }

	    /**
	     * Clears stun, status, slow and freeze counters on player units so they do not carry over.
	     * It then reports the outcome: 1 shows party rewards, 2 and 3 show a message, and any other
	     * value shows nothing.
	     */
	    private void endBattle(final int outcome) {
	        DialogUi.renderFrames(6);
	        for (int i = 0; i < this.playerSide.units.length; ++i) {
	            this.playerSide.units[i].confuseTurns = 0;
	            this.playerSide.units[i].burnTurns = 0;
	            this.playerSide.units[i].slowTurns = 0;
	            this.playerSide.units[i].freezeTurns = 0;
	        }
	        switch (outcome) {
	            case 1: {
	                ((Party)this.playerSide).showRewards();
	                break;
	            }
	            case 2: {
	                DialogUi.showMessage(this.graphics, "\u6211\u65b9\u6218\u8d25\u3002", 10, 3);
	                break;
	            }
	            case 3: {
	                DialogUi.showMessage(this.graphics, "\u6211\u65b9\u9003\u8dd1", 10, 3);
	                break;
	            }
	        }
	        // updateCounts runs before release because it needs units still present to restore
	        // unitCount.
	        if ((0x40 & Config.battleFlags) != 0x0 || Config.turnLimit == 1) {
	            this.playerSide.updateCounts();
	        }
	        GameUtil.clearArray(this.units);
	        this.units = null;
	        // After this, both sides and units are null, so nothing may call Group methods on them
	        // until another battle is set up.
	        this.playerSide.release();
	        this.enemySide.release();
	        this.playerSide = null;
	        this.enemySide = null;
	        DialogUi.unloadResources();
	        GameUtil.playMusic(0, true);
	        Game.scene.reloadChunks();
	        Config.overlay = null;
	    }

	    /**
	     * Gives every unit a fresh main sprite plus copies of one bar template and one shadow
	     * template. Animations are cached for this battle under title plus faction, so three units
	     * with the same title and faction load one Animation and share it.
	     */
	    private void loadAnimations() {
	        final Hashtable<String, Animation> cache = new Hashtable<String, Animation>();
	        final Sprite barTemplate = new Sprite("texiao", 0, true);
	        final Sprite shadowTemplate = new Sprite("te6", 0, true);
	        new Sprite("tiaozhuan", 0, true);
	        for (int i = 0; i < this.units.length; ++i) {
	            final BattleUnit battleUnit = this.units[i];
	            battleUnit.mainSprite = new Sprite();
	            final String key = new StringBuffer().append(battleUnit.title).append(battleUnit.faction).toString();
	            if (cache.containsKey(key)) {
	                battleUnit.mainSprite.frames = cache.get(key);
	            }
	            else {
	                // If the Animation constructor throws, the error is dropped and nothing is
	                // cached, so the next unit with that key tries again.
	                try {
	                    battleUnit.mainSprite.frames = new Animation(battleUnit.title, battleUnit.faction, true);
	                    cache.put(key, battleUnit.mainSprite.frames);
	                }
	                catch (Exception ex) {}
	            }
	            battleUnit.barSprite = barTemplate.duplicate();
	            battleUnit.shadowSprite = shadowTemplate.duplicate();
	        }
	    }

	    /**
	     * Alternates player and enemy turns. The enemy side always plays automatically; the player
	     * side only does when battle flag 0x2 is set.
	     */
	    private void fightLoop() {
	        DialogUi.drawScene(Game.graphics);
	        DialogUi.drawUnitStatus(Game.graphics);
	        Game.unloadStage(2);
	        boolean auto = (Config.battleFlags & 0x2) != 0x0;
	        boolean done = false;
	        while (!done) {
	            this.playerSide.playTurn(this.enemySide, auto);
	            // With flag 0x80, the player wins once its turnCount reaches turnLimit, checked
	            // before the enemy acts that round; a limit of 5 ends the battle after the fifth
	            // player turn.
	            if ((Config.battleFlags & 0x80) != 0x0 && this.playerSide.turnCount >= Config.turnLimit) {
	                Config.result = 1;
	            }
	            else if (Config.result == 0) {
	                this.enemySide.playTurn(this.playerSide, true);
	            }
	            if (Config.result != 0) {
	                done = true;
	            }
	            else {
	                DialogUi.drawScene(this.graphics);
	                DialogUi.drawUnitStatus(Game.graphics);
	                Screen.instance.repaintNow();
	                Game.flushFrame();
	            }
	        }
	    }

	    /**
	     * The player side is checked first, so if both sides are wiped out the result is 2, a
	     * defeat. A finished player side counts as an escape only while both sides have living
	     * units; otherwise result stays 0.
	     */
	    private void checkResult() {
	        if (this.playerSide.countActive() == 0) {
	            Config.result = 2;
	        }
	        else if (this.enemySide.countActive() == 0) {
	            Config.result = 1;
	        }
	        else if (this.playerSide.finished) {
	            Config.result = 3;
	        }
	    }

	    /**
	     * Sizes the array from both unitCount values, so neither may exceed its side's units array
	     * length.
	     */
	    private void collectUnits() {
	        this.units = new BattleUnit[this.playerSide.unitCount + this.enemySide.unitCount];
	        int next = 0;
	        for (int i = 0; i < this.playerSide.unitCount; ++i) {
	            this.playerSide.units[i].actionDone = false;
	            this.units[next++] = this.playerSide.units[i];
	            for (int j = 0; j < this.playerSide.units[i].popupTimers.length; ++j) {
	                this.playerSide.units[i].popupTimers[j] = -1;
	            }
	        }
	        for (int k = 0; k < this.enemySide.unitCount; ++k) {
	            this.units[next++] = this.enemySide.units[k];
	        }
	    }

	    /**
	     * Exchange sort by ascending posY, then draws in that order, so units lower on screen are
	     * drawn last and appear in front. It reorders the shared units array itself; 8 units take
	     * 28 comparisons.
	     */
	    public void sortUnits() {
	        for (int i = 0; i < this.units.length - 1; ++i) {
	            for (int j = i + 1; j < this.units.length; ++j) {
	                if (this.units[i].mainSprite.posY > this.units[j].mainSprite.posY) {
	                    final BattleUnit battleUnit = this.units[i];
	                    this.units[i] = this.units[j];
	                    this.units[j] = battleUnit;
	                }
	            }
	        }
	        for (int k = 0; k < this.units.length; ++k) {
	            this.units[k].draw(this.graphics);
	        }
	    }

	    /**
	     * Returns living units to the idle animation and to the home coordinates recorded by
	     * placeUnits, stopping their sprites; dead units stay where they are.
	     */
	    public void restoreUnits() {
	        for (int i = 0; i < this.units.length; ++i) {
	            if (((BattleUnit)this.units[i]).alive) {
	                this.units[i].mainSprite.visible = true;
	                this.units[i].setAnimation(0);
	                this.units[i].mainSprite.posX = this.units[i].screenX;
	                this.units[i].mainSprite.posY = this.units[i].screenY;
	            }
	        }
	    }

	    /**
	     * Called from Group.playTurn after each round. The result check runs last, after living
	     * units are redrawn in idle pose.
	     */
	    public void endTurn() {
	        for (int i = 0; i < this.units.length; ++i) {
	            if (this.units[i].alive) {
	                this.units[i].drawStatusBar();
	                this.units[i].setAnimation(0);
	            }
	        }
	        this.checkResult();
	    }

	    static {
	        // Layouts are computed once at class initialisation, so Screen.screenWidth and
	        // screenHeight must be set before Config is first used. Values are integer
	        // percentages: on a 240 by 320 screen, layoutFull's first point is 240*78/100 = 187
	        // and 320*70/100 = 224. Player points lie on the right and enemy points on the left,
	        // and layoutSingle repeats one point because a lone unit uses only row 1.
	        Config.result = 0;
	        layoutFull = new int[][] { { Screen.screenWidth * 78 / 100, Screen.screenHeight * 70 / 100  }, { Screen.screenWidth * 67 / 100, Screen.screenHeight * 80 / 100 }, { Screen.screenWidth * 85/ 100, Screen.screenHeight * 54 / 100}};
	        layoutSingle = new int[][] { { Screen.screenWidth * 80 / 100, Screen.screenHeight * 70 / 100 }, { Screen.screenWidth * 80 / 100, Screen.screenHeight * 70 / 100}, { Screen.screenWidth * 80 / 100, Screen.screenHeight * 70 / 100 }};
	        layoutPair = new int[][] { { Screen.screenWidth * 78 / 100, Screen.screenHeight * 70 / 100 }, { Screen.screenWidth * 67 / 100, Screen.screenHeight * 80 / 100 }, { Screen.screenWidth * 85 / 100, Screen.screenHeight * 60 / 100 }};
	        layoutEnemy = new int[][] { { Screen.screenWidth * 10 / 100, Screen.screenHeight * 75 / 100 }, { Screen.screenWidth * 25 / 100, Screen.screenHeight * 70 / 100 }, { Screen.screenWidth * 12 / 100, Screen.screenHeight * 61 / 100 }, { Screen.screenWidth * 38 / 100, Screen.screenHeight * 75 / 100 }, { Screen.screenWidth * 33 / 100, Screen.screenHeight * 58 / 100 }};
	    }
}
