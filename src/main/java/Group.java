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
	    public int averageValue = 0;
	    /**
	     * Row r lists the layout rows used by a side of r + 1 units, so units.length must be from
	     * 1 to 5.
	     */
	    private static final byte[][] formationOffsets;
	    private static int spareCounter = 0;
	    private static int spareBase = 0;
	    private static boolean spareFlag = false;
	    private static final int SPARE_BASE = Group.spareBase;

	    public void placeUnits(final int[][] n) {
	        this.finished = false;
	        this.timer = 0;
	        this.turnCount = 0;
	        // Picks the row for this side's size: three units use slots 0, 1 and 2, while a single
	        // unit uses only slot 1. Every slot listed must be a valid row of n.
	        final byte[] array = Group.formationOffsets[this.units.length - 1];
	        for (int i = 0; i < this.units.length; ++i) {
	            this.units[i].setAnimation(0);
	            this.units[i].mainSprite.posX = n[array[i]][0];
	            this.units[i].mainSprite.posY = n[array[i]][1];
	            BattleUnit battleUnit = this.units[i];
	            BattleUnit battleUnit2 = this.units[i];
	            // The sprite position becomes the unit's home screenX and screenY, which
	            // restoreUnits later uses to snap the sprite back after an action.
	            final short n2 = (short)this.units[i].mainSprite.posX;
	            battleUnit2.screenX = n2;
	            battleUnit.screenX = n2;
	            BattleUnit battleUnit3 = this.units[i];
	            BattleUnit battleUnit4 = this.units[i];
	            final short n3 = (short)this.units[i].mainSprite.posY;
	            battleUnit4.screenY = n3;
	            battleUnit3.screenY = n3;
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
	        this.averageValue = this.averageN();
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
	    public int averageN() {
	        int n = 0;
	        for (int i = 0; i < this.units.length; ++i) {
	            n += this.units[i].level;
	        }
	        return n / this.units.length;
	    }

	    public void playTurn(final Group group, final boolean auto) {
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
	        this.runRound(group, auto);
	        // endTurn redraws status and runs the win or loss check, which fightLoop reads through
	        // Config.result.
	        Config.instance.endTurn();
	    }

	    /**
	     * Lets units act in order of the three codes in array: each pass asks for a unit able to
	     * use the current code and moves to the next code when none is found. The loop stops when
	     * takeTurn returns 2, when this side is finished and battle flag 0x4 is clear, when this
	     * side's unitCount is zero or the other group has no living unit, or when all three codes
	     * find no unit.
	     */
	    public void runRound(final Group group, boolean auto) {
	        Object findUnit = null;
	        int n = 0;
	        int n2 = 0;
	        final int[] array = { 22, 18, 2 };
	        int k = 0;
	        while (n == 0 && k < array.length) {
	            // With auto set, the first free unit is taken without input; otherwise the
	            // subclass's findUnit chooses, and the unit is shown in DialogUi.currentPanel.
	            if (auto) {
	                findUnit = this.findFreeUnit(array[k]);
	            }
	            else {
	                findUnit = this.findUnit(array[k]);
	                DialogUi.currentPanel = (BattleUnit)findUnit;
	            }
	            if (findUnit != null) {
	                ((BattleUnit)findUnit).isTarget = false;
	                // The acting unit steps 4 pixels toward the screen centre while it acts and
	                // moves back by the same amount afterwards, so its sprite ends where it began.
	                if (((BattleUnit)findUnit).screenX < Screen.screenWidth / 2) {
	                    final Sprite sprite = ((BattleUnit)findUnit).mainSprite;
	                    sprite.posX += 4;
	                }
	                else {
	                    final Sprite sprite = ((BattleUnit)findUnit).mainSprite;
	                    sprite.posX -= 4;
	                }
	                DialogUi.renderFrames(2);
	                final int takeTurn = ((BattleUnit)findUnit).takeTurn(this, group, auto);
	                if (((BattleUnit)findUnit).screenX < Screen.screenWidth / 2) {
	                    final Sprite sprite = ((BattleUnit)findUnit).mainSprite;
	                    sprite.posX -= 4;
	                }
	                else {
	                    final Sprite sprite = ((BattleUnit)findUnit).mainSprite;
	                    sprite.posX += 4;
	                }
	                DialogUi.renderFrames(1);
	                // A finished side ends the round unless battle flag 0x4 is set.
	                if (this.finished && (Config.battleFlags & 0x4) == 0x0) {
	                    n = 1;
	                }
	                if (2 == takeTurn) {
	                    n = 1;
	                }
	            }
	            else {
	                if (k < array.length) {
	                    ++k;
	                }
	                // Once a code finds no unit, auto is dropped, so later codes use findUnit
	                // rather than findFreeUnit.
	                auto = false;
	            }
	            if (this.unitCount != 0 && group.countActive() != 0) {
	                continue;
	            }
	            n = 1;
	        }
	    }

	    public abstract BattleUnit findUnit(final int action);

	    /**
	     * Returns the first unit, in array order, that can use action n and does not have both
	     * canAct and hasActed set. A unit with canAct false therefore qualifies even after acting.
	     * Returns null when no unit qualifies.
	     */
	    public BattleUnit findFreeUnit(final int n) {
	        for (int i = 0; i < this.units.length; ++i) {
	            if ((!this.units[i].canAct || !this.units[i].hasActed) && this.units[i].canUseAction(n)) {
	                return this.units[i];
	            }
	        }
	        return null;
	    }

	    /**
	     * Collects every unit other than battleUnit that can use targetFlag, in unit order.
	     * DialogUi.selectEntries then chooses up to n of them, and its result is returned as is.
	     */
	    public BattleUnit[] findTargets(final int targetFlag, final BattleUnit battleUnit, final int n) {
	        final Vector<BattleUnit> vector = new Vector<BattleUnit>(5);
	        for (int i = 0; i < this.units.length; ++i) {
	            if (this.units[i].canUseAction(targetFlag) && this.units[i] != battleUnit) {
	                vector.addElement(this.units[i]);
	            }
	        }
	        final BattleUnit[] array = new BattleUnit[vector.size()];
	        for (int j = 0; j < vector.size(); ++j) {
	            array[j] = vector.elementAt(j);
	        }
	        return DialogUi.selectEntries(array, n, true);
	    }

	    /**
	     * Counts units whose alive flag is set and casts the total to short.
	     */
	    public short countActive() {
	        int n = 0;
	        for (int i = 0; i < this.units.length; ++i) {
	            if (((BattleUnit)this.units[i]).alive) {
	                ++n;
	            }
	        }
	        return (short)n;
	    }

	    /**
	     * Chooses targets without input: the eligible units other than battleUnit form a list, and
	     * a run of min(n2, list size) consecutive entries is taken from a random start. With 5
	     * eligible units and n2 = 2, the start comes from GameUtil.randomRange(0, 3), and a start
	     * of 1 returns entries 1 and 2. Asking for more than exist gives the range 0 to 0.
	     */
	    public BattleUnit[] pickTargets(final int n, final BattleUnit battleUnit, final int n2) {
	        final Vector<BattleUnit> elements = new Vector<BattleUnit>();
	        for (int i = 0; i < this.units.length; ++i) {
	            if (this.units[i] != battleUnit && this.units[i].canUseAction(n)) {
	                elements.addElement(this.units[i]);
	            }
	        }

	        final int min = Math.min(n2, elements.size());
	        final int randomRange = GameUtil.randomRange(0, elements.size() - min);
	        final BattleUnit[] array = new BattleUnit[min];
	        for (int j = 0; j < min; ++j) {
	            array[j] = elements.elementAt(randomRange + j);
	        }
	        return array;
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
	                if (((BattleUnit)this.units[i]).alive) {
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
	        formationOffsets = new byte[][] { { 1 }, { 0, 2 }, { 0, 1, 2 }, { 0, 2, 3, 4 }, { 0, 1, 2, 3, 4 } };
	    }
	}
