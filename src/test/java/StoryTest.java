/*
 * Drives a fresh game through story sequences by talking to NPCs on the first map's top row with
 * TalkTest.talkTo and choose, then waiting on Emulator screen names. Tests run in name order, so
 * b, c and d run before y and z, and the credits test comes last because it ends on the title. For
 * the face game, System.out is teed into a line parser that records which part is highlighted and
 * when it changed, in two volatile fields the test thread polls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 26-28: story CG, CG transition, the two mini-games, the jade realm, the ending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

	/**
	 * Each test class starts its own new game, and the tests below share that one game's state in
	 * name order.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Emulator.newGame();
	}

	/** Presses OK until the screen that waits for its text to scroll by lets the player go. */
	private static void waitOut(String screen) throws Exception {
		// Waiting for the screen first keeps the loop below from ending before the scene has even
		// opened.
		Emulator.waitForScreen(screen);
		// Presses OK once a second while the screen stays, at most 120 times, about two minutes,
		// before the final wait for the map loop.
		for (int i = 0; i < 120 && Emulator.inScreen(screen); i++) {
			Thread.sleep(1000);
			Emulator.press(Emulator.FIRE);
		}
		Emulator.waitForScreen("runLoop");
	}

	@Test
	public void y_storyCgAndCgTransition() throws Exception {
		// The NPC at x 232 plays the story scene for option 0 and the CG transition for option 2,
		// and waitOut lets each run out.
		TalkTest.talkTo(232);
		TalkTest.choose(0);
		waitOut("showStoryScene");
		TalkTest.talkTo(232);
		TalkTest.choose(2);
		waitOut("showCgTransition");
	}

	/**
	 * Counts the true entries of buttonStates as the number of face parts already stuck; for
	 * example, {true, false, true, false} gives 2.
	 */
	private static int stuck() throws Exception {
		int count = 0;
		for (boolean part : (boolean[]) Emulator.get("DialogUi", "buttonStates")) {
			count += part ? 1 : 0;
		}
		return count;
	}

	// The face game prints the highlighted part every frame; the test reads it from the game's output.
	private static volatile int highlighted = -1;
	/**
	 * Time the highlighted part last changed. Both fields are written from whichever thread prints
	 * and read by the test thread, hence volatile.
	 */
	private static volatile long highlightedSince;

	/**
	 * Wraps the current System.out so every byte still reaches it, while a buffer collects
	 * characters up to each newline.
	 */
	private static void watchTheFaceGame() {
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			private final StringBuilder line = new StringBuilder();

			@Override
			public void write(int b) {
				out.write(b);
				if (b != '\n') {
					line.append((char) b);
					return;
				}
				// The prefix is 12 characters, so substring(12) leaves the part number. The time
				// stamp moves only when the number differs, so per-frame repeats of the same part
				// keep the first change time.
				if (line.toString().startsWith("papindex1 : ")) {
					int part = Integer.parseInt(line.substring(12).trim());
					if (part != highlighted) {
						highlightedSince = System.currentTimeMillis();
					}
					highlighted = part;
				}
				// Clears the buffer after every finished line, matched or not.
				line.setLength(0);
			}
		}, true));
	}

	/** Waits until the highlight has just moved onto the part; false when the round is over. */
	private static boolean highlightMovesTo(int part) throws Exception {
		// Polls every 5 ms, 400 times, about two seconds. It is true only within 100 ms of the
		// highlight arriving on the part, so the OK press lands while the part is still
		// highlighted.
		for (int i = 0; i < 400; i++) {
			if (highlighted == part && System.currentTimeMillis() - highlightedSince < 100) {
				return true;
			}
			Thread.sleep(5);
		}
		return false;
	}

	@Test
	public void b_faceGameIsPlayedToItsEnd() throws Exception {
		// Installed before the game starts so the first highlights are caught.
		watchTheFaceGame();
		TalkTest.talkTo(328);
		TalkTest.choose(0);
		Emulator.waitForScreen("runFaceStage");
		Emulator.press(Emulator.FIRE);
		// Each part to stick, the first one too, is the one the shuffle put last, so none comes twice.
		for (int i = 0; i < 40 && Emulator.inScreen("runFaceStage"); i++) {
			int done = stuck();
			// With four parts stuck the face is done, and OK presses only move the stage on until
			// it closes.
			if (done == 4) {
				Emulator.press(Emulator.FIRE);
				continue;
			}
			// Reads shuffleOrder from the back: with 0 stuck it takes index 3, and with 2 stuck,
			// index 1.
			int part = ((int[]) Emulator.get("DialogUi", "shuffleOrder"))[3 - done];
			assertFalse("part " + part + " comes twice", ((boolean[]) Emulator.get("DialogUi", "buttonStates"))[part]);
			if (!highlightMovesTo(part)) {
				// The round is over: wait for the time-out, then start again.
				Emulator.waitUntil("the round to end", () -> System.currentTimeMillis() - highlightedSince > 1000);
				Emulator.press(Emulator.FIRE);
				Emulator.press(Emulator.FIRE);
				continue;
			}
			Emulator.press(Emulator.FIRE);
			// The pause lets the game record the press before the count is checked to have grown
			// by exactly one.
			Thread.sleep(200);
			assertEquals("the part the game asked for is stuck", done + 1, stuck());
		}
		Emulator.waitForScreen("runLoop");
	}

	@Test
	public void c_pigGameIsPlayedToItsEnd() throws Exception {
		TalkTest.talkTo(328);
		TalkTest.choose(1);
		Emulator.waitForScreen("runPigStage");
		Emulator.press(Emulator.FIRE);
		// Makes up to 100 LEFT-plus-OK moves, closing any message that pops up in between, until
		// the pig stage is left.
		for (int i = 0; i < 100 && Emulator.inScreen("runPigStage"); i++) {
			if (Emulator.inScreen("showMessage")) {
				Emulator.closeMessage();
			}
			Emulator.press(Emulator.LEFT);
			Emulator.press(Emulator.FIRE);
		}
		Emulator.waitForScreen("runLoop");
	}

	@Test
	public void d_realmUpgradePaysJadeForStatsAndLeavingRestoresThePlace() throws Exception {
		((int[]) Emulator.get("Game", "variables"))[0] = 300;
		TalkTest.talkTo(376);
		Emulator.closeMessage();
		Emulator.waitForScreen("showDialogue");
		Emulator.press(Emulator.FIRE);
		Emulator.waitUntil("the realm", () -> Emulator.getInt("Game", "mapId") == 2 && Emulator.inScreen("runLoop"));
		assertEquals(3, Emulator.count(1, 8));
		// The leader object is kept so the same instance is read again after the upgrade; maxHp is
		// a public field read by reflection.
		Object leader = ((Object[]) Emulator.get("Game", "party", "members"))[0];
		int maxHp = leader.getClass().getField("maxHp").getInt(leader);
		// At (120, 56) in the realm, OK opens a menu whose first entry leads to the upgrade menu.
		// Two OK presses buy, then the message is closed and RIGHT_SOFT backs out.
		Emulator.teleport(120, 56);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen("selectFromMenu");
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen("drawRealmUpgradeMenu");
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		Emulator.closeMessage();
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen("runLoop");
		assertEquals(2, Emulator.count(1, 8));
		assertEquals(maxHp + 50, leader.getClass().getField("maxHp").getInt(leader));
		assertTrue(((boolean[]) Emulator.get("Game", "stageCleared"))[0]);
		// At the same spot, option 1 and LEFT_SOFT leave the realm, and the actor must be back at
		// (376, 56), where the realm NPC was talked to.
		Emulator.teleport(120, 56);
		Emulator.press(Emulator.FIRE);
		TalkTest.choose(1);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitUntil("the village", () -> Emulator.getInt("Game", "mapId") == 0 && Emulator.inScreen("runLoop"));
		assertEquals(376, Emulator.getInt("Game", "scene", "selectedActor", "posX"));
		assertEquals(56, Emulator.getInt("Game", "scene", "selectedActor", "posY"));
	}

	@Test
	public void z_endingCreditsReturnToTheTitle() throws Exception {
		TalkTest.talkTo(280);
		TalkTest.choose(1);
		Emulator.waitForScreen("showPrompt");
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitForScreen("showEndingCredits");
		Emulator.waitForScreen("runMainMenu");
		// endingFlag must be set once the credits have returned to the main menu.
		assertEquals(Boolean.TRUE, Emulator.get("Game", "endingFlag"));
	}
}
