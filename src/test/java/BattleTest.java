import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 13-16 (and the refused "kill all" and revive offers of job 25): a patrol battle and the
 * scripted battles of map 1 played from the keys - the command menu, the rules of hit, damage
 * and critical, enemies acting, escape, win rewards and level-up, defeat and the scripted loss.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.newGame();
	}

	/* ---- reading and setting the game's objects ---- */

	private static Object party() throws Exception {
		return Emulator.get("Game", "party");
	}

	private static Object hero(int index) throws Exception {
		return ((Object[]) Emulator.get("Game", "party", "members"))[index];
	}

	private static Object foe(int index) throws Exception {
		return ((Object[]) Emulator.get("Config", "instance", "enemySide", "units"))[index];
	}

	private static int num(Object owner, String name) throws Exception {
		return ((Number) owner.getClass().getField(name).get(owner)).intValue();
	}

	private static void put(Object owner, String name, int value) throws Exception {
		Field field = owner.getClass().getField(name);
		if (field.getType() == short.class) {
			field.setShort(owner, (short) value);
		} else {
			field.setInt(owner, value);
		}
	}

	private static boolean knows(Object hero, int skill) throws Exception {
		for (short code : (short[]) hero.getClass().getField("statusCodes").get(hero)) {
			if (code == skill) {
				return true;
			}
		}
		return false;
	}

	/** Fixes a unit's next plain attack or skill: the roll, the critical chance and the hit chance. */
	private static void fixAttack(Object unit, int roll, boolean critical, boolean hits) throws Exception {
		put(unit, "posX", roll);
		put(unit, "posY", roll);
		put(unit, "posSpirit", critical ? 10000 : 0);
		put(unit, "speed", hits ? 200 : 0);
	}

	/** Watches a unit's hp on its own thread: the highest value seen and whether it ever fell. */
	private static final class HpWatch extends Thread {
		private final Object unit;
		volatile int highest;
		volatile boolean fell;
		volatile boolean done;

		HpWatch(Object unit) throws Exception {
			this.unit = unit;
			highest = num(unit, "hp");
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			int last = highest;
			while (!done) {
				try {
					int hp = num(unit, "hp");
					highest = Math.max(highest, hp);
					fell |= hp < last;
					last = hp;
					Thread.sleep(5);
				} catch (Exception e) {
					return;
				}
			}
		}
	}

	/* ---- the battle's screens ---- */

	/**
	 * Emulator.press, for screens that also clear the input each frame (the command cross, the
	 * item grid, the shop): the press counts as taken once a frame saw it or cleared it.
	 */
	private static void press(int keyCode) throws Exception {
		Object screen = Emulator.get("Game", "screen");
		Emulator.call(screen, "keyPressed", keyCode);
		for (int i = 0; i < 100 && Emulator.getInt("Screen", "lastKeyState") == 0
				&& Emulator.getInt("Screen", "keyState") != 0; i++) {
			Thread.sleep(10);
		}
		Emulator.call(screen, "keyReleased", keyCode);
		Thread.sleep(250);
	}

	private static void press(int keyCode, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			press(keyCode);
		}
	}

	/** The hero pick (Party.findUnit): OK takes the first hero still to act. */
	private static void pickHero() throws Exception {
		Emulator.waitForScreen("findUnit");
		Thread.sleep(200);
		press(Emulator.FIRE);
	}

	/** The command cross: a direction moves to a command, OK takes it; OK alone attacks. */
	private static void command(int key) throws Exception {
		Emulator.waitForScreen("runItemInfo");
		Thread.sleep(200);
		if (key != Emulator.FIRE) {
			press(key);
		}
		press(Emulator.FIRE);
	}

	/** The target pick: OK takes the first unit offered. */
	private static void pickTarget() throws Exception {
		Emulator.waitForScreen("findTargets");
		Thread.sleep(200);
		press(Emulator.FIRE);
	}

	/** In the item grid: moves right to the column and takes the item. */
	private static void takeItem(int column) throws Exception {
		Emulator.waitForScreen("selectItem");
		Thread.sleep(200);
		press(Emulator.RIGHT, column);
		press(Emulator.FIRE);
	}

	/** Waits until the battle next asks for a hero, or has ended. */
	private static void waitForNextPickOrEnd() throws Exception {
		Emulator.waitUntil("the next hero pick or the end",
				() -> Emulator.inScreen("findUnit") || !Emulator.inScreen("fightLoop"));
	}

	/**
	 * Every hero attacks the first foe, every message is closed and every offer refused, until
	 * the stop condition holds or the battle is over. Returns whether the revive offer showed.
	 */
	private static boolean attackUntil(Emulator.Condition stop) throws Exception {
		boolean offered = false;
		for (int i = 0; i < 600 && Emulator.inScreen("runBattle") && !stop.holds(); i++) {
			if (Emulator.inScreen("showConfirm")) {
				offered |= Emulator.inScreen("reviveTeam");
				press(Emulator.RIGHT_SOFT);
			} else if (Emulator.inScreen("showMessage")) {
				Thread.sleep(500);
				press(Emulator.LEFT_SOFT);
			} else if (Emulator.inScreen("selectEntries") || Emulator.inScreen("runItemInfo")) {
				Thread.sleep(200);
				press(Emulator.FIRE);
			} else {
				Thread.sleep(100);
			}
		}
		return offered;
	}

	/** Talks to the NPC whose talk box is around (x, 56) and closes its first speech. */
	private static void talkTo(int x) throws Exception {
		Emulator.teleport(x, 56);
		press(Emulator.FIRE);
		Emulator.waitForScreen("showDialogue");
		press(Emulator.FIRE);
	}

	/** A scripted battle's opening message (Config.showMessage). */
	private static void closeBattleMessage() throws Exception {
		Emulator.waitUntil("the battle's opening message",
				() -> Emulator.inScreen("runBattle") && Emulator.inScreen("showDialogue"));
		Thread.sleep(200);
		press(Emulator.FIRE);
	}

	/* ---- the tests ---- */

	@Test
	public void a_patrolBattleCommandMenuItemsShopAndEscape() throws Exception {
		Object party = party();
		Object leader = hero(0);
		put(party, "gold", 100);
		put(leader, "hp", 100);
		Emulator.teleport(408, 344);
		Emulator.waitForScreen("findUnit");
		HpWatch watch = new HpWatch(leader);
		assertEquals("the battle frame takes the first colour of its table", 0xE9D874, Emulator.getInt("DialogUi", "frameColor"));

		// Turn 1: skill still closed, "kill all" refused by billing, cancel, cancelled item, a potion.
		pickHero();
		command(Emulator.LEFT);
		Emulator.closeMessage();
		command(Emulator.UP);
		Emulator.waitForScreen("showConfirm");
		assertTrue("the kill-all offer", Emulator.inScreen("canRun"));
		press(Emulator.LEFT_SOFT);
		Emulator.closeMessage();
		Emulator.waitForScreen("runItemInfo");
		assertEquals("billing refused: every foe still stands", 2,
				((Number) Emulator.call(Emulator.get("Config", "instance", "enemySide"), "countActive")).intValue());
		press(Emulator.RIGHT_SOFT);
		pickHero();
		command(Emulator.RIGHT);
		Emulator.waitForScreen("selectItem");
		press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen("runItemInfo");
		assertEquals(3, Emulator.count(1, 0));
		press(Emulator.RIGHT);
		press(Emulator.FIRE);
		takeItem(0);
		pickTarget();
		waitForNextPickOrEnd();
		assertEquals("金疮药 used", 2, Emulator.count(1, 0));
		assertEquals("金疮药 heals 50", 150, watch.highest);

		// Turn 2: 解毒散 cures a burn.
		pickHero();
		Emulator.waitForScreen("runItemInfo");
		put(leader, "burnTurns", 2);
		command(Emulator.RIGHT);
		takeItem(1);
		pickTarget();
		waitForNextPickOrEnd();
		assertEquals("解毒散 used", 1, Emulator.count(1, 1));
		assertEquals("the burn is cured", 0, num(leader, "burnTurns"));

		// Turn 3: the battle shop sells a 金疮药; then 遁地符: the party escapes (result 3), the map goes on.
		pickHero();
		command(Emulator.DOWN);
		Emulator.waitForScreen("runMenu");
		press(Emulator.FIRE);
		Emulator.waitForScreen("runCoinTrade");
		press(Emulator.FIRE);
		Emulator.closeMessage();
		Emulator.waitForScreen("runMenu");
		press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen("runItemInfo");
		assertEquals("gold paid", 80, num(party, "gold"));
		assertEquals("potion added", 3, Emulator.count(1, 0));
		command(Emulator.RIGHT);
		takeItem(2);
		Emulator.closeMessage();
		Emulator.waitForScreen("runLoop");
		Emulator.teleport(232, 232);
		watch.done = true;
		assertEquals(3, Emulator.getInt("Config", "result"));
		assertEquals(0, Emulator.count(1, 2));
		assertEquals(0, Emulator.getInt("Game", "mapId"));
		assertTrue("the foes hit the leader", watch.fell);
	}

	@Test
	public void b_scriptedWinSkillHitRulesSharedExpLevelUpAndTheStoryMovesOn() throws Exception {
		// A second member to share the experience with; the leader one win short of level 3.
		Emulator.teleport(424, 56);
		press(Emulator.FIRE);
		Emulator.waitForScreen("selectFromMenu");
		press(Emulator.FIRE);
		Emulator.waitUntil("a second member", () -> Emulator.getInt("Game", "party", "memberCount") == 2);
		Object leader = hero(0);
		Object second = hero(1);
		put(leader, "level", 2);
		put(leader, "exp", 40);
		int maxHp = num(leader, "maxHp");
		int gold = num(party(), "gold");
		int sword = Emulator.count(0, 0);
		((int[]) Emulator.get("Game", "variables"))[0] = 301;
		Emulator.teleport(24, 340);
		Emulator.waitUntil("map 1", () -> Emulator.getInt("Game", "mapId") == 1 && Emulator.inScreen("runLoop"));

		talkTo(72);
		closeBattleMessage();
		Emulator.waitForScreen("findUnit");
		Object chief = foe(0);
		put(chief, "posDepth", 0);

		// Round 1: the leader casts 破军斩 (power +50%): 30 * 150 / 100 = 45, * (100 - armour 5) / 100
		// - agility 3 = 39; then the second member, with no hit chance, misses.
		pickHero();
		Emulator.waitForScreen("runItemInfo");
		fixAttack(leader, 30, false, true);
		command(Emulator.LEFT);
		Emulator.waitForScreen("selectItem");
		assertTrue("the skill list", Emulator.inScreen("castChosenSkill"));
		Thread.sleep(200);
		press(Emulator.FIRE);
		pickTarget();
		waitForNextPickOrEnd();
		assertEquals(100 - 39, num(chief, "hp"));
		assertEquals("the skill's cost", 60 - 10, num(leader, "mp"));
		pickHero();
		Emulator.waitForScreen("runItemInfo");
		fixAttack(second, 20, false, false);
		command(Emulator.FIRE);
		pickTarget();
		waitForNextPickOrEnd();
		assertEquals("a miss", 61, num(chief, "hp"));

		// Round 2: a sure critical adds half the roll: (30 + 15) * 95 / 100 - 3 = 39; then a sure
		// plain hit: 20 * 95 / 100 - 3 = 16.
		pickHero();
		Emulator.waitForScreen("runItemInfo");
		fixAttack(leader, 30, true, true);
		command(Emulator.FIRE);
		pickTarget();
		waitForNextPickOrEnd();
		assertEquals(61 - 39, num(chief, "hp"));
		pickHero();
		Emulator.waitForScreen("runItemInfo");
		fixAttack(second, 20, false, true);
		command(Emulator.FIRE);
		pickTarget();
		waitForNextPickOrEnd();
		assertEquals(22 - 16, num(chief, "hp"));

		// To the win: the experience list shows each member's share of the chief's 80.
		attackUntil(() -> Emulator.inScreen("showRewards"));
		Emulator.waitForScreen("showScrollList");
		int share0 = num(leader, "actionsLeft");
		int share1 = num(second, "actionsLeft");
		assertEquals(80, share0 + share1);
		assertEquals(36, Math.min(share0, share1));
		int panels = 0;
		while (Emulator.inScreen("runBattle")) {
			if (Emulator.inScreen("showAttributeDialog")) {
				panels++;
			}
			if (Emulator.inScreen("showAttributeDialog") || Emulator.inScreen("showScrollList")) {
				Thread.sleep(300);
				press(Emulator.FIRE);
			} else {
				Thread.sleep(50);
			}
		}
		assertEquals(1, Emulator.getInt("Config", "result"));
		assertEquals("both members levelled up", 2, panels);
		assertEquals(3, num(leader, "level"));
		assertTrue("skill 3 learnt at level 3", knows(leader, 3));
		// A script's forget-skill command (77) takes that skill off, wherever it sits in the list.
		Emulator.call(leader, "forgetSkill", 8);
		assertFalse("skill 8 forgotten", knows(leader, 8));
		assertTrue("the other skills kept", knows(leader, 2) && knows(leader, 6) && knows(leader, 3));
		assertTrue("new stats", num(leader, "maxHp") > maxHp);
		assertEquals(2, num(second, "level"));
		assertEquals("the chief's gold", gold + 200, num(party(), "gold"));
		assertEquals("the token dropped", 1, Emulator.count(1, 3));
		assertEquals("the sword dropped", sword + 1, Emulator.count(0, 0));

		// The script goes on: the story counter, the 200 元宝 and the chief's speech.
		Emulator.waitForScreen("showDialogue");
		assertEquals(350, ((int[]) Emulator.get("Game", "variables"))[0]);
		assertEquals(200, num(party(), "score"));
		press(Emulator.FIRE);
		Emulator.waitForScreen("runLoop");
	}

	@Test
	public void c_scriptedLossOfTheSparringFightContinuesTheStory() throws Exception {
		put(hero(0), "hp", 1);
		put(hero(1), "hp", 1);
		talkTo(184);
		closeBattleMessage();
		boolean offered = attackUntil(() -> false);
		assertFalse("no revive offer in a scripted loss", offered);
		assertEquals(2, Emulator.getInt("Config", "result"));
		Emulator.waitForScreen("showDialogue");
		assertEquals("the script went on after the battle", "2", ((String[][]) Emulator.get("Game", "sideQuests"))[1][2]);
		assertEquals(1, Emulator.getInt("Game", "mapId"));
		for (int i = 0; i < 2; i++) {
			assertEquals("the party is restored", num(hero(i), "maxHp"), num(hero(i), "hp"));
		}
		press(Emulator.FIRE);
		Emulator.waitForScreen("runLoop");
	}

	@Test
	public void d_defeatByThePatrolOffersTheReviveThenReturnsToTheTitle() throws Exception {
		put(hero(0), "hp", 1);
		put(hero(1), "hp", 1);
		int gold = num(party(), "gold");
		Object patrol = ((Object[]) Emulator.get("Game", "scene", "sprites"))[7];
		Emulator.teleport(num(patrol, "posX"), num(patrol, "posY"));
		Emulator.waitForScreen("runBattle");
		attackUntil(() -> Emulator.inScreen("showConfirm"));
		assertTrue("the revive offer", Emulator.inScreen("reviveTeam"));
		press(Emulator.LEFT_SOFT);
		Emulator.closeMessage();
		Emulator.closeMessage();
		Emulator.waitForScreen("runMainMenu");
		assertEquals(2, Emulator.getInt("Config", "result"));
		assertEquals("billing refused: no revive gold", gold, num(party(), "gold"));
	}
}
