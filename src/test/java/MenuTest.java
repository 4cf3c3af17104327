/*
 * Plays a new game in the emulator with simulated key presses on the map's right soft key menu,
 * and reads or sets game fields by reflection to check what each tab changes. The game is started
 * once, and the tests run in name order, so each one starts from the state the one before left.
 * The sword taken off in a_ is the one sold in c_, and the two potions left by b_ become one in
 * c_. The @After hook brings the game back to the map after every test, which is what openTab
 * expects.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 17-20: the right soft key's menu on the map (属性, 背包, 升官, 火枪, 技能, 任务), and the 师爷's 学技. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@BeforeClass
	public static void start() throws Exception {
		// One game for the whole class: no test starts a fresh game, so the order of the tests is
		// part of what they check.
		Emulator.newGame();
	}

	/** From the map: the right soft key opens the menu, DOWN moves to the tab, OK opens it. */
	private static void openTab(int tab) throws Exception {
		Emulator.press(Emulator.RIGHT_SOFT);
		// Waits for the menu before moving, so the DOWN presses reach it; tab 0 needs no DOWN, and
		// tab 5 (任务) needs five.
		Emulator.waitForScreen("showMainMenu");
		Emulator.press(Emulator.DOWN, tab);
		Emulator.press(Emulator.FIRE);
	}

	/** After each test the right soft key backs out of the tab and closes the menu (OK closes a message). */
	@After
	public void backToTheMap() throws Exception {
		// The cap of 12 presses ends the loop if the screen never closes, and the asserts below
		// then fail instead of the test hanging; a message is closed with LEFT_SOFT, any other
		// screen is backed out of with RIGHT_SOFT.
		for (int i = 0; i < 12 && Emulator.inScreen("showMainMenu"); i++) {
			Emulator.press(Emulator.inScreen("showMessage") ? Emulator.LEFT_SOFT : Emulator.RIGHT_SOFT);
		}
		assertFalse(Emulator.inScreen("showMainMenu"));
		assertTrue(Emulator.inScreen("runLoop"));
	}

	private static Object leader() throws Exception {
		// The leader is looked up again on each call rather than cached, so a change to the party
		// made by the game is seen.
		return ((Object[]) Emulator.get("Game", "party", "members"))[0];
	}

	private static int leader(String field) throws Exception {
		// Reads a public field of any numeric type and widens it to int through Number.
		return ((Number) leader().getClass().getField(field).get(leader())).intValue();
	}

	/** The equipment the leader wears in the slot (0 weapon, 1 armour), -1 for none. */
	private static short worn(int slot) throws Exception {
		return ((short[]) leader().getClass().getField("equipped").get(leader()))[slot];
	}

	@Test
	public void a_attributesTabEquipsAndTakesOff() throws Exception {
		// Attack is taken before equipping, so the +10 and the return to it can be checked without
		// knowing the starting value.
		int attack = leader("baseX");
		openTab(0);
		Emulator.waitForScreen("runBagScreen");
		Emulator.press(Emulator.FIRE, 2);
		Emulator.waitForScreen("selectWithHandler");
		Emulator.press(Emulator.FIRE, 2);
		Emulator.closeMessage();
		// Equipment id 0 (the sword) now fills the weapon slot and has left the bag, so its count
		// drops to 0.
		assertEquals(0, worn(0));
		assertEquals(0, Emulator.count(0, 0));
		assertEquals(attack + 10, leader("baseX"));
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen("selectWithHandler");
		// The second option of the item's menu is the one that takes the sword off, as the worn(0)
		// == -1 wait shows.
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		// Polls until the slot is empty, and then checks that the sword is back in the bag and the
		// attack is back to what it was.
		Emulator.waitUntil("the sword taken off", () -> worn(0) == -1);
		assertEquals(1, Emulator.count(0, 0));
		assertEquals(attack, leader("baseX"));
	}

	@Test
	public void b_bagUsesAPotionToHealAHeroAndEquips() throws Exception {
		Object hero = leader();
		// A low hp makes the heal visible: 10 plus the potion's 50 gives the 60 asserted below.
		hero.getClass().getField("hp").set(hero, 10);
		openTab(1);
		Emulator.waitForScreen("runInventoryScreen");
		Emulator.press(Emulator.FIRE, 2);
		Emulator.waitForScreen("runSelectionMenu");
		Emulator.press(Emulator.FIRE);
		Emulator.closeMessage();
		assertEquals(60, leader("hp"));
		assertEquals(2, Emulator.count(1, 0));
		// Backs out of the item list, and DOWN moves to the bag's other list, from which the
		// armour (equipment 1) is worn.
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE, 2);
		Emulator.waitForScreen("runSelectionMenu");
		Emulator.press(Emulator.FIRE);
		Emulator.closeMessage();
		assertEquals("the armour, first in the bag since the sword came back", 1, worn(1));
		assertEquals(0, Emulator.count(0, 1));
	}

	@Test
	public void c_sellingAnItemOrAnEquipmentAddsGoldAndRemovesIt() throws Exception {
		// The gold is read first, so only the sale prices are asserted: a potion brings 10 and the
		// sword 100, 110 in all.
		int gold = Emulator.getInt("Game", "party", "gold");
		openTab(1);
		Emulator.waitForScreen("runInventoryScreen");
		Emulator.press(Emulator.FIRE, 2);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen("runCoinTrade");
		Emulator.press(Emulator.FIRE);
		assertEquals(gold + 10, Emulator.getInt("Game", "party", "gold"));
		// b_ left two potions, and selling one leaves one.
		assertEquals(1, Emulator.count(1, 0));
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE, 2);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen("runCoinTrade");
		Emulator.press(Emulator.FIRE);
		assertEquals(gold + 110, Emulator.getInt("Game", "party", "gold"));
		// The sword was back in the bag after a_, and selling it empties equipment slot 0.
		assertEquals(0, Emulator.count(0, 0));
	}

	@Test
	public void d_officeGunAndSkillTabsWaitForTheStory() throws Exception {
		((int[]) Emulator.get("Game", "variables"))[0] = 300;
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen("showMainMenu");
		Emulator.press(Emulator.DOWN);
		for (String screen : new String[] {"runOfficeUpgrade", "runGunUpgradeMenu", "runSkillUpgradeMenu"}) {
			// One DOWN per screen steps through tabs 2, 3 and 4 in turn, since the menu stays open
			// after each refusal.
			Emulator.press(Emulator.DOWN);
			Emulator.press(Emulator.FIRE);
			Emulator.closeMessage();
			assertTrue(Emulator.inScreen("showMainMenu"));
			assertFalse(Emulator.inScreen(screen));
		}
	}

	/**
	 * With the story past the tab's gate: too few 元宝 are refused, then enough buy the upgrade.
	 * OK presses to pay: from the tab's first screen, and again after the refusal.
	 */
	private static void buyAfterARefusal(int tab, String screen, int first, int again) throws Exception {
		((int[]) Emulator.get("Game", "variables"))[0] = 350;
		// Ten 元宝 is too few for any upgrade: the unchanged score after the first presses shows the
		// refusal, and 1000 then pays.
		Object party = Emulator.get("Game", "party");
		party.getClass().getField("score").set(party, 10);
		openTab(tab);
		Emulator.waitForScreen(screen);
		Emulator.press(Emulator.FIRE, first);
		Emulator.closeMessage();
		assertEquals(10, Emulator.getInt("Game", "party", "score"));
		party.getClass().getField("score").set(party, 1000);
		Emulator.press(Emulator.FIRE, again);
		Emulator.closeMessage();
	}

	@Test
	public void e_officeTabBuysTheFirstOfficeForTheLeader() throws Exception {
		int hp = leader("maxHp");
		buyAfterARefusal(2, "runOfficeUpgrade", 3, 1);
		// The first office costs 20 元宝 (1000 - 20 = 980) and adds 50 to the leader's max hp.
		assertEquals(980, Emulator.getInt("Game", "party", "score"));
		assertTrue(((boolean[]) Emulator.get("Game", "officeUnlocked"))[0]);
		assertEquals(hp + 50, leader("maxHp"));
	}

	@Test
	public void f_gunTabBuysTheFirstGun() throws Exception {
		buyAfterARefusal(3, "runGunUpgradeMenu", 2, 2);
		// The first gun costs 50 (1000 - 50 = 950) and puts one of item 4 in the bag.
		assertEquals(950, Emulator.getInt("Game", "party", "score"));
		assertTrue(((boolean[]) Emulator.get("Game", "gunUnlocked"))[0]);
		assertEquals(1, Emulator.count(1, 4));
	}

	/**
	 * In a skill screen whose first row has just been upgraded: DOWN and OK upgrade the second and
	 * third rows, then the highest skill is refused.
	 */
	private static void upgradeTheOtherRows() throws Exception {
		// Both callers reach here after the first row cost 50 of 1000 元宝; the second and third
		// rows then cost 60 and 80, leaving 810.
		assertEquals(950, Emulator.getInt("Game", "party", "score"));
		for (int row = 1; row < 3; row++) {
			Emulator.press(Emulator.DOWN);
			Emulator.press(Emulator.FIRE, 2);
			Emulator.closeMessage();
		}
		assertArrayEquals(new short[] {5, 7, 9}, (short[]) leader().getClass().getField("statusCodes").get(leader()));
		assertEquals(950 - 60 - 80, Emulator.getInt("Game", "party", "score"));
		// A third upgrade of the last row is refused: the score stays at 810, and the game thread
		// is checked to be still running after the refusal.
		Emulator.press(Emulator.FIRE, 2);
		Emulator.closeMessage();
		assertEquals("the highest skill refused", 810, Emulator.getInt("Game", "party", "score"));
		assertTrue(Emulator.gameThreadAlive());
	}

	@Test
	public void g_skillTabUpgradesEachOfTheLeadersSkills() throws Exception {
		buyAfterARefusal(4, "runSkillUpgradeMenu", 2, 2);
		upgradeTheOtherRows();
	}

	@Test
	public void h_advisersSkillScreenUpgradesEachRowToo() throws Exception {
		// Lowers the leader's skills again after g_, so that the adviser's screen raises them to
		// the same 5, 7, 9 and upgradeTheOtherRows can check the same numbers.
		leader().getClass().getField("statusCodes").set(leader(), new short[] {2, 6, 8});
		Object party = Emulator.get("Game", "party");
		party.getClass().getField("score").set(party, 1000);
		// NPC 184 is the 师爷, and option 1 of his menu is 学技, which opens runSkillUpgrade instead
		// of the menu's tab.
		TalkTest.talkTo(184);
		TalkTest.choose(1);
		Emulator.waitForScreen("runSkillUpgrade");
		Emulator.press(Emulator.FIRE, 3);
		Emulator.closeMessage();
		upgradeTheOtherRows();
		// Two RIGHT_SOFT presses leave the skill screen and then the talk, so the @After loop
		// finds no menu and only checks the map.
		Emulator.press(Emulator.RIGHT_SOFT, 2);
		Emulator.waitForScreen("runLoop");
	}

	@Test
	public void i_questTabListsMainAndSideQuests() throws Exception {
		((String[][]) Emulator.get("Game", "mainQuests"))[1][2] = "2";
		// The presses below open the main quest list, move in it, back out, switch to the side
		// quest list and move in it; the two RIGHT_SOFT presses then close the quest screen.
		openTab(5);
		Emulator.waitForScreen("runQuestScreen");
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.DOWN, 2);
		Emulator.press(Emulator.RIGHT_SOFT, 2);
		assertTrue(Emulator.inScreen("showMainMenu"));
		assertFalse(Emulator.inScreen("runQuestScreen"));
	}
}
