/*
 * Checks the merchant's shops and exchange and the 赌坊's lottery and bet by talking to the two NPCs
 * with TalkTest's helpers. Before each purchase the gold or 元宝 is set by reflection to one below
 * the cost and then to plenty, so each refusal and each sale is checked at a known amount. Prices
 * are read from the item table rather than written out. For the lottery, GameUtil.random is
 * swapped for a Random whose nextInt gives a chosen draw, so that each prize comes up once; the
 * old Random is put back before the prize is closed.
 */
import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 23 and 24 at the first map's 商人 (x 88: 药铺 / 铁匠铺 op 65, 元宝铺 op 92, 兑换元宝 op 97)
 * and 赌坊 (x 136: 银子抽奖 op 88, 赌一把 op 72).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

	@BeforeClass
	public static void start() throws Exception {
		// One game for all the tests; a_ keeps running counts of potions through all three shops.
		Emulator.newGame();
	}

	private static Object party() throws Exception {
		return Emulator.get("Game", "party");
	}

	private static int party(String field) throws Exception {
		return Emulator.getInt("Game", "party", field);
	}

	private static void setParty(String field, int value) throws Exception {
		party().getClass().getField(field).setInt(party(), value);
	}

	/** Price of an item of a table (1 items, 0 equipment) as the shops ask it. */
	private static int price(int table, int id) throws Exception {
		Object item = Emulator.call(Emulator.type("Database"), "find", table, id);
		// The price asked is the item's gold value divided by Game.priceDivisor, with integer
		// division.
		return item.getClass().getField("gold").getInt(item) / Emulator.getInt("Game", "priceDivisor");
	}

	/** Opens one of the merchant's shops, picks 购买商品 and waits in its item grid. */
	private static void openShop(int option, String grid) throws Exception {
		TalkTest.talkTo(88);
		TalkTest.choose(option);
		// After the shop is chosen, option 0 of the next menu is 购买商品.
		TalkTest.choose(0);
		Emulator.waitForScreen(grid);
	}

	/** In the grid (cursor at the first slot): picks the item, raises the quantity, confirms, closes the answer. */
	private static void buy(int column, int quantity, String trade) throws Exception {
		Emulator.press(Emulator.RIGHT, column);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen(trade);
		// The quantity starts at 1, so buying 3 takes two DOWN presses.
		Emulator.press(Emulator.DOWN, quantity - 1);
		Emulator.press(Emulator.FIRE);
		Emulator.closeMessage();
		// Moves the cursor back to the first slot, so the next buy can count its columns from
		// there again.
		Emulator.press(Emulator.LEFT, column);
	}

	private static void leaveShop() throws Exception {
		Emulator.press(Emulator.RIGHT_SOFT);
		// Option 1 of the menu shown after leaving the grid returns to the map.
		TalkTest.choose(1);
		Emulator.waitForScreen("runLoop");
	}

	@Test
	public void a_shopsSellForGoldOr元宝AndRefuseTooLittle() throws Exception {
		int potions = Emulator.count(1, 0);
		int armour = Emulator.count(0, 1);
		// One gold short of a single potion: the purchase must be refused and nothing must change.
		setParty("gold", price(1, 0) - 1);
		openShop(0, "browseItems");
		buy(0, 1, "runCoinTrade");
		assertEquals("refused: gold kept", price(1, 0) - 1, party("gold"));
		assertEquals("refused: no item", potions, Emulator.count(1, 0));
		setParty("gold", 1000);
		buy(0, 3, "runCoinTrade");
		assertEquals(1000 - 3 * price(1, 0), party("gold"));
		assertEquals(potions + 3, Emulator.count(1, 0));
		leaveShop();

		openShop(1, "browseItems");
		buy(1, 1, "runCoinTrade");
		// The 铁匠铺's second column is armour (equipment 1), and it is paid in gold.
		assertEquals(1000 - 3 * price(1, 0) - price(0, 1), party("gold"));
		assertEquals("the 铁匠铺 fills the equipment bag", armour + 1, Emulator.count(0, 1));
		leaveShop();

		int gold = party("gold");
		// One 元宝 short of two potions: the 元宝铺 charges in 元宝 the same amount as the potion's gold
		// price.
		setParty("score", 2 * price(1, 0) - 1);
		openShop(2, "browseItemsWithCount");
		buy(0, 2, "runYuanbaoTrade");
		assertEquals("refused: 元宝 kept", 2 * price(1, 0) - 1, party("score"));
		assertEquals(potions + 3, Emulator.count(1, 0));
		setParty("score", 100);
		buy(0, 2, "runYuanbaoTrade");
		assertEquals(100 - 2 * price(1, 0), party("score"));
		// Three potions from the 药铺 and two from the 元宝铺 make five in all.
		assertEquals(potions + 5, Emulator.count(1, 0));
		assertEquals("the 元宝铺 takes no gold", gold, party("gold"));
		leaveShop();
	}

	@Test
	public void b_exchangeTurnsGoldInto元宝AtItsRates() throws Exception {
		int[] prices = (int[]) Emulator.get("Game", "prices");
		int[] rewards = (int[]) Emulator.get("Game", "rewards");
		// One more than the first rate's price, so the first exchange leaves exactly 1 gold and
		// the second is refused.
		setParty("gold", prices[0] + 1);
		setParty("score", 0);
		TalkTest.talkTo(88);
		TalkTest.choose(3);
		Emulator.waitForScreen("runExchangeScreen");
		Emulator.press(Emulator.FIRE);
		Emulator.closeMessage();
		assertEquals(1, party("gold"));
		assertEquals(rewards[0], party("score"));
		Emulator.press(Emulator.FIRE);
		Emulator.closeMessage();
		assertEquals("too little gold: refused", 1, party("gold"));
		assertEquals(rewards[0], party("score"));
		// Three DOWN presses lead to the row paid with prices[2], as the assertions below show;
		// gold set to exactly that price ends at 0.
		Emulator.press(Emulator.DOWN, 3);
		setParty("gold", prices[2]);
		Emulator.press(Emulator.FIRE);
		Emulator.closeMessage();
		assertEquals(0, party("gold"));
		assertEquals(rewards[0] + rewards[2], party("score"));
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen("runLoop");
	}

	/** A stand-in for the game's random source that always draws the given value. */
	private static Random fixed(final int value) {
		// Only nextInt() is overridden, so each draw through it returns the value, and the other
		// methods of Random keep their usual results.
		return new Random() {
			@Override
			public int nextInt() {
				return value;
			}
		};
	}

	@Test
	public void c_lotteryTakes500AndGivesThePrizeItDrew() throws Exception {
		// The stake is 500, so 499 is refused with a message and the gold is kept.
		setParty("gold", 499);
		TalkTest.talkTo(136);
		TalkTest.choose(0);
		Emulator.closeMessage();
		Emulator.waitForScreen("runLoop");
		assertEquals("too little gold: refused", 499, party("gold"));

		int[] rates = (int[]) Emulator.get("Game", "rates");
		int[] turns = (int[]) Emulator.get("Game", "turnCounters");
		Object random = Emulator.get("GameUtil", "random");
		// Draws 0..99 against the chances 40/20/20/10/10: gold, equipment, items, double exp, double gold.
		int[] draws = {0, 40, 60, 80, 90};
		for (int prize = 0; prize < draws.length; prize++) {
			int sword = Emulator.count(0, 0);
			int potions = Emulator.count(1, 0);
			int cures = Emulator.count(1, 1);
			// turns is the game's own array, so the wait below sees the changes the game makes to
			// it while the test reads the before values.
			int expTurns = turns[0];
			int goldTurns = turns[1];
			setParty("gold", 500);
			Emulator.set("GameUtil", "random", fixed(draws[prize]));
			TalkTest.talkTo(136);
			TalkTest.choose(0);
			Emulator.closeMessage();
			assertEquals("the stake is paid", 0, party("gold"));
			// Waits until one of the five prizes has appeared, whichever it is.
			Emulator.waitUntil("the prize", () -> party("gold") > 0 || Emulator.count(0, 0) > sword || Emulator.count(1, 0) > potions
					|| turns[0] > expTurns || turns[1] > goldTurns);
			// The usual Random is put back before the prize message closes, so no later draw is
			// fixed.
			Emulator.set("GameUtil", "random", random);
			Emulator.press(Emulator.FIRE);
			Emulator.waitForScreen("runLoop");
			// Gold prize: 300. Equipment: one sword. Items: two potions and one of item 1. Double
			// exp or gold: 10 more turns on the matching counter.
			assertEquals(prize == 0 ? 300 : 0, party("gold"));
			assertEquals(sword + (prize == 1 ? 1 : 0), Emulator.count(0, 0));
			assertEquals(potions + (prize == 2 ? 2 : 0), Emulator.count(1, 0));
			assertEquals(cures + (prize == 2 ? 1 : 0), Emulator.count(1, 1));
			assertEquals(expTurns + (prize == 3 ? 10 : 0), turns[0]);
			assertEquals(goldTurns + (prize == 4 ? 10 : 0), turns[1]);
		}
		// After the double exp and double gold prizes, both rates are 2.
		assertEquals(2, rates[0]);
		assertEquals(2, rates[1]);
	}

	@Test
	public void d_betPromptEitherAnswerReturnsToTheMap() throws Exception {
		setParty("gold", 700);
		for (int answer = 0; answer < 2; answer++) {
			TalkTest.talkTo(136);
			// Option 1 is 赌一把, and both of its answers are tried; the gold must stay at 700 and
			// the game must return to the map.
			TalkTest.choose(1);
			TalkTest.choose(answer);
			Emulator.waitForScreen("runLoop");
			assertEquals(700, party("gold"));
		}
	}
}
