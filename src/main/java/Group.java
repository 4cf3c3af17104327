/*
 * Models one side of a battle as an array of BattleUnit objects, with subclasses deciding through
 * findUnit which unit acts when play is not automatic. placeUnits must run before a fight, because
 * it stores each unit's home screenX and screenY, and later repositioning and mirroring rely on
 * them. Each playTurn animates a short pause and refreshes unit status. runRound then lets units
 * act against the other Group until no unit is found or the fight ends, and the turn finishes with
 * Config.instance.endTurn checking the result. After release only updateCounts still copes with
 * the null units array.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public abstract class Group {
	 /**
	  * Incremented once per playTurn and reset by placeUnits; fightLoop compares the player side's
	  * count with Config.turnLimit.
	  */
	 public int turnCount = 0;
	    /**
	     * Cleared by placeUnits; when set, playTurn skips all actions, and checkResult reports
	     * result 3 for the player side.
	     */
	    public boolean finished;
	    public short id;
	    public short unitCount;
	    public BattleUnit[] units;
	    /**
	     * Filled by readFrom with unitCount values read from the stream.
	     */
	    public short[] indexes;
	    /**
	     * Advanced by step in playTurn and reset to zero afterwards; showMessage may preset it to
	     * Config.turnLimit.
	     */
	    public int timer = 0;
	    public int step = 1;
	    /**
	     * Integer mean of unit levels, recomputed at the end of placeUnits.
	     */
	    public int averageLevel = 0;
	    /**
	     * Row r lists the layout rows used by a side of r + 1 units, so units.length must be from
	     * 1 to 5.
	     */
	    private static final byte[][] formationSlots;
	    private static int spareCounter = 0;
	    private static int spareBase = 0;
	    private static boolean spareFlag = false;
	    private static final int SPARE_BASE = Group.spareBase;

	    public void placeUnits(final int[][] layout) {
	        this.finished = false;
	        this.timer = 0;
	        this.turnCount = 0;
	        // Picks the row for this side's size: three units use slots 0, 1 and 2, while a single
	        // unit uses only slot 1. Every slot listed must be a valid row of layout.
	        final byte[] slots = Group.formationSlots[this.units.length - 1];
	        for (int i = 0; i < this.units.length; ++i) {
	            this.units[i].setAnimation(0);
	            this.units[i].mainSprite.posX = layout[slots[i]][0];
	            this.units[i].mainSprite.posY = layout[slots[i]][1];
	            // The sprite position becomes the unit's home screenX and screenY, which
	            // restoreUnits later uses to snap the sprite back after an action.
	            this.units[i].screenX = (short)this.units[i].mainSprite.posX;
	            this.units[i].screenY = (short)this.units[i].mainSprite.posY;
	            this.units[i].shadowSprite.posX = this.units[i].screenX;
	            // The shadow sits bodyHeight above the home point, while the bar sits on the home
	            // point itself.
	            this.units[i].shadowSprite.posY = this.units[i].screenY - this.units[i].bodyHeight;
	            this.units[i].barSprite.posX = this.units[i].screenX;
	            this.units[i].barSprite.posY = this.units[i].screenY;
	            if (this.units[i].actionDone) {
	                this.units[i].mainSprite.flipX = true;
	            }
	            // Units on the right half get a mirrored bar; on a 240-wide screen, any screenX
	            // above 120 flips it. flipX is only ever set here, never cleared.
	            if (this.units[i].screenX > Screen.screenWidth / 2) {
	                this.units[i].barSprite.flipX = true;
	            }
	        }
	        this.averageLevel = this.computeAverageLevel();
	    }

	    /**
	     * Reads big-endian shorts: id, then a count, then that many index values. For example,
	     * bytes 00 05 00 02 00 07 00 09 give id 5, unitCount 2 and indexes {7, 9}. An IOException
	     * is swallowed, leaving whatever fields were read so far.
	     */
	    public void readFrom(final DataInputStream dataInputStream) {
	        try {
	            this.id = dataInputStream.readShort();
	            this.unitCount = dataInputStream.readShort();
	            // A negative count would make this allocation throw NegativeArraySizeException.
	            this.indexes = new short[this.unitCount];
	            for (int i = 0; i < this.unitCount; ++i) {
	                this.indexes[i] = dataInputStream.readShort();
	            }
	        }
	        catch (IOException ex) {}
	    }

	    /**
	     * Releases each unit's three sprites and clears every reference. Afterwards units is null,
	     * so methods that loop over it throw NullPointerException, except updateCounts, which
	     * falls back to the party.
	     */
	    public void release() {
	        for (int i = 0; i < this.units.length; ++i) {
	            this.units[i].mainSprite.release();
	            this.units[i].barSprite.release();
	            this.units[i].shadowSprite.release();
	            this.units[i].mainSprite = null;
	            this.units[i].barSprite = null;
	            this.units[i].shadowSprite = null;
	            this.units[i] = null;
	        }
	        this.units = null;
	    }

	    /**
	     * Sums levels and truncates with integer division; levels 3, 4 and 6 give 13 / 3 = 4. At
	     * least one unit is required, or the division is by zero.
	     */
	    public int computeAverageLevel() {
	        int sum = 0;
	        for (int i = 0; i < this.units.length; ++i) {
	            sum += this.units[i].level;
	        }
	        return sum / this.units.length;
	    }

	    public void playTurn(final Group foes, final boolean auto) {
	        this.timer += this.step;
	        if (this.timer < 300) {}
	        // The loop tests cursor before decrementing it. Starting at 3, it redraws four times
	        // (3, 2, 1, 0), about 320 ms at 80 ms each, and leaves cursor at -2.
	        DialogUi.cursor = 3;
	        while (DialogUi.cursor-- >= 0) {
	            DialogUi.drawScene(Game.graphics);
	            // The entry list is flushed only on screens wider than 208 pixels.
	            if (Screen.screenWidth > 208) {
	                DialogUi.drawUnitStatus(Game.graphics);
	            }
	            Screen.instance.repaintNow();
	            Game.pause(80);
	        }
	        this.timer = 0;
	        ++this.turnCount;
	        // A finished side still counts the turn but skips status updates, actions and the
	        // end-of-turn result check.
	        if (this.finished) {
	            return;
	        }
	        for (int i = 0; i < this.units.length; ++i) {
	            this.units[i].parseStatusFlags();
	        }
	        this.runRound(foes, auto);
	        // endTurn redraws status and runs the win or loss check, which fightLoop reads through
	        // Config.result.
	        Config.instance.endTurn();
	    }

	    /**
	     * Lets units act in order of the three codes in actions: each pass asks for a unit able to
	     * use the current code and moves to the next code when none is found. The loop stops when
	     * takeTurn returns 2, when this side is finished and battle flag 0x4 is clear, when this
	     * side's unitCount is zero or the other group has no living unit, or when all three codes
	     * find no unit.
	     */
	    public void runRound(final Group foes, boolean auto) {
	        BattleUnit unit = null;
	        int stop = 0;
	        final int[] actions = { 22, 18, 2 };
	        int k = 0;
	        while (stop == 0 && k < actions.length) {
	            // With auto set, the first free unit is taken without input; otherwise the
	            // subclass's findUnit chooses, and the unit is shown in DialogUi.currentPanel.
	            if (auto) {
	                unit = this.findFreeUnit(actions[k]);
	            }
	            else {
	                unit = this.findUnit(actions[k]);
	                DialogUi.currentPanel = unit;
	            }
	            if (unit != null) {
	                unit.isTarget = false;
	                // The acting unit steps 4 pixels toward the screen centre while it acts and
	                // moves back by the same amount afterwards, so its sprite ends where it began.
	                if (unit.screenX < Screen.screenWidth / 2) {
	                    unit.mainSprite.posX += 4;
	                }
	                else {
	                    unit.mainSprite.posX -= 4;
	                }
	                DialogUi.renderFrames(2);
	                final int outcome = unit.takeTurn(this, foes, auto);
	                if (unit.screenX < Screen.screenWidth / 2) {
	                    unit.mainSprite.posX -= 4;
	                }
	                else {
	                    unit.mainSprite.posX += 4;
	                }
	                DialogUi.renderFrames(1);
	                // A finished side ends the round unless battle flag 0x4 is set.
	                if (this.finished && (Config.battleFlags & 0x4) == 0x0) {
	                    stop = 1;
	                }
	                if (2 == outcome) {
	                    stop = 1;
	                }
	            }
	            else {
	                if (k < actions.length) {
	                    ++k;
	                }
	                // Once a code finds no unit, auto is dropped, so later codes use findUnit
	                // rather than findFreeUnit.
	                auto = false;
	            }
	            if (this.unitCount != 0 && foes.countActive() != 0) {
	                continue;
	            }
	            stop = 1;
	        }
	    }

	    public abstract BattleUnit findUnit(final int action);

	    /**
	     * Returns the first unit, in array order, that can use the action and does not have both
	     * turnDone and hasActed set. A unit with turnDone false therefore qualifies even after acting.
	     * Returns null when no unit qualifies.
	     */
	    public BattleUnit findFreeUnit(final int action) {
	        for (int i = 0; i < this.units.length; ++i) {
	            if ((!this.units[i].turnDone || !this.units[i].hasActed) && this.units[i].canUseAction(action)) {
	                return this.units[i];
	            }
	        }
	        return null;
	    }

	    /**
	     * Collects every unit other than excluded that can use targetFlag, in unit order.
	     * DialogUi.selectEntries then chooses up to count of them, and its result is returned as is.
	     */
	    public BattleUnit[] findTargets(final int targetFlag, final BattleUnit excluded, final int count) {
	        final Vector<BattleUnit> candidates = new Vector<BattleUnit>(5);
	        for (int i = 0; i < this.units.length; ++i) {
	            if (this.units[i].canUseAction(targetFlag) && this.units[i] != excluded) {
	                candidates.addElement(this.units[i]);
	            }
	        }
	        final BattleUnit[] choices = new BattleUnit[candidates.size()];
	        for (int j = 0; j < candidates.size(); ++j) {
	            choices[j] = candidates.elementAt(j);
	        }
	        return DialogUi.selectEntries(choices, count, true);
	    }

	    /**
	     * Counts units whose alive flag is set and casts the total to short.
	     */
	    public short countActive() {
	        int count = 0;
	        for (int i = 0; i < this.units.length; ++i) {
	            if (this.units[i].alive) {
	                ++count;
	            }
	        }
	        return (short)count;
	    }

	    /**
	     * Chooses targets without input: the eligible units other than excluded form a list, and
	     * a run of min(count, list size) consecutive entries is taken from a random start. With 5
	     * eligible units and count = 2, the start comes from GameUtil.randomRange(0, 3), and a start
	     * of 1 returns entries 1 and 2. Asking for more than exist gives the range 0 to 0.
	     */
	    public BattleUnit[] pickTargets(final int targetFlag, final BattleUnit excluded, final int count) {
	        final Vector<BattleUnit> candidates = new Vector<BattleUnit>();
	        for (int i = 0; i < this.units.length; ++i) {
	            if (this.units[i] != excluded && this.units[i].canUseAction(targetFlag)) {
	                candidates.addElement(this.units[i]);
	            }
	        }

	        final int taken = Math.min(count, candidates.size());
	        final int start = GameUtil.randomRange(0, candidates.size() - taken);
	        final BattleUnit[] targets = new BattleUnit[taken];
	        for (int j = 0; j < taken; ++j) {
	            targets[j] = candidates.elementAt(start + j);
	        }
	        return targets;
	    }

	    /**
	     * With units already released, calls startTurn on Game.party's first memberCount members.
	     * Otherwise it calls startTurn on every unit and resets unitCount to the array length so
	     * the two match again.
	     */
	    public void updateCounts() {
	        if (this.units == null) {
	            for (int i = 0; i < Game.party.memberCount; ++i) {
	                Game.party.members[i].startTurn();
	            }
	        }
	        else {
	            for (int j = 0; j < this.units.length; ++j) {
	                this.units[j].startTurn();
	            }
	            this.unitCount = (short)this.units.length;
	        }
	    }

	    /**
	     * Only living units are affected, and a released side with null units is skipped.
	     */
	    public void retaliate() {
	        if (this.units != null) {
	            for (int i = 0; i < this.units.length; ++i) {
	                if (this.units[i].alive) {
	                    // Drain every living unit's HP with a huge negative change
	                    this.units[i].applyHpChange(-999999999);
	                    // After the HP change, each such unit performs an action with
	                    // Config.instance.enemySide and Game.party, passing null as the third
	                    // argument.
	                    this.units[i].onAction(Config.instance.enemySide, Game.party, null);
	                }
	            }
	        }
	    }

	    static {
	        // For four units the slots are 0, 2, 3 and 4, so slot 1 is left empty.
	        formationSlots = new byte[][] { { 1 }, { 0, 2 }, { 0, 1, 2 }, { 0, 2, 3, 4 }, { 0, 1, 2, 3, 4 } };
	    }
	}
