/*
 * Holds one combatant's stats, status timers and on-screen state for a turn-based battle, and runs
 * its side of each turn: choosing an action, resolving attacks, skills and items, and drawing
 * damage popups. Stats flow through three layers: values read by readFrom or copied from another
 * unit, a snapshot taken by snapshotStats, and current values set by restoreStats that attacks
 * read and buffs shift. takeTurn calls chooseAction, which loops over the subclass's selectAction
 * until an action reports done, then ticks confusion, burn and freeze. Damage is recorded in a
 * seven-slot popup ring that draw consumes frame by frame. Subclasses supply action, skill and
 * item selection, animation switching and onAction.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class BattleUnit {
	/**
	 * Captured once when the class is initialised, so it holds whatever Game.screen referred to at
	 * that moment and does not follow later reassignments.
	 */
	public static Screen sharedView = Game.screen;
	public BattleUnit target = null;
	public short typeId;
	public short spriteId;
	public String displayName;
	public String iconName;
	/**
	 * Only the party leader's (members[0]) charge is read and written in this class: hits on party
	 * units add 2 capped at 100, action code 8 needs exactly 100, and the ultimate and the two
	 * fixed skills reset it to 0. Starts at 40.
	 */
	public int ultimateCharge;
	public int counter;
	/**
	 * hp and mp are current values kept within 0..maxHp and 0..maxMp by applyHpChange,
	 * receiveDamage and addMp; maxHp, maxMp and maxRage are copied from the base values in
	 * snapshotStats.
	 */
	public int baseHp;
	public int hp;
	public int maxHp;
	public int baseMp;
	public int mp;
	public int maxMp;
	public int baseRage;
	public int rage;
	public int maxRage;
	/**
	 * The int stats form chains across these interleaved fields: attackPower, defense, agility,
	 * luck and spirit go into baseX, baseY, baseZ, baseDepth and baseSpirit in snapshotStats, then
	 * into posX, posY, posZ, posDepth and posSpirit in restoreStats. Combat reads the pos values:
	 * posX and posY bound the damage roll, posZ times attackRatio is subtracted from incoming
	 * damage, posDepth is the dodge threshold and posSpirit the crit threshold.
	 */
	public int attackPower;
	public int posX;
	public int baseX;
	public int defense;
	public int posY;
	public int baseY;
	public int agility;
	public int posZ;
	public int baseZ;
	public int luck;
	public int posDepth;
	public int baseDepth;
	public int spirit;
	public int posSpirit;
	public int baseSpirit;
	/**
	 * Multiplies the per-tick burn damage attackRatio * baseZ; starts at 1.
	 */
	public int burnMultiplier;
	/**
	 * Short stats come in triples of base value from readFrom, snapshot from snapshotStats and
	 * current value from restoreStats, e.g. baseArmor, armor, armorNow. baseSpeed follows the same
	 * path into speed and hitChance, but attackUnit overwrites hitChance with a level-adjusted
	 * value on every strike.
	 */
	public short baseSpeed;
	public short hitChance;
	public short speed;
	public short baseArmor;
	public short armorNow;
	public short armor;
	public short attackRatio;
	public short baseVitality;
	public short vitalityNow;
	public short vitality;
	public short baseSwift;
	public short swiftNow;
	public short swift;
	public short baseColdRes;
	public short coldResNow;
	public short coldRes;
	public short baseFireRes;
	public short fireResNow;
	public short fireRes;
	public short baseHeal;
	public short healNow;
	public short heal;
	public short baseBurnRes;
	public short burnResNow;
	public short burnRes;
	public short baseSoul;
	public short soulNow;
	public short soul;
	public short baseBlock;
	public short blockNow;
	public short block;
	public short baseConfuseRes;
	public short confuseResNow;
	public short confuseRes;
	public int baseLevel;
	public int level;
	public int exp;
	/**
	 * Codes read from data; parseStatusFlags scans them each turn to set turnsLeft, areaHit,
	 * extraFlag, ranged, isCounter, attackCount and charged.
	 */
	public short[] statusCodes;
	public String title;
	public short faction;
	public short bodyWidth;
	public short bodyHeight;
	public short screenX;
	public short screenY;
	public String skillName;
	public short rank;
	public short tier;
	public boolean actionDone;
	public Sprite mainSprite;
	public Sprite barSprite;
	public Sprite shadowSprite;
	public int hitCount;
	public int missCount;
	public int critCount;
	public int dodgeCount;
	public int blockCount;
	/**
	 * Filled from the four int counters when the unit is built, so it holds those starting values
	 * rather than following later changes to them.
	 */
	public int[] statCounters;
	public boolean turnDone;
	public boolean isTarget;
	public boolean alive;
	/**
	 * Signed byte counted down once per takeTurn call; parseStatusFlags sets 0 or 2, and turnDone
	 * stays false while it is still above zero after the decrement.
	 */
	public byte turnsLeft;
	public boolean hasActed;
	/**
	 * Per-turn traits rebuilt by parseStatusFlags from statusCodes; attackCount 0 means a single
	 * strike.
	 */
	private boolean areaHit;
	public boolean extraFlag;
	private boolean ranged;
	private boolean isCounter;
	private int attackCount;
	private boolean charged;
	/**
	 * Status timers in turns. applyStatus keeps confuse, burn and freeze mutually exclusive;
	 * knockback, push and slow each shift the current position stats once per takeTurn while
	 * positive; moveTurns counts a buff down in updateMovement and uses -1 for none.
	 */
	public short confuseTurns;
	public short burnTurns;
	public short freezeTurns;
	public short knockbackTurns;
	public short pushTurns;
	public short slowTurns;
	public short moveTurns;
	/**
	 * Buff values from applySkillEffect: the d offsets are added to baseX, baseY and baseZ while
	 * moveTurns is positive, and moveSpeedX and moveSpeedY are the per-turn HP and MP changes that
	 * updateMovement applies.
	 */
	public int dxOffset;
	public int dyOffset;
	public int dzOffset;
	public int moveSpeedX;
	public int moveSpeedY;
	/**
	 * Parallel arrays of seven slots indexed by popupTail: crit flag, signed HP change shown,
	 * frames left to display, and per-slot motion as x offset, height, x velocity and vertical
	 * velocity.
	 */
	public boolean[] critFlags;
	/**
	 * Set true by attackUnit before the hit roll and cleared by applyHpChange and receiveDamage,
	 * so it stays true only when the strike missed or was dodged; draw then shows the dodge popup.
	 */
	private boolean lastHit;
	private int[] damageText;
	public int[] popupTimers;
	public int[][] popupOffsets;
	/**
	 * Set by applyStatus when burn lands, to attackRatio * baseZ * burnMultiplier of this unit.
	 */
	public int burnPending;
	public int[] hitOffsets;
	public int unusedCount;
	public BattleUnit linkedUnit;
	public String failText;
	/**
	 * Ring indices into the popup arrays, both kept in 0..6; popupTail is the next slot to write
	 * and popupHead the oldest slot draw still visits.
	 */
	public int popupHead;
	public int popupTail;
	/**
	 * Sprite position at the end of the last moveToward step; attackTarget seeds it from screenX
	 * and screenY before the first move.
	 */
	private short lastX;
	private short lastY;

	/**
	 * Starts with no status codes, the unit alive, an empty seven-slot popup ring and
	 * ultimateCharge 40; stats stay zero until readFrom or a copy fills them.
	 */
	public BattleUnit() {
		this.statusCodes = new short[0];
		this.faction = -1;
		this.screenX = 20;
		this.screenY = 20;
		this.hitCount = 0;
		this.missCount = 0;
		this.critCount = 0;
		this.dodgeCount = 0;
		this.blockCount = 0;
		this.statCounters = new int[] { this.missCount, this.critCount, this.dodgeCount, this.blockCount };
		this.alive = true;
		this.burnMultiplier = 1;
		this.critFlags = new boolean[7];
		this.damageText = new int[7];
		this.popupTimers = new int[7];
		this.popupOffsets = new int[7][4];
		this.burnPending = 0;
		this.hitOffsets = new int[] { 22, 18, 2 };
		this.unusedCount = 0;
		this.linkedUnit = null;
		this.popupHead = 0;
		this.popupTail = 0;
		this.ultimateCharge = 40;
		this.counter = 0;
		this.exp = 0;
	}

	/**
	 * Copies identity, status codes via GameUtil.copyShorts, level, exp, layout and base stats
	 * from other, and duplicates its main sprite when present. Current and snapshot values such as
	 * hp, maxHp and posX stay zero, so snapshotStats and restoreStats (or refreshStats) must run
	 * before the copy fights.
	 */
	public BattleUnit(final BattleUnit other) {
		this.statusCodes = new short[0];
		this.faction = -1;
		this.screenX = 20;
		this.screenY = 20;
		this.hitCount = 0;
		this.missCount = 0;
		this.critCount = 0;
		this.dodgeCount = 0;
		this.blockCount = 0;
		this.statCounters = new int[] { this.missCount, this.critCount, this.dodgeCount, this.blockCount };
		this.alive = true;
		this.burnMultiplier = 1;
		this.critFlags = new boolean[7];
		this.damageText = new int[7];
		this.popupTimers = new int[7];
		this.popupOffsets = new int[7][4];
		this.burnPending = 0;
		this.hitOffsets = new int[] { 22, 18, 2 };
		this.unusedCount = 0;
		this.linkedUnit = null;
		this.popupHead = 0;
		this.popupTail = 0;
		this.ultimateCharge = 40;
		this.counter = 0;
		this.displayName = other.displayName;
		this.iconName = other.iconName;
		this.typeId = other.typeId;
		this.title = other.title;
		this.faction = other.faction;
		this.statusCodes = GameUtil.copyShorts(other.statusCodes);
		if (other.mainSprite != null) {
			this.mainSprite = other.mainSprite.duplicate();
		}
		this.level = other.level;
		this.exp = other.exp;
		this.skillName = other.skillName;
		this.rank = other.rank;
		this.tier = other.tier;
		this.bodyWidth = other.bodyWidth;
		this.bodyHeight = other.bodyHeight;
		this.screenX = other.screenX;
		this.screenY = other.screenY;
		this.attackPower = other.attackPower;
		this.defense = other.defense;
		this.agility = other.agility;
		this.luck = other.luck;
		this.spirit = other.spirit;
		this.baseHp = other.baseHp;
		this.baseMp = other.baseMp;
		this.baseRage = other.baseRage;
		this.baseSpeed = other.baseSpeed;
		this.baseArmor = other.baseArmor;
		this.attackRatio = other.attackRatio;
		this.baseVitality = other.baseVitality;
		this.baseSwift = other.baseSwift;
		this.baseColdRes = other.baseColdRes;
		this.baseFireRes = other.baseFireRes;
		this.baseHeal = other.baseHeal;
		this.baseBurnRes = other.baseBurnRes;
		this.baseSoul = other.baseSoul;
		this.baseBlock = other.baseBlock;
		this.baseConfuseRes = other.baseConfuseRes;
	}

	/**
	 * Reads one unit record in a fixed field order; the order is the binary layout, so the
	 * unassigned readShort calls must stay to keep later fields aligned. Strings use
	 * DataInputStream's modified UTF-8. An IOException ends the read silently, leaving fields not
	 * yet reached at their previous values.
	 */
	public void readFrom(final DataInputStream stream) {
		try {
			this.displayName = stream.readUTF();
			this.iconName = stream.readUTF();
			this.typeId = stream.readShort();
			this.spriteId = stream.readShort();
			this.attackPower = stream.readInt();
			this.defense = stream.readInt();
			this.agility = stream.readInt();
			this.luck = stream.readInt();
			this.spirit = stream.readInt();
			this.baseHp = stream.readInt();
			// Value consumed and dropped only to advance the stream.
			stream.readShort();
			this.baseSpeed = stream.readShort();
			this.baseArmor = stream.readShort();
			this.attackRatio = stream.readShort();
			stream.readShort();
			stream.readShort();
			this.baseColdRes = stream.readShort();
			this.baseVitality = stream.readShort();
			this.baseSwift = stream.readShort();
			this.baseBurnRes = stream.readShort();
			this.baseFireRes = stream.readShort();
			this.baseHeal = stream.readShort();
			this.baseConfuseRes = stream.readShort();
			this.baseSoul = stream.readShort();
			this.baseBlock = stream.readShort();
			// level starts at the stored base level; exp is read unsigned, so it ranges 0..65535.
			this.baseLevel = stream.readShort();
			this.level = this.baseLevel;
			this.exp = stream.readUnsignedShort();
			this.title = stream.readUTF();
			this.faction = stream.readShort();
			this.skillName = stream.readUTF();
			this.rank = stream.readShort();
			this.tier = stream.readShort();
			this.bodyWidth = stream.readShort();
			this.bodyHeight = stream.readShort();
			// Length prefix, read as a signed short, followed by that many code shorts.
			final int codeCount = stream.readShort();
			this.statusCodes = new short[codeCount];
			for (int i = 0; i < this.statusCodes.length; ++i) {
				this.statusCodes[i] = stream.readShort();
			}
		} catch (final IOException ex) {
		}
	}

	/**
	 * Copies the base tier into the snapshot tier, including the maxima and baseX through
	 * baseSpirit; current values are untouched until restoreStats runs.
	 */
	public void snapshotStats() {
		this.maxHp = this.baseHp;
		this.maxMp = this.baseMp;
		this.maxRage = this.baseRage;
		this.baseX = this.attackPower;
		this.baseY = this.defense;
		this.baseZ = this.agility;
		this.baseDepth = this.luck;
		this.baseSpirit = this.spirit;
		this.speed = this.baseSpeed;
		this.armor = this.baseArmor;
		this.vitality = this.baseVitality;
		this.swift = this.baseSwift;
		this.coldRes = this.baseColdRes;
		this.fireRes = this.baseFireRes;
		this.heal = this.baseHeal;
		this.burnRes = this.baseBurnRes;
		this.soul = this.baseSoul;
		this.block = this.baseBlock;
		this.confuseRes = this.baseConfuseRes;
	}

	/**
	 * Resets every current stat to its snapshot, discarding position shifts, buff offsets and the
	 * level-adjusted hitChance; hp, mp and rage are left as they are.
	 */
	public void restoreStats() {
		this.posX = this.baseX;
		this.posY = this.baseY;
		this.posZ = this.baseZ;
		this.posDepth = this.baseDepth;
		this.posSpirit = this.baseSpirit;
		this.hitChance = this.speed;
		this.armorNow = this.armor;
		this.vitalityNow = this.vitality;
		this.swiftNow = this.swift;
		this.coldResNow = this.coldRes;
		this.fireResNow = this.fireRes;
		this.healNow = this.heal;
		this.burnResNow = this.burnRes;
		this.soulNow = this.soul;
		this.blockNow = this.block;
		this.confuseResNow = this.confuseRes;
	}

	/**
	 * Prepares the unit for a fresh battle: revives it, fills HP and MP to the snapshot maxima,
	 * clears confuse, freeze, burn and any buff (moveTurns -1), then resets current stats. Rage
	 * and the knockback, push and slow timers are not reset. Relies on snapshotStats having set
	 * maxHp and maxMp, otherwise hp and mp become zero.
	 */
	public void startTurn() {
		this.alive = true;
		this.hp = this.maxHp;
		this.mp = this.maxMp;
		this.moveTurns = -1;
		this.confuseTurns = 0;
		this.freezeTurns = 0;
		this.burnTurns = 0;
		this.restoreStats();
	}

	/**
	 * Order matters because restoreStats copies from the snapshot that snapshotStats just rebuilt.
	 */
	public void refreshStats() {
		this.snapshotStats();
		this.restoreStats();
	}

	/**
	 * Checks a bitmask of requirements: 0x2 needs the unit alive, 0x4 not confused, 0x8 not
	 * burning, 0x10 not frozen; unset bits are ignored. Example: mask 0x12 on a living frozen unit
	 * fails at the 0x10 test, while mask 0x2 on it passes.
	 */
	public boolean canUseAction(final int mask) {
		if (!this.alive && (mask & 0x2) != 0x0) {
			return false;
		}
		if (this.confuseTurns > 0 && (mask & 0x4) != 0x0) {
			return false;
		}
		if (this.burnTurns > 0 && (mask & 0x8) != 0x0) {
			return false;
		}
		if (this.freezeTurns > 0 && (mask & 0x10) != 0x0) {
			return false;
		}
		return true;
	}

	/**
	 * Start-of-turn setup for a living unit: clears turn flags and popup crit flags, sets
	 * animation 0, then rebuilds per-turn traits from statusCodes. Dead units keep their old
	 * flags. It also empties the popup ring and runs updateMovement, which consumes one buff turn.
	 */
	public void parseStatusFlags() {
		if (!this.alive) {
			return;
		}
		this.turnDone = false;
		this.isTarget = false;
		this.hasActed = false;
		this.setAnimation(0);
		for (int i = 0; i < this.critFlags.length; ++i) {
			this.critFlags[i] = false;
		}
		this.turnsLeft = 0;
		this.extraFlag = false;
		this.areaHit = false;
		this.ranged = false;
		this.isCounter = false;
		this.attackCount = 0;
		this.charged = false;
		// Codes are tested independently; for attackCount the last matching code in the array
		// wins, e.g. codes {43, 38} leave attackCount 2.
		for (int i = 0; i < this.statusCodes.length; ++i) {
			if (this.statusCodes[i] == 42) {
				this.turnsLeft = 2;
			}
			if (this.statusCodes[i] == 37) {
				this.areaHit = true;
			}
			if (this.statusCodes[i] == 41) {
				this.extraFlag = true;
			}
			if (this.statusCodes[i] == 40) {
				this.ranged = true;
			}
			if (this.statusCodes[i] == 39) {
				this.isCounter = true;
			}
			if (this.statusCodes[i] == 38) {
				this.attackCount = 2;
			}
			if (this.statusCodes[i] == 43) {
				this.attackCount = 3;
			}
			if (this.statusCodes[i] == 44) {
				this.attackCount = 4;
			}
			if (this.statusCodes[i] == 1) {
				this.charged = true;
			}
		}
		// Equal head and tail mark the popup ring empty.
		this.popupHead = (this.popupTail = 0);
		this.updateMovement();
	}

	/**
	 * While a buff runs, decrements its counter, sets position stats to base plus offset and
	 * applies the per-turn HP and MP change; otherwise position stats return to base. Because it
	 * rewrites posX, posY and posZ from the base fields, any knockback, push or slow shift is
	 * discarded whenever it runs. Example: baseX 100, dxOffset 20, moveTurns 2 gives posX 120 and
	 * moveTurns 1.
	 */
	private void updateMovement() {
		if (this.moveTurns > 0) {
			this.moveTurns--;
			this.posX = this.baseX + this.dxOffset;
			this.posY = this.baseY + this.dyOffset;
			this.posZ = this.baseZ + this.dzOffset;
			this.applyHpChange(this.moveSpeedX);
			this.addMp(this.moveSpeedY);
		} else {
			this.posX = this.baseX;
			this.posY = this.baseY;
			this.posZ = this.baseZ;
		}
	}

	/**
	 * Runs one turn and returns 1 to continue, or the other value chooseAction returned: 0 on
	 * cancel, 2 when Config.result stayed 2. Only a living, unfrozen unit acts; bookkeeping
	 * afterwards handles escape, burn ticks, the freeze countdown and the turnsLeft check that
	 * sets turnDone.
	 */
	public int takeTurn(Group own, Group foes, boolean reversed) {
		if (this.alive && this.freezeTurns <= 0) {
			// Confusion swaps the groups so the unit's own side is treated as the foe list, and
			// forces reversed targeting.
			if (this.confuseTurns > 0) {
				reversed = true;
				final Group swap = own;
				own = foes;
				foes = swap;
			}
			this.barSprite.setActive(false);
			// Shifts are percentages of the base values added onto the current ones. Example:
			// baseX 100 with knockbackPercent 20 lowers posX by 20.
			if (this.knockbackTurns > 0) {
				--this.knockbackTurns;
				this.posX -= this.baseX * Game.knockbackPercent / 100;
				this.posY -= this.baseY * Game.knockbackPercent / 100;
			}
			if (this.pushTurns > 0) {
				--this.pushTurns;
				this.posX += this.baseX * Game.pushPercent / 100;
				this.posY += this.baseY * Game.pushPercent / 100;
			}
			if (this.slowTurns > 0) {
				--this.slowTurns;
				this.posZ += this.baseZ * Game.slowPercent / 100;
			}
			final int choice = this.chooseAction(own, foes, reversed);
			// Only result 1 continues into bookkeeping; a cancel or a result of 2 returns at once
			// without ticking status timers.
			if (choice != 1) {
				return choice;
			}
			this.isTarget = false;
		}
		// own.finished is set by an escaping item in applyEffect; the turn then ends without
		// status ticks.
		if (own.finished) {
			this.turnDone = true;
			return 1;
		}
		if (this.confuseTurns > 0) {
			--this.confuseTurns;
		}
		// A burn tick happens only while some foe is still active, and damage applies only if
		// burnTurns is still positive after the decrement, so burnTurns 3 deals two ticks. Each
		// tick deals attackRatio * baseZ * burnMultiplier, e.g. 3 * 10 * 1 = 30 HP.
		if (this.burnTurns > 0 && foes.countActive() > 0) {
			--this.burnTurns;
			if (this.burnTurns > 0) {
				this.barSprite.setState(2, true, false, true, false, this.screenX, this.screenY);
				this.applyHpChange(-this.attackRatio * this.baseZ * this.burnMultiplier);
				DialogUi.renderFrames(8);
				this.barSprite.setActive(false);
				this.onAction(own, foes, null);
				DialogUi.renderFrames(5);
			}
			// The result is re-read after the burn tick; reviveTeam can reset Config.result to 0,
			// in which case the second test lets the turn go on.
			Config.instance.endTurn();
			if (Config.result == 2) {
				DialogUi.renderFrames(1);
				if ((Config.battleFlags & 0x40) == 0x0) {
					this.reviveTeam();
				}
			}
			if (Config.result == 2) {
				return 2;
			}
		}
		if (this.freezeTurns > 0) {
			--this.freezeTurns;
		}
		// turnsLeft 0 becomes -1 and ends the unit's turn; 2 becomes 1, leaving turnDone false so
		// the unit acts again, and the next call reaches 0.
		--this.turnsLeft;
		if (this.turnsLeft <= 0) {
			this.turnDone = true;
		} else {
			this.turnDone = false;
		}
		this.hasActed = true;
		return 1;
	}

	/**
	 * Loops asking the subclass for an action code until a handler reports done; handlers return
	 * false when a choice is cancelled, so the loop asks again. After every attempt
	 * Config.instance.endTurn runs, and a result of 2 offers a revive (unless battle flag 0x40 is
	 * set) and returns 2. Returns 0 for code -1 and 1 otherwise. Game.party.members[0] must exist
	 * because leader is read up front.
	 */
	public int chooseAction(final Group own, final Group foes, final boolean reversed) {
		final Hero leader = Game.party.members[0];
		boolean done = false;
		while (!done) {
			final int action = this.selectAction(reversed);
			this.isTarget = false;
			switch (action) {
			case 0: {
				DialogUi.setHintText("普通攻击");
				if (DialogUi.currentPanel == null) {
					done = this.attackTarget(own, foes, reversed);
					break;
				}
				// This particular character swaps the plain attack for a skill outside the stat window
				if (DialogUi.currentPanel.typeId == 0 && DialogUi.currentPanel.displayName.equals("杜子腾")) {
					// Game.variables[0] below minStat uses the second fixed skill; above maxStat
					// it uses the second if the leader's slot 0 item has id 7, otherwise the
					// first; within the range it attacks normally.
					if (Game.variables[0] < Game.minStat) {
						done = this.castSecondSkill(own, foes, reversed);
						break;
					}
					if (Game.variables[0] > Game.maxStat) {
						if (leader.getEquipped(0).itemId == 7) {
							done = this.castSecondSkill(own, foes, reversed);
							break;
						}
						done = this.castFirstSkill(own, foes, reversed);
						break;
					} else {
						done = this.attackTarget(own, foes, reversed);
						break;
					}
				} else {
					done = this.attackTarget(own, foes, reversed);
					break;
				}
			}
			case 1: {
				DialogUi.setHintText("使用物品");
				done = this.useItem(own, foes, reversed, false);
				break;
			}
			case -1: {
				DialogUi.setHintText("取消出手");
				return 0;
			}
			case 2: {
				DialogUi.setHintText("释放技能");
				// Chosen skills are available only once Game.variables[0] exceeds 300; otherwise a
				// message is shown and the loop asks again.
				if (Game.variables[0] > 300) {
					done = this.castChosenSkill(own, foes, reversed);
					break;
				}
				DialogUi.showMessage(Game.graphics, "技能暂时未开启", 10, 3);
				break;
			}
			case 3: {
				DialogUi.setHintText("商店购物");
				done = this.useShop(own);
				break;
			}
			case 4: {
				done = this.canRun();
				break;
			}
			case 5: {
				DialogUi.setHintText("未出手");
				done = true;
				break;
			}
			case 6: {
				DialogUi.setHintText("使用物品");
				// Codes 6 and 7 preselect an item id and take the medicine path of useItem, which
				// looks the id up among the party's items.
				Game.party.chosenItemId = Game.party.firstQuickItemId;
				done = this.useItem(own, foes, reversed, true);
				break;
			}
			case 7: {
				DialogUi.setHintText("使用物品");
				Game.party.chosenItemId = Game.party.secondQuickItemId;
				done = this.useItem(own, foes, reversed, true);
				break;
			}
			case 8: {
				// Needs the leader's charge at exactly 100, the cap that attackUnit enforces.
				if (Game.party.members[0].ultimateCharge == 100) {
					done = this.castUltimate(own, foes, reversed);
					break;
				}
				DialogUi.showMessage(Game.graphics, "怒气不足", 10, 0);
				break;
			}
			}
			// Runs after every handler, including ones that returned false, so each attempt gets
			// its outcome checked.
			Config.instance.endTurn();
			Game.actionFlag = false;
			if (Config.result == 2) {
				DialogUi.renderFrames(1);
				if ((Config.battleFlags & 0x40) == 0x0) {
					this.reviveTeam();
				}
				return 2;
			}
		}
		return 1;
	}

	// Offers to revive the whole party and, if accepted, resets the battle result
	private void reviveTeam() {
		// Both paths are skipped when battle flag 0x8 is set. With GameUtil.paidFlag set the offer
		// is a scrolling-text confirmation followed by Game.unloadStage(2); otherwise it depends
		// on DialogUi.purchaseItem with 2 returning true. Accepting calls updateCounts, sets every
		// unit's rage to its maximum, adds 1000 gold, sets tokenCount to 300, adds 2 to turnCount
		// and sets Config.result to 0.
		if (GameUtil.paidFlag) {
			if ((Config.battleFlags & 0x8) == 0x0
					&& DialogUi.showScrollingText(Game.graphics, "复活全体队友,生命、内力、怒气全满,获赠金1000金，", true)) {
				Game.unloadStage(2);
				Game.party.updateCounts();
				for (int i = 0; i < Game.party.units.length; ++i) {
					Game.party.units[i].rage = Game.party.units[i].maxRage;
				}
				Game.party.gold += 1000;
				Game.party.tokenCount = 300;
				Game.turnCount += 2;
				Config.result = 0;
			}
		} else if ((Config.battleFlags & 0x8) == 0x0
				&& DialogUi.purchaseItem(Game.graphics, 2)) {
			Game.party.updateCounts();
			for (int i = 0; i < Game.party.units.length; ++i) {
				Game.party.units[i].rage = Game.party.units[i].maxRage;
			}
			Game.party.gold += 1000;
			Game.party.tokenCount = 300;
			Game.turnCount += 2;
			Config.result = 0;
		}
	}

	/**
	 * Returns the code chooseAction dispatches: -1 cancel, 0 attackTarget, 1 useItem, 2
	 * castChosenSkill, 3 useShop, 4 canRun, 5 pass, 6 and 7 quick items, 8 castUltimate.
	 */
	public abstract int selectAction(final boolean auto);

	/**
	 * Returns the skill for castChosenSkill, or null, which makes chooseAction ask for an action
	 * again.
	 */
	public abstract Item selectSkill(final boolean autoPick);

	/**
	 * Returns the item for useItem's non-medicine path, or null to make chooseAction ask again.
	 */
	public abstract Item selectItem(final Group targetGroup, final boolean autoPick);

	/**
	 * Costs are signed deltas added to the pool, as the cast methods do, so a draining cost is
	 * negative. Only costType 2 is checked: each pool must stay at or above zero after adding the
	 * flat cost and the percentage of its current value. Example: hp 50, hpCostFlat -20,
	 * hpCostPercent -10 gives 50 - 20 - 5 = 25, which passes. On failure failText holds the
	 * message for the first short pool.
	 */
	public boolean canAfford(final int costType, final Item item) {
		if (costType == 2) {
			if (this.hp + item.hpCostFlat + item.hpCostPercent * this.hp / 100 < 0) {
				this.failText = "生命不足";
				return false;
			}
			if (this.mp + item.skillCost + item.mpCostPercent * this.mp / 100 < 0) {
				this.failText = "魔法不足";
				return false;
			}
			if (this.rage + item.rageCostFlat + item.rageCostPercent * this.rage / 100 < 0) {
				this.failText = "怒气不足";
				if (!Game.hardMode) {
					this.failText = "怒气不足|推荐开通三倍怒气|所向披靡威猛无敌";
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Plain attack: selects targets, walks the sprite toward them, then strikes, rolling crit and
	 * damage once per strike and applying the same number to every target. Returns false only when
	 * selection returns null, sending chooseAction back to selectAction; an empty selection
	 * returns true with no attack.
	 */
	public boolean attackTarget(final Group own, final Group foes, final boolean reversed) {
		DialogUi.setHintText("选择被打的对象");
		BattleUnit[] targets;
		// Reversed attacks pick one target through pickTargets; otherwise findTargets is asked for
		// two when areaHit is set.
		if (reversed) {
			targets = foes.pickTargets(2, this, 1);
			DialogUi.renderFrames(5);
		} else {
			targets = foes.findTargets(2, this, this.areaHit ? 2 : 1);
		}
		if (targets == null) {
			return false;
		}
		if (targets.length > 0) {
			DialogUi.setHintText(String.valueOf(this.displayName) + "开始攻击");
			final boolean savedFlip = this.mainSprite.flipX;
			// A confused attacker is mirrored when it stands nearer the screen centre than its
			// first target; savedFlip restores the facing at the end.
			if (this.confuseTurns > 0) {
				final int mid = Screen.screenWidth >> 1;
				if (Math.abs(this.screenX - mid) < Math.abs(targets[0].screenX - mid)) {
					this.mainSprite.flipX = !this.mainSprite.flipX;
				}
			}
			this.setAnimation(8);
			// moveToward steps from lastX and lastY and updates them, so an area attack chains
			// from one target to the next.
			this.lastX = this.screenX;
			this.lastY = this.screenY;
			if (this.areaHit) {
				for (int i = 0; i < targets.length; ++i) {
					this.moveToward(targets[i]);
				}
			} else if (DialogUi.currentPanel == null) {
				this.moveToward(targets[0]);
			} else if (DialogUi.currentPanel.typeId == 0 && DialogUi.currentPanel.displayName.equals("杜子腾")) {
				if (Game.variables[0] >= Game.minStat && Game.variables[0] <= Game.maxStat) {
					this.moveToward(targets[0]);
				}
			} else {
				this.moveToward(targets[0]);
			}
			// Strike count is 4, 3 or 2 for those attackCount values and 1 for anything else,
			// including 0.
			for (int i = 0; i < ((this.attackCount == 4) ? 4 : ((this.attackCount == 3) ? 3
					: ((this.attackCount == 2) ? 2 : 1))); ++i) {
				final boolean crit = GameUtil.randomBelow(9999) < this.posSpirit;
				// The whole crit bonus is halved: a crit adds posY / 2, or posY when ranged.
				// Example: posX 50, posY 80, roll 60 with a non-ranged crit gives 60 + 40 = 100.
				int damage = GameUtil.randomRange(this.posX, this.posY)
						+ (crit ? this.posY + (this.ranged ? this.posY : 0) : 0) / 2;
				// Scales damage by missing HP: damage 100 at hp 50 of maxHp 200 becomes 100 + 100
				// * 150 / 200 = 175.
				if (this.isCounter) {
					damage += damage * (this.maxHp - this.hp) / this.maxHp;
				}
				if (DialogUi.currentPanel == null) {
					this.setAnimation(crit ? 10 : 9);
				} else if (DialogUi.currentPanel.typeId == 0 && DialogUi.currentPanel.displayName.equals("杜子腾")) {
					if (Game.variables[0] < Game.minStat) {
						this.setAnimation(crit ? 11 : 11);
					} else if (Game.variables[0] > Game.maxStat) {
						this.setAnimation(crit ? 11 : 11);
					} else {
						this.setAnimation(crit ? 10 : 9);
					}
				} else {
					this.setAnimation(crit ? 10 : 9);
				}
				this.waitForAnimations(targets);
				if (!reversed & crit) {
					DialogUi.renderFrames(this.mainSprite.getAnimDuration());
				}
				for (int j = 0; j < targets.length; ++j) {
					targets[j].isTarget = false;
					this.attackUnit(targets[j], damage, crit);
				}
				// lastHit on the first target is still true only after a miss or dodge, so the
				// flash plays only for a crit that landed.
				if (crit && !targets[0].lastHit) {
					DialogUi.setFlash(3, 16711680);
				}
			}
			DialogUi.setHintText(null);
			if (this.skillName != null && this.rank == 1) {
			}
			// Groups are passed swapped because, from the target's side, foes is its own group.
			for (int i = 0; i < targets.length; ++i) {
				targets[i].onAction(foes, own, this);
			}
			this.mainSprite.flipX = savedFlip;
			DialogUi.renderFrames(2);
		}
		return true;
	}

	/**
	 * Resolves one strike against other. The popup slot at other.popupTail is primed and lastHit
	 * set first, so a miss or dodge leaves that slot showing a dodge; a landed hit goes through
	 * receiveDamage, which clears lastHit and advances the slot. Dead targets are ignored.
	 */
	public void attackUnit(final BattleUnit other, final int damage, final boolean crit) {
		if (!other.alive) {
			return;
		}
		other.lastHit = true;
		other.popupTimers[other.popupTail] = 15;
		other.updateHitRecord();
		// Hit chance is speed plus a third of the level gap, compared against randomBelow(99).
		// Example: speed 80, attacker level 10, target level 4 gives 80 + 6 / 3 = 82.
		this.hitChance = (short) (this.speed + (this.level - other.level) / 3);
		// With battle flag 0x40, enemy attackers get 999, well above the 99 bound of the hit roll;
		// the dodge roll still applies because 999 is under 9999.
		if ((Config.battleFlags & 0x40) != 0x0 && this instanceof Enemy) {
			this.hitChance = 999;
		}
		if (GameUtil.randomBelow(99) < this.hitChance) {
			// posDepth is the target's dodge threshold on the randomBelow(9999) scale; a frozen
			// target is struck whenever the hit roll passes.
			if ((this.hitChance < 9999 && GameUtil.randomBelow(9999) >= other.posDepth)
					|| other.freezeTurns > 0) {
				// Armour removes a percentage and attackRatio * posZ a flat amount, with a floor
				// of 1. Example: damage 200, armorNow 25, attackRatio 2, posZ 10 gives 150 - 20 =
				// 130.
				int dmg = damage * (100 - other.armorNow) / 100 - other.attackRatio * other.posZ;
				if (dmg <= 0) {
					dmg = 1;
				}
				other.critFlags[other.popupTail] = crit;
				other.receiveDamage(this, -dmg);
				// Both sides gain Game.rageGain on a landed hit, clamped to their maxRage.
				this.addRage(Game.rageGain);
				other.addRage(Game.rageGain);
				other.setAnimation(2);
				// For each party unit whose typeId matches the target's, the leader's charge gains
				// 2, capped at 100.
				for (int j = 0; j < Game.party.unitCount; ++j) {
					if (other.typeId == Game.party.units[j].typeId) {
						Game.party.members[0].ultimateCharge += 2;
						if (Game.party.members[0].ultimateCharge > 100) {
							Game.party.members[0].ultimateCharge = 100;
						}
					}
				}
			} else {
				other.setAnimation(3);
				DialogUi.setHintText(String.valueOf(other.displayName) + "躲过攻击");
			}
		} else {
			other.setAnimation(3);
		}
	}

	/**
	 * Only writes the slot at popupTail; the tail moves on in applyHpChange and receiveDamage. The
	 * four values are the x offset, height above screenY, x velocity and vertical velocity that
	 * draw integrates each frame.
	 */
	private void updateHitRecord() {
		this.popupOffsets[this.popupTail][0] = 0;
		this.popupOffsets[this.popupTail][1] = this.bodyHeight;
		this.popupOffsets[this.popupTail][2] = GameUtil.randomRange(0, 6) - 3;
		this.popupOffsets[this.popupTail][3] = GameUtil.randomRange(1, 2);
	}

	/**
	 * Stages a skill hit without changing HP: the mitigated damage, with attackUnit's formula and
	 * floor of 1, is stored negated in the target's current popup slot, and the cast methods pass
	 * that slot to receiveDamage after the animation. The status roll happens at once. Staging
	 * relies on nothing advancing the target's popupTail in between.
	 */
	public void applySkillHit(final BattleUnit other, final int damage, final boolean crit, final Item item) {
		other.playAnimation(item.effectId);
		int dmg = damage * (100 - other.armorNow) / 100 - other.attackRatio * other.posZ;
		if (dmg <= 0) {
			dmg = 1;
		}
		other.critFlags[other.popupTail] = crit;
		other.damageText[other.popupTail] = -dmg;
		other.applyStatus(item, this);
	}

	/**
	 * Negative changes are damage and raise Game.maxDamage when larger. HP is clamped to 0..maxHp;
	 * reaching 0 marks the unit dead, and overheal is removed from the shown number, e.g. hp 90 of
	 * 100 healed by 30 shows +10. It never sets alive back to true.
	 */
	public void applyHpChange(final int change) {
		this.hp += change;
		if (-change >= -999999999) {
			if (Game.maxDamage <= -change) {
				Game.maxDamage = -change;
			}
		}
		if ((Config.battleFlags & 0x40) != 0x0 && this instanceof Enemy) {
		}
		this.damageText[this.popupTail] = change;
		if (this.hp <= 0) {
			this.hp = 0;
			this.alive = false;
		} else if (this.hp > this.maxHp) {
			this.damageText[this.popupTail] -= this.hp - this.maxHp;
			this.hp = this.maxHp;
		}
		this.lastHit = false;
		this.popupTimers[this.popupTail] = 15;
		this.updateHitRecord();
		// Advancing modulo 7 means the eighth change reuses the first slot.
		++this.popupTail;
		this.popupTail %= 7;
	}

	/**
	 * Like applyHpChange, but also counts the hit in hitCount. With battle flag 0x40 an Enemy's HP
	 * and hitCount are left unchanged, yet the popup still shows the number and the death and
	 * overheal checks run on the unchanged HP.
	 */
	public void receiveDamage(final BattleUnit other, final int change) {
		if ((Config.battleFlags & 0x40) == 0x0 || !(this instanceof Enemy)) {
			++this.hitCount;
			this.hp += change;
			if (-change >= -999999999) {
				if (Game.maxDamage <= -change) {
					Game.maxDamage = -change;
				}
			}
		}
		this.damageText[this.popupTail] = change;
		if (this.hp <= 0) {
			this.hp = 0;
			this.alive = false;
		} else if (this.hp > this.maxHp) {
			this.damageText[this.popupTail] -= this.hp - this.maxHp;
			this.hp = this.maxHp;
		}
		this.lastHit = false;
		this.popupTimers[this.popupTail] = 15;
		this.updateHitRecord();
		++this.popupTail;
		this.popupTail %= 7;
	}

	public abstract void onAction(final Group source, final Group target, final BattleUnit actor);

	/**
	 * Adds a signed amount and clamps MP to 0..maxMp; addRage does the same for rage.
	 */
	public void addMp(final int amount) {
		this.mp += amount;
		this.mp = GameUtil.clamp(this.mp, 0, this.maxMp);
	}

	public void addRage(final int amount) {
		this.rage += amount;
		this.rage = GameUtil.clamp(this.rage, 0, this.maxRage);
	}

	/**
	 * Rolls freeze, then burn, then confuse, each against the item's chance minus this unit's
	 * current resistance; a later roll is made only if the earlier one failed, and a success
	 * clears the other two, so at most one status changes. Example: frostChance 30 and coldResNow
	 * 10 freeze when randomBelow(99) returns under 20.
	 */
	public void applyStatus(final Item item, final BattleUnit other) {
		if (GameUtil.randomBelow(99) < item.frostChance - this.coldResNow) {
			this.freezeTurns = item.frostTurns;
			this.burnTurns = 0;
			this.confuseTurns = 0;
			DialogUi.setHintText(String.valueOf(this.displayName) + "冰冻" + this.freezeTurns + "回合");
		} else if (GameUtil.randomBelow(99) < item.burnChance - this.burnResNow) {
			// Uses this unit's own attackRatio, baseZ and burnMultiplier, the same product
			// takeTurn applies per burn tick.
			this.burnPending = this.attackRatio * this.baseZ * this.burnMultiplier;
			this.burnTurns = item.burnTurns;
			this.confuseTurns = 0;
			this.freezeTurns = 0;
			DialogUi.setHintText(String.valueOf(this.displayName) + "灼烧" + this.burnTurns + "回合");
		} else if (GameUtil.randomBelow(99) < item.confuseChance - this.confuseResNow) {
			this.confuseTurns = item.confuseTurns;
			this.burnTurns = 0;
			this.freezeTurns = 0;
			DialogUi.setHintText(String.valueOf(this.displayName) + "混乱" + this.confuseTurns + "回合");
		}
	}

	/**
	 * Maps item.targetRange to a group and count: 0 and 3 pick one from own or foes, 1 and 4 pick
	 * item.targetCount, 2 and 5 take as many as the group has units and force pickTargets. Mask
	 * bit 0x2 is added unless the item can revive. Callers treat a null or empty result as
	 * failure.
	 */
	public BattleUnit[] selectTargets(final Group own, final Group foes, boolean reversed, final Item item) {
		Group chosen = null;
		int count = 1;
		switch (item.targetRange) {
		case 0: {
			chosen = own;
			count = 1;
			break;
		}
		case 1: {
			chosen = own;
			count = item.targetCount;
			break;
		}
		case 2: {
			chosen = own;
			count = own.units.length;
			reversed = true;
			break;
		}
		case 3: {
			chosen = foes;
			count = 1;
			break;
		}
		case 4: {
			chosen = foes;
			count = item.targetCount;
			break;
		}
		case 5: {
			chosen = foes;
			count = foes.units.length;
			reversed = true;
			break;
		}
		}
		int flags = 0;
		if (!item.canRevive) {
			flags |= 0x2;
		}
		if (reversed) {
			return chosen.pickTargets(flags, null, count);
		}
		return chosen.findTargets(flags, null, count);
	}

	/**
	 * Casts the party-size skill, Database.find(2, 15), 16 or 17 for one to three party units;
	 * other sizes return false. Order matters: targets, costs, cast animation, an effectPhase 2
	 * effect, staged damage or buffs, the rest of the animation with optional shake and flash, and
	 * only then the staged damage through receiveDamage. Game.actionFlag is set even when no
	 * target is chosen, and the leader's charge ends at 0.
	 */
	public boolean castUltimate(final Group own, final Group foes, final boolean reversed) {
		Item skill = null;
		if (Game.party.units.length == 1) {
			skill = Database.find(2, 15);
		} else if (Game.party.units.length == 2) {
			skill = Database.find(2, 16);
		} else if (Game.party.units.length == 3) {
			skill = Database.find(2, 17);
		}
		if (skill == null) {
			return false;
		}
		final BattleUnit[] targets = this.selectTargets(own, foes, reversed, skill);
		Game.actionFlag = true;
		if (targets == null) {
			return false;
		}
		if (targets.length <= 0) {
			return false;
		}
		// Costs are a percentage of the current pool plus a flat part, e.g. mp 200 with
		// mpCostPercent -10 and skillCost -30 changes MP by -50.
		if (skill.hpCostPercent != 0 || skill.hpCostFlat != 0) {
			this.applyHpChange(skill.hpCostPercent * this.hp / 100 + skill.hpCostFlat);
		}
		this.addMp(skill.mpCostPercent * this.mp / 100 + skill.skillCost);
		this.addRage(skill.rageCostPercent * this.rage / 100 + skill.rageCostFlat);
		DialogUi.setHintText("使用技能" + skill.name);
		for (int i = 0; i < targets.length; ++i) {
			targets[i].isTarget = false;
		}
		if (skill.effectType == 0) {
			this.setAnimation(7);
		} else {
			this.setAnimation(7);
		}
		this.playAnimation(skill.castAnimId);
		// A quarter of the caster's animation plays before any effect.
		DialogUi.renderFrames(this.mainSprite.getAnimDuration() / 4);
		if (skill.effectPhase == 2) {
			this.applyItemEffect(skill, own, foes, targets[0]);
		}
		if (skill.effectType == 0) {
			final boolean crit = GameUtil.randomBelow(9999) < this.posSpirit;
			// Unlike a plain attack, only the ranged part is halved and the sum is scaled by
			// skillPower percent. Example: roll 60, posY 80, ranged posX 50 and skillPower 50 give
			// (60 + 80 + 25) * 150 / 100 = 247.
			int damage = (GameUtil.randomRange(this.posX, this.posY)
					+ (crit ? this.posY + (this.ranged ? this.posX : 0) / 2 : 0))
					* (100 + skill.skillPower) / 100;
			if (this.isCounter) {
				damage += damage * (this.maxHp - this.hp) / this.maxHp;
			}
			for (int j = 0; j < targets.length; ++j) {
				this.applySkillHit(targets[j], damage, crit, skill);
			}
		} else if (skill.effectType == 1) {
			DialogUi.renderFrames(this.barSprite.getAnimDuration() / 2);
			for (int i = 0; i < targets.length; ++i) {
				targets[i].applySkillEffect(skill);
				targets[i].playAnimation(skill.effectId);
			}
		}
		// Timing follows the first target's effect animation: animDelay frames pass before
		// effectPhase 1 and the shake or flash, then the remaining animLength - animDelay, e.g. 8
		// then 12 for a 20-frame effect.
		final int animLength = targets[0].barSprite.getAnimDuration();
		DialogUi.renderFrames(skill.animDelay);
		if (skill.effectPhase == 1) {
			this.applyItemEffect(skill, own, foes, targets[0]);
		}
		if (skill.flashMode == 1) {
			DialogUi.setShake(true, false);
		} else if (skill.flashMode == 2) {
			DialogUi.setShake(false, true);
		} else if (skill.flashMode == 3) {
			DialogUi.setShake(true, true);
		}
		if (skill.tint == 1) {
			DialogUi.setFlash(animLength - skill.animDelay, 16711680);
		} else if (skill.tint == 2) {
			DialogUi.setFlash(animLength - skill.animDelay, 16777215);
		}
		DialogUi.renderFrames(animLength - skill.animDelay);
		if (skill.effectType == 0) {
			for (int k = 0; k < targets.length; ++k) {
				// Reads back the value applySkillHit staged in the target's current slot;
				// receiveDamage then applies it and advances the slot.
				targets[k].receiveDamage(this, targets[k].damageText[targets[k].popupTail]);
				targets[k].onAction(foes, own, this);
			}
		}
		DialogUi.setBlackout(false);
		Config.instance.endTurn();
		Game.party.members[0].ultimateCharge = 0;
		return true;
	}

	/**
	 * Same sequence as castUltimate with the fixed skill Database.find(2, 36) and caster animation
	 * 11; chooseAction reaches it from code 0 through the panel check. It also resets the leader's
	 * charge to 0.
	 */
	public boolean castFirstSkill(final Group own, final Group foes, final boolean reversed) {
		final Item skill = Database.find(2, 36);
		if (skill == null) {
			return false;
		}
		final BattleUnit[] targets = this.selectTargets(own, foes, reversed, skill);
		Game.actionFlag = true;
		if (targets == null) {
			return false;
		}
		if (targets.length <= 0) {
			return false;
		}
		if (skill.hpCostPercent != 0 || skill.hpCostFlat != 0) {
			this.applyHpChange(skill.hpCostPercent * this.hp / 100 + skill.hpCostFlat);
		}
		this.addMp(skill.mpCostPercent * this.mp / 100 + skill.skillCost);
		this.addRage(skill.rageCostPercent * this.rage / 100 + skill.rageCostFlat);
		DialogUi.setHintText("使用技能" + skill.name);
		for (int i = 0; i < targets.length; ++i) {
			targets[i].isTarget = false;
		}
		if (skill.effectType == 0) {
			this.setAnimation(11);
		} else {
			this.setAnimation(11);
		}
		this.playAnimation(skill.castAnimId);
		DialogUi.renderFrames(this.mainSprite.getAnimDuration() / 4);
		if (skill.effectPhase == 2) {
			this.applyItemEffect(skill, own, foes, targets[0]);
		}
		if (skill.effectType == 0) {
			final boolean crit = GameUtil.randomBelow(9999) < this.posSpirit;
			int damage = (GameUtil.randomRange(this.posX, this.posY)
					+ (crit ? this.posY + (this.ranged ? this.posX : 0) / 2 : 0))
					* (100 + skill.skillPower) / 100;
			if (this.isCounter) {
				damage += damage * (this.maxHp - this.hp) / this.maxHp;
			}
			for (int j = 0; j < targets.length; ++j) {
				this.applySkillHit(targets[j], damage, crit, skill);
			}
		} else if (skill.effectType == 1) {
			DialogUi.renderFrames(this.barSprite.getAnimDuration() / 2);
			for (int i = 0; i < targets.length; ++i) {
				targets[i].applySkillEffect(skill);
				targets[i].playAnimation(skill.effectId);
			}
		}
		// Same timing rule as in castUltimate: animDelay frames, then the rest of the first
		// target's effect animation.
		final int animLength = targets[0].barSprite.getAnimDuration();
		DialogUi.renderFrames(skill.animDelay);
		if (skill.effectPhase == 1) {
			this.applyItemEffect(skill, own, foes, targets[0]);
		}
		if (skill.flashMode == 1) {
			DialogUi.setShake(true, false);
		} else if (skill.flashMode == 2) {
			DialogUi.setShake(false, true);
		} else if (skill.flashMode == 3) {
			DialogUi.setShake(true, true);
		}
		if (skill.tint == 1) {
			DialogUi.setFlash(animLength - skill.animDelay, 16711680);
		} else if (skill.tint == 2) {
			DialogUi.setFlash(animLength - skill.animDelay, 16777215);
		}
		DialogUi.renderFrames(animLength - skill.animDelay);
		if (skill.effectType == 0) {
			for (int k = 0; k < targets.length; ++k) {
				targets[k].receiveDamage(this, targets[k].damageText[targets[k].popupTail]);
				targets[k].onAction(foes, own, this);
			}
		}
		DialogUi.setBlackout(false);
		Config.instance.endTurn();
		Game.party.members[0].ultimateCharge = 0;
		return true;
	}

	/**
	 * Same as castFirstSkill but with skill Database.find(2, 37).
	 */
	public boolean castSecondSkill(final Group own, final Group foes, final boolean reversed) {
		final Item skill = Database.find(2, 37);
		if (skill == null) {
			return false;
		}
		final BattleUnit[] targets = this.selectTargets(own, foes, reversed, skill);
		Game.actionFlag = true;
		if (targets == null) {
			return false;
		}
		if (targets.length <= 0) {
			return false;
		}
		if (skill.hpCostPercent != 0 || skill.hpCostFlat != 0) {
			this.applyHpChange(skill.hpCostPercent * this.hp / 100 + skill.hpCostFlat);
		}
		this.addMp(skill.mpCostPercent * this.mp / 100 + skill.skillCost);
		this.addRage(skill.rageCostPercent * this.rage / 100 + skill.rageCostFlat);
		DialogUi.setHintText("使用技能" + skill.name);
		for (int i = 0; i < targets.length; ++i) {
			targets[i].isTarget = false;
		}
		if (skill.effectType == 0) {
			this.setAnimation(11);
		} else {
			this.setAnimation(11);
		}
		this.playAnimation(skill.castAnimId);
		DialogUi.renderFrames(this.mainSprite.getAnimDuration() / 4);
		if (skill.effectPhase == 2) {
			this.applyItemEffect(skill, own, foes, targets[0]);
		}
		if (skill.effectType == 0) {
			final boolean crit = GameUtil.randomBelow(9999) < this.posSpirit;
			int damage = (GameUtil.randomRange(this.posX, this.posY)
					+ (crit ? this.posY + (this.ranged ? this.posX : 0) / 2 : 0))
					* (100 + skill.skillPower) / 100;
			if (this.isCounter) {
				damage += damage * (this.maxHp - this.hp) / this.maxHp;
			}
			for (int j = 0; j < targets.length; ++j) {
				this.applySkillHit(targets[j], damage, crit, skill);
			}
		} else if (skill.effectType == 1) {
			DialogUi.renderFrames(this.barSprite.getAnimDuration() / 2);
			for (int i = 0; i < targets.length; ++i) {
				targets[i].applySkillEffect(skill);
				targets[i].playAnimation(skill.effectId);
			}
		}
		final int animLength = targets[0].barSprite.getAnimDuration();
		DialogUi.renderFrames(skill.animDelay);
		if (skill.effectPhase == 1) {
			this.applyItemEffect(skill, own, foes, targets[0]);
		}
		if (skill.flashMode == 1) {
			DialogUi.setShake(true, false);
		} else if (skill.flashMode == 2) {
			DialogUi.setShake(false, true);
		} else if (skill.flashMode == 3) {
			DialogUi.setShake(true, true);
		}
		if (skill.tint == 1) {
			DialogUi.setFlash(animLength - skill.animDelay, 16711680);
		} else if (skill.tint == 2) {
			DialogUi.setFlash(animLength - skill.animDelay, 16777215);
		}
		DialogUi.renderFrames(animLength - skill.animDelay);
		if (skill.effectType == 0) {
			for (int k = 0; k < targets.length; ++k) {
				// Applies the damage staged by applySkillHit, as in castUltimate.
				targets[k].receiveDamage(this, targets[k].damageText[targets[k].popupTail]);
				targets[k].onAction(foes, own, this);
			}
		}
		DialogUi.setBlackout(false);
		Config.instance.endTurn();
		Game.party.members[0].ultimateCharge = 0;
		return true;
	}

	/**
	 * Casts the skill returned by selectSkill, following castUltimate's sequence with caster
	 * animation 7. Unlike the fixed skills it neither sets Game.actionFlag nor resets the leader's
	 * charge.
	 */
	public boolean castChosenSkill(final Group own, final Group foes, final boolean reversed) {
		DialogUi.setHintText("选择技能");
		final Item item = this.selectSkill(reversed);
		if (item == null) {
			return false;
		}
		final BattleUnit[] targets = this.selectTargets(own, foes, reversed, item);
		if (targets == null) {
			return false;
		}
		if (targets.length <= 0) {
			return false;
		}
		if (item.hpCostPercent != 0 || item.hpCostFlat != 0) {
			this.applyHpChange(item.hpCostPercent * this.hp / 100 + item.hpCostFlat);
		}
		this.addMp(item.mpCostPercent * this.mp / 100 + item.skillCost);
		this.addRage(item.rageCostPercent * this.rage / 100 + item.rageCostFlat);
		DialogUi.setHintText("使用技能" + item.name);
		for (int i = 0; i < targets.length; ++i) {
			targets[i].isTarget = false;
		}
		if (item.effectType == 0) {
			this.setAnimation(7);
		} else {
			this.setAnimation(7);
		}
		this.playAnimation(item.castAnimId);
		DialogUi.renderFrames(this.mainSprite.getAnimDuration() / 4);
		if (item.effectPhase == 2) {
			this.applyItemEffect(item, own, foes, targets[0]);
		}
		if (item.effectType == 0) {
			final boolean crit = GameUtil.randomBelow(9999) < this.posSpirit;
			int damage = (GameUtil.randomRange(this.posX, this.posY)
					+ (crit ? this.posY + (this.ranged ? this.posX : 0) / 2 : 0))
					* (100 + item.skillPower) / 100;
			if (this.isCounter) {
				damage += damage * (this.maxHp - this.hp) / this.maxHp;
			}
			for (int j = 0; j < targets.length; ++j) {
				this.applySkillHit(targets[j], damage, crit, item);
			}
		} else if (item.effectType == 1) {
			DialogUi.renderFrames(this.barSprite.getAnimDuration() / 2);
			for (int i = 0; i < targets.length; ++i) {
				targets[i].applySkillEffect(item);
				targets[i].playAnimation(item.effectId);
			}
		}
		final int animLength = targets[0].barSprite.getAnimDuration();
		DialogUi.renderFrames(item.animDelay);
		if (item.effectPhase == 1) {
			this.applyItemEffect(item, own, foes, targets[0]);
		}
		if (item.flashMode == 1) {
			DialogUi.setShake(true, false);
		} else if (item.flashMode == 2) {
			DialogUi.setShake(false, true);
		} else if (item.flashMode == 3) {
			DialogUi.setShake(true, true);
		}
		if (item.tint == 1) {
			DialogUi.setFlash(animLength - item.animDelay, 16711680);
		} else if (item.tint == 2) {
			DialogUi.setFlash(animLength - item.animDelay, 16777215);
		}
		DialogUi.renderFrames(animLength - item.animDelay);
		if (item.effectType == 0) {
			for (int k = 0; k < targets.length; ++k) {
				targets[k].receiveDamage(this, targets[k].damageText[targets[k].popupTail]);
				targets[k].onAction(foes, own, this);
			}
		}
		DialogUi.setBlackout(false);
		Config.instance.endTurn();
		return true;
	}

	/**
	 * With usingMedicine the item is the party item whose id equals chosenItemId among
	 * getItemsMatching({0, 4, 5}, true); otherwise selectItem chooses. Returns false when nothing
	 * is found or chosen, so chooseAction asks again. Escape items are blocked by battle flag 0x4
	 * and act on the caster's group; other items consume one only after targets are confirmed and
	 * return keepsTurn, so false lets the same unit choose another action.
	 */
	public boolean useItem(final Group own, final Group foes, final boolean reversed, final boolean usingMedicine) {
		Item item = null;
		if (usingMedicine) {
			DialogUi.setHintText("选择用药对象");
			final Item[] items = Game.party.getItemsMatching(new int[] { 0, 4, 5 }, true);
			for (int i = 0; i < items.length; ++i) {
				if (items[i].itemId == Game.party.chosenItemId) {
					item = items[i];
					break;
				}
			}
		} else {
			DialogUi.setHintText("选择物品");
			item = this.selectItem(own, reversed);
		}
		if (item == null) {
			return false;
		}
		DialogUi.setHintText("使用物品" + item.name);
		if (item.escapes) {
			if ((Config.battleFlags & 0x4) != 0x0) {
				DialogUi.showMessage(Game.graphics, "不允许逃跑", -1, 3);
				return false;
			}
			this.applyEffect(own, item);
			Game.party.removeItem(item.itemId, 1);
			this.setAnimation(4);
			this.playAnimation(9);
			DialogUi.renderFrames(this.barSprite.getAnimDuration() / 2);
			this.setAnimation(0);
			DialogUi.renderFrames(2);
			return true;
		} else {
			final BattleUnit[] targets = this.selectTargets(own, foes, reversed, item);
			if (targets == null) {
				return false;
			}
			if (targets.length == 0) {
				return false;
			}
			Game.party.removeItem(item.itemId, 1);
			this.setAnimation(4);
			for (int i = 0; i < targets.length; ++i) {
				// Healing items get a fresh popup timer and motion before applyEffect records the
				// amount in that slot.
				if (item.hpRestorePercent > 0 || item.healAmount > 0) {
					targets[i].popupTimers[targets[i].popupTail] = 15;
					targets[i].updateHitRecord();
				}
				targets[i].applyEffect(own, item);
			}
			this.waitForAnimations(targets);
			return item.keepsTurn;
		}
	}

	/**
	 * Opens a menu with the item Database.find(1, Game.itemTable[0][1]); the cast to Hero throws
	 * ClassCastException for any other subclass. Returning false means the unit still has to
	 * choose an action afterwards.
	 */
	public boolean useShop(final Group own) {
		DialogUi.runMenu((Hero) this, new Item[] { Database.find(1, Game.itemTable[0][1]) });
		return false;
	}

	/**
	 * Draws the unit each frame and advances its animations and popups. The shadow sprite is shown
	 * and looped only while isTarget is set. Popups walk the ring from popupHead to popupTail,
	 * treating a wrapped tail as tail + 7; e.g. head 5 and tail 2 visit slots 5, 6, 0 and 1. The
	 * main sprite animation pauses while frozen.
	 */
	public void draw(final Graphics graphics) {
		if (this.mainSprite.active && this.mainSprite.visible) {
			this.mainSprite.draw(graphics, 0, 0);
		}
		if (this.isTarget) {
			this.shadowSprite.active = true;
			this.shadowSprite.visible = true;
			this.shadowSprite.loop = true;
			this.shadowSprite.draw(graphics, 0, 0);
			this.shadowSprite.tickAnim();
		} else {
			this.shadowSprite.active = false;
			this.shadowSprite.visible = false;
		}
		if (this.barSprite.active) {
			this.barSprite.draw(graphics, 0, 0);
			this.barSprite.tickAnim();
		}
		int popupEnd = this.popupTail;
		if (this.popupHead > this.popupTail) {
			popupEnd = this.popupTail + 7;
		}
		for (int slot = this.popupHead; slot < popupEnd; ++slot) {
			final int i = slot % 7;
			if (this.popupTimers[i] > 0) {
				// Dodge popup: its text rises 2 pixels per frame as the timer counts down from 15.
				// lastHit is per unit, so it applies to every live slot.
				if (this.lastHit) {
					System.out.println("闪避进来了！~");
					DialogUi.drawDigits(graphics, this.critFlags[i] ? 4 : 3, 0,
							DialogUi.loadBytes("闪和避"), this.screenX,
							this.screenY - this.bodyHeight - 15 - (15 - this.popupTimers[i]) * 2, 2);
					DialogUi.drawDigits(graphics, this.critFlags[i] ? 1 : 1, 0, DialogUi.loadBytes("闪和避"),
							this.screenX + this.popupOffsets[i][0], this.screenY - this.popupOffsets[i][1], 2);
					--this.popupTimers[i];
				} else if (this.damageText[i] != 0) {
					if (this.critFlags[i]) {
						DialogUi.drawDigits(graphics, this.critFlags[i] ? 1 : 1, 0,
								DialogUi.loadBytes("暴" + ((this.damageText[i] > 0) ? '+' : '-')
										+ String.valueOf(Math.abs(this.damageText[i]))),
								this.screenX + this.popupOffsets[i][0], this.screenY - this.popupOffsets[i][1],
								2);
					} else {
						DialogUi.drawDigits(graphics, this.critFlags[i] ? 1 : 1, 0,
								DialogUi.loadBytes(((this.damageText[i] > 0) ? '+' : '-')
										+ String.valueOf(Math.abs(this.damageText[i]))),
								this.screenX + this.popupOffsets[i][0], this.screenY - this.popupOffsets[i][1],
								2);
					}
					// A bounce: x moves by its velocity, vertical velocity drops by 3 per frame
					// and height changes by it; below zero the height is mirrored, vertical speed
					// keeps 5/6 and x velocity 3/4. Example: height 40 with velocity 2 becomes
					// velocity -1 and height 39.
					this.popupOffsets[i][0] += this.popupOffsets[i][2];
					this.popupOffsets[i][3] -= 3;
					this.popupOffsets[i][1] += this.popupOffsets[i][3];
					if (this.popupOffsets[i][1] < 0) {
						this.popupOffsets[i][1] = Math.abs(this.popupOffsets[i][1]);
						this.popupOffsets[i][3] = Math.abs(this.popupOffsets[i][3] * 5 / 6);
						this.popupOffsets[i][2] = this.popupOffsets[i][2] * 3 / 4;
					}
					--this.popupTimers[i];
				}
			}
		}
		// When six slots are pending the head moves on by one, e.g. head 0 and tail 6 moves head
		// to 1.
		if (popupEnd == this.popupHead + 7 - 1) {
			++this.popupHead;
			this.popupHead %= 7;
		}
		if (this.freezeTurns <= 0) {
			this.mainSprite.tickAnim();
		}
	}

	public abstract void setAnimation(final int animation);

	/**
	 * Plays an effect on barSprite at the main sprite's position; ids 3 and 11 are raised by two
	 * thirds and one third of bodyHeight.
	 */
	public void playAnimation(final int animation) {
		switch (animation) {
		case 3:
			this.barSprite.setState(animation, true, true, false, false, this.mainSprite.posX,
					this.mainSprite.posY - this.bodyHeight * 2 / 3);
			break;
		case 11:
			this.barSprite.setState(animation, true, true, false, false, this.mainSprite.posX,
					this.mainSprite.posY - this.bodyHeight * 1 / 3);
			break;
		default:
			this.barSprite.setState(animation, true, true, false, false, this.mainSprite.posX, this.mainSprite.posY);
			break;
		}
	}

	/**
	 * Shows one looping status effect, freeze taking priority over confusion and confusion over
	 * burn, or hides the bar sprite when none is active. Dead units are left unchanged.
	 */
	public void drawStatusBar() {
		if (!this.alive) {
			return;
		}
		if (this.freezeTurns > 0) {
			this.barSprite.setState(4, true, false, true, false, this.screenX, this.screenY);
		} else if (this.confuseTurns > 0) {
			this.barSprite.setState(3, true, false, true, false, this.screenX,
					this.screenY - this.bodyHeight * 2 / 3);
		} else if (this.burnTurns > 0) {
			this.barSprite.setState(2, true, false, true, false, this.screenX, this.screenY);
		} else {
			this.barSprite.setActive(false);
		}
	}

	/**
	 * Prepares the screen for a skill: drawLoadingProgress gets item.soundId; highlightCaster
	 * hides every sprite of the caster's group except the caster, highlightTarget hides every foe
	 * except target, and resetPlacement moves the highlighted target and the caster to fixed
	 * positions.
	 */
	public void applyItemEffect(final Item item, final Group own, final Group foes, final BattleUnit target) {
		DialogUi.drawLoadingProgress(item.soundId);
		if (item.highlightCaster) {
			for (int i = 0; i < own.units.length; ++i) {
				own.units[i].mainSprite.setVisible(false);
			}
			this.mainSprite.setVisible(true);
		}
		if (item.highlightTarget) {
			for (int i = 0; i < foes.units.length; ++i) {
				foes.units[i].mainSprite.setVisible(false);
			}
			if (item.resetPlacement) {
				target.resetPlacement();
			}
			target.mainSprite.setVisible(true);
		}
		if (item.resetPlacement) {
			this.resetPlacement();
		}
	}

	/**
	 * Slides the sprite toward other over three rendered frames, starting at lastX and lastY and
	 * stopping where the two half widths meet. Example: dx 100 with widths 20 and 30 gives stepX
	 * 75 and halfX 37, so the frames place it at +0, +37 and +74. Y moves in halves of dy plus one
	 * pixel. Null does nothing.
	 */
	public void moveToward(final BattleUnit other) {
		if (other != null) {
			final int dx = other.screenX - this.lastX;
			final int dy = other.screenY - this.lastY;
			final int stepX = (Math.abs(dx) - other.bodyWidth / 2 - this.bodyWidth / 2) * ((dx > 0) ? 1 : -1);
			final int halfX = stepX >> 1;
			final int halfY = dy >> 1;
			for (int step = 0; step < 3; ++step) {
				this.mainSprite.posX = this.lastX + GameUtil.clamp(halfX * step, 0, stepX);
				this.mainSprite.posY = this.lastY + GameUtil.clamp(halfY * step, 0, dy) + 1;
				DialogUi.renderFrames(1);
			}
			this.lastX = (short) this.mainSprite.posX;
			this.lastY = (short) this.mainSprite.posY;
		}
	}

	/**
	 * Places main and bar sprites a quarter screen width in from the unit's side, at three fifths
	 * of the height; e.g. a 240 by 320 screen gives x 60 or 180 and y 192.
	 */
	private void resetPlacement() {
		final int insetX = Screen.screenWidth / 4;
		final int placeY = Screen.screenHeight * 3 / 5;
		if (this.screenX < Screen.screenWidth / 2) {
			this.mainSprite.posX = this.barSprite.posX = insetX;
			this.mainSprite.posY = this.barSprite.posY = placeY;
		} else {
			this.mainSprite.posX = this.barSprite.posX = Screen.screenWidth - insetX;
			this.mainSprite.posY = this.barSprite.posY = placeY;
		}
	}

	/**
	 * Renders frames until the attacker's animation finishes, at most four (tries 0 to 3),
	 * returning finished target sprites to animation 0; an active unfinished effect on any target
	 * keeps the loop going within that limit. Seven more frames follow.
	 */
	private void waitForAnimations(final BattleUnit[] targets) {
		int tries = 0;
		boolean done = false;
		while (!done && tries++ <= 3) {
			DialogUi.renderFrames(1);
			if (this.mainSprite.animDone) {
				this.setAnimation(0);
				done = true;
			}
			for (int i = 0; i < targets.length; ++i) {
				if (targets[i].mainSprite.animDone) {
					targets[i].setAnimation(0);
				}
				if (targets[i].barSprite.active && !targets[i].barSprite.animDone) {
					done = false;
				}
			}
		}
		DialogUi.renderFrames(7);
	}

	/**
	 * Type 0 restores HP, MP and rage by a percentage of each maximum plus a flat amount, e.g.
	 * maxHp 200 with 25 percent and 10 flat heals 60; a reviving item then sets alive, which
	 * applyHpChange never does, clears statuses and buffs and, unless keepsTurn, clears turnDone
	 * for the whole group. Type 4 clears the chosen statuses and, for escape items, marks own
	 * finished. Other types do nothing.
	 */
	public void applyEffect(final Group own, final Item item) {
		switch (item.effectType) {
		case 0: {
			this.applyHpChange(this.maxHp * item.hpRestorePercent / 100 + item.healAmount);
			this.addMp(this.maxMp * item.mpRestorePercent / 100 + item.mpRestoreFlat);
			this.addRage(this.maxRage * item.rageRestorePercent / 100 + item.rageRestoreFlat);
			if (item.canRevive) {
				this.alive = true;
				this.moveTurns = -1;
				this.confuseTurns = 0;
				this.freezeTurns = 0;
				this.burnTurns = 0;
				if (!item.keepsTurn && own.units != null) {
					for (int i = 0; i < own.units.length; ++i) {
						own.units[i].turnDone = false;
					}
				}
				break;
			}
			break;
		}
		case 4: {
			if (item.clearsFreeze) {
				this.freezeTurns = 0;
			}
			if (item.clearsBurn) {
				this.burnTurns = 0;
			}
			if (item.clearsConfusion) {
				this.confuseTurns = 0;
			}
			if (item.escapes) {
				own.finished = true;
				break;
			}
			break;
		}
		}
	}

	/**
	 * Revives as applyEffect does, then for buffTimer > 0 starts a buff of that many turns:
	 * offsets are percentages of base stats (dx and dy both use dxyPercent) and per-turn HP and MP
	 * changes come from the maxima. updateMovement runs at once, so the first turn applies
	 * immediately. Example: buffTimer 3, baseX 100, dxyPercent 20 gives posX 120 with two turns
	 * left.
	 */
	public void applySkillEffect(final Item item) {
		if (item.canRevive) {
			this.alive = true;
			this.moveTurns = -1;
			this.confuseTurns = 0;
			this.freezeTurns = 0;
			this.burnTurns = 0;
		}
		if (item.buffTimer > 0) {
			this.moveTurns = item.buffTimer;
			this.dzOffset = this.baseZ * item.dzPercent / 100;
			this.dyOffset = this.baseY * item.dxyPercent / 100;
			this.dxOffset = this.baseX * item.dxyPercent / 100;
			this.moveSpeedX = this.maxHp * item.moveXPercent / 100 + item.moveXFlat;
			this.moveSpeedY = this.maxMp * item.moveYPercent / 100 + item.moveYFlat;
			this.updateMovement();
		}
	}

	/**
	 * Running fails outright with battle flag 0x40; otherwise it succeeds only when
	 * DialogUi.purchaseItem with 13 returns true.
	 */
	public boolean canRun() {
		if ((Config.battleFlags & 0x40) != 0x0) {
			return false;
		}
		if (DialogUi.purchaseItem(Game.graphics, 13)) {
			return true;
		}
		return false;
	}
}
