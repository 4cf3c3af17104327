/*
 * Checks the paid offers: in the emulator, billing refuses every purchase, so the menu's offers
 * and the story payment (op 42) are followed through their confirm dialog to the refusal, with
 * nothing granted. What each offer gives is checked by calling Game.applyPurchase directly by
 * reflection, which skips the menu and billing. One game is shared by all the tests, in name
 * order, so grants add up: the gold and 元宝 of c_ are still there in the later tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 25: the paid offers of the left soft key menu and the story payment (op 42) show their
 * confirm dialogs, then billing refuses and nothing is granted; what a granted offer does is
 * reached by calling Game.applyPurchase from here. (The revive and "kill all" offers are refused
 * inside battles in BattleTest.)
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OfferTest {

	@BeforeClass
	public static void start() throws Exception {
		// Started once; the grants made in one test stay in place for the next.
		Emulator.newGame();
	}

	private static int party(String field) throws Exception {
		return Emulator.getInt("Game", "party", field);
	}

	private static void grant(int offer) throws Exception {
		// Calls applyPurchase on the Game class with the offer's number, granting it as billing
		// would on success.
		Emulator.call(Emulator.type("Game"), "applyPurchase", offer);
	}

	private static int hero(String field) throws Exception {
		Object leader = ((Object[]) Emulator.get("Game", "party", "members"))[0];
		return ((Number) leader.getClass().getField(field).get(leader)).intValue();
	}

	/** Stands below the first map's NPC at x, presses OK and picks the option of its menu. */
	private static void talkTo(int x, int option) throws Exception {
		// Row 56 is taken as standing just below the NPC, so FIRE talks to it.
		Emulator.teleport(x, 56);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen("selectFromMenu");
		Emulator.press(Emulator.DOWN, option);
		Emulator.press(Emulator.FIRE);
	}

	/** The billing refusal: a message of the offer itself, closed with OK. */
	private static void closeRefusal() throws Exception {
		Emulator.waitForScreen("showMessage");
		// The message must be shown while purchaseItem is still running, which tells the billing
		// refusal apart from a message of the map or the NPC.
		assertTrue("the refusal comes from the offer", Emulator.inScreen("purchaseItem"));
		// A fixed pause before the key; the wait that follows polls until purchaseItem has
		// returned.
		Thread.sleep(600);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitUntil("the refusal to close", () -> !Emulator.inScreen("purchaseItem"));
	}

	/** In the offer menu: moves down and takes the offer; the menu keeps its place between offers. */
	private static void offer(int down) throws Exception {
		Emulator.waitForScreen("showPurchaseMenu");
		Thread.sleep(200);
		// The menu keeps its cursor between offers, so each call moves on from where the last one
		// left it; the two offer(1) calls in g_ reach two different entries, one below the other.
		Emulator.press(Emulator.DOWN, down);
		Emulator.press(Emulator.FIRE);
	}

	@Test
	public void a_offerMenuAsksToConfirmThenBillingRefuses() throws Exception {
		int score = party("score");
		Emulator.press(Emulator.LEFT_SOFT);
		offer(0);
		Emulator.waitForScreen("showConfirm");
		assertTrue(Emulator.inScreen("purchaseItem"));
		// RIGHT_SOFT declines the confirm; the assertions after it show that the offer menu comes
		// back with no message, so billing was not asked.
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitUntil("the confirm to close", () -> !Emulator.inScreen("showConfirm"));
		assertTrue("declined: back in the menu, billing not asked", Emulator.inScreen("showPurchaseMenu"));
		assertFalse(Emulator.inScreen("showMessage"));

		offer(0);
		Emulator.waitForScreen("showConfirm");
		// LEFT_SOFT accepts this time, which leads to the billing refusal.
		Emulator.press(Emulator.LEFT_SOFT);
		closeRefusal();
		assertEquals("no 元宝 granted", score, party("score"));
		// Once the refusal has closed, DialogUi must not be left busy, or the next dialog could
		// not open.
		assertFalse(Emulator.get("DialogUi", "isBusy") == Boolean.TRUE);
		Emulator.waitForScreen("showPurchaseMenu");
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen("runLoop");
	}

	@Test
	public void b_storyPaymentRefusedLeavesTheStoryUnpaid() throws Exception {
		int bonus = Emulator.getInt("Game", "bonusCount");
		// The NPC at x 280 asks for the story payment as option 0 of its menu.
		talkTo(280, 0);
		Emulator.waitForScreen("showConfirm");
		assertTrue(Emulator.inScreen("purchaseItem"));
		Emulator.press(Emulator.LEFT_SOFT);
		closeRefusal();
		Emulator.waitForScreen("showMessage");
		assertTrue("the old man's own message follows the refusal", Emulator.inScreen("executeOp"));
		Emulator.closeMessage();
		Emulator.waitForScreen("runLoop");
		// Story variable 3, paidCost and bonusCount all stay as they were, so nothing of the
		// payment was applied.
		assertEquals(0, ((int[]) Emulator.get("Game", "variables"))[3]);
		assertEquals(0, Emulator.getInt("Game", "paidCost"));
		assertEquals(bonus, Emulator.getInt("Game", "bonusCount"));
	}

	@Test
	public void c_grantedGoldYuanbaoAndRocketGun() throws Exception {
		int gold = party("gold");
		int score = party("score");
		grant(1);
		// Offer 1 adds 20000 gold and 200 元宝; offer 17 then adds 2200 元宝; offer 18 unlocks gun 3
		// and adds 200 more, for 2600 over the starting 元宝.
		assertEquals(gold + 20000, party("gold"));
		assertEquals(score + 200, party("score"));
		grant(17);
		assertEquals(score + 200 + 2200, party("score"));
		grant(18);
		assertTrue(((boolean[]) Emulator.get("Game", "gunUnlocked"))[3]);
		assertEquals(score + 200 + 2200 + 200, party("score"));
	}

	@Test
	public void d_grantedKeyOpensTheLockedChest() throws Exception {
		grant(8);
		// The locked chest stands at 208, 126; with the key from offer 8, FIRE opens it and gives
		// one of item 8.
		Emulator.teleport(208, 126);
		Emulator.press(Emulator.FIRE);
		Emulator.closeMessage();
		assertEquals("真缘 from the locked chest", 1, Emulator.count(1, 8));
		// A second FIRE on the chest gives nothing more, since it stays open.
		Emulator.press(Emulator.FIRE);
		assertEquals("the chest stays opened", 1, Emulator.count(1, 8));
	}

	@Test
	public void e_grantedDiscountHalvesTheShopPrice() throws Exception {
		// Offer 9 is the discount: the potion bought below costs 10 gold.
		grant(9);
		int gold = party("gold");
		int potions = Emulator.count(1, 0);
		talkTo(88, 0);
		Emulator.waitForScreen("selectFromMenu");
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen("browseItems");
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen("runCoinTrade");
		Emulator.press(Emulator.FIRE);
		assertEquals("金疮药 at 20 / 2", gold - 10, party("gold"));
		assertEquals(potions + 1, Emulator.count(1, 0));
		// "交易成功!" (the whole shop runs inside GameScene.showMessage, so closeMessage can't tell)
		Thread.sleep(600);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitUntil("back in the shop's list", () -> !Emulator.inScreen("runCoinTrade"));
		// Back in the NPC's menu after leaving the shop, DOWN then FIRE picks the entry that
		// returns to the map.
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen("selectFromMenu");
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen("runLoop");
	}

	@Test
	public void f_grantedLevelsRaiseThePartyFiveLevels() throws Exception {
		int level = hero("level");
		int baseHp = hero("baseHp");
		int attack = hero("attackPower");
		int maxHp = hero("maxHp");
		grant(15);
		// Offer 15 adds five levels, and each level adds 20 base hp, 20 max hp and 3 attack: 100,
		// 100 and 15 in all.
		assertEquals("five levels of hp growth", baseHp + 5 * 20, hero("baseHp"));
		assertEquals("five levels of attack growth", attack + 5 * 3, hero("attackPower"));
		assertEquals(level + 5, hero("level"));
		assertEquals(maxHp + 5 * 20, hero("maxHp"));
	}

	@Test
	public void g_grantedFlyingAndExpOffersAreNotSoldTwice() throws Exception {
		// Offers 7 and 0 set fastLearnOpened and an experience multiplier of 4, and the menu then
		// has to answer both with a plain message instead of a purchase.
		grant(7);
		grant(0);
		assertTrue((Boolean) Emulator.get("Game", "fastLearnOpened"));
		assertEquals(4, Emulator.getInt("Game", "expMultiplier"));
		Emulator.press(Emulator.LEFT_SOFT);
		for (int i = 0; i < 2; i++) {
			offer(1);
			Emulator.waitForScreen("showMessage");
			// The message must not come from purchaseItem, which shows that the menu does not try
			// to sell the offer again.
			assertFalse("no second purchase", Emulator.inScreen("purchaseItem"));
			Emulator.closeMessage();
		}
		Emulator.waitForScreen("showPurchaseMenu");
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen("runLoop");
	}
}
