/*
 * Exercises NPC scripts on a new game's first map and supplies talkTo and choose, which StoryTest
 * also uses. Tests run in name order on one shared game, so each ends back on the map loop for the
 * next, and d_ expects the party still at one member. Each test walks a script by pressing keys
 * and waiting on screen names, then checks fields read through Emulator.get.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 6 and 8: NPC scripts (dialog, message, typewriter, menus, yes/no, scrolling text), the cutscene. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TalkTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.newGame();
	}

	/** Stands below the NPC of the first map's top row at x and presses OK. */
	static void talkTo(int x) throws Exception {
		// y 56 is the row just below the NPCs, so OK then talks to the NPC above.
		Emulator.teleport(x, 56);
		Emulator.press(Emulator.FIRE);
	}

	/** In a choice menu: moves down to the option and picks it. */
	static void choose(int option) throws Exception {
		Emulator.waitForScreen("selectFromMenu");
		// DOWN is pressed option times from the first entry, so option 0 picks the first.
		Emulator.press(Emulator.DOWN, option);
		Emulator.press(Emulator.FIRE);
	}

	private static void headman(int option) throws Exception {
		talkTo(40);
		// The headman at x 40 opens with dialogue that one OK closes before his choice menu
		// appears.
		Emulator.waitForScreen("showDialogue");
		Emulator.press(Emulator.FIRE);
		choose(option);
	}

	@Test
	public void a_headmanSpeaksShowsAMessageAsksAndSetsTheHint() throws Exception {
		headman(0);
		Emulator.closeMessage();
		Emulator.waitForScreen("showPrompt");
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.closeMessage();
		Emulator.waitForScreen("runLoop");
		assertEquals("去山道击败山贼头目", Emulator.get("Game", "keyHint"));
		// Option 0 also marks the first main quest's entry [0][2] as "1".
		assertEquals("1", ((String[][]) Emulator.get("Game", "mainQuests"))[0][2]);
	}

	@Test
	public void b_typewriterTextIsSkippedThenClosed() throws Exception {
		headman(3);
		Emulator.waitForScreen("typeText");
		// The first OK only finishes the typing, so textSkipped becomes true while typeText stays
		// open; the second OK closes it.
		Emulator.press(Emulator.FIRE);
		assertEquals(Boolean.TRUE, Emulator.get("DialogUi", "textSkipped"));
		assertTrue(Emulator.inScreen("typeText"));
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen("showPrompt");
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen("runLoop");
	}

	@Test
	public void c_scrollingTexts() throws Exception {
		// Options 1 and 2 each open scrolling text, and RIGHT_SOFT leaves it and then answers the
		// prompt that follows.
		for (int option = 1; option <= 2; option++) {
			headman(option);
			Emulator.waitForScreen("showScrollingText");
			Emulator.press(Emulator.RIGHT_SOFT);
			Emulator.waitForScreen("showPrompt");
			Emulator.press(Emulator.RIGHT_SOFT);
			Emulator.waitForScreen("runLoop");
		}
	}

	@Test
	public void d_anotherNpcRunsItsOwnScript() throws Exception {
		// Holds only if no earlier test has added a member.
		assertEquals(1, Emulator.getInt("Game", "party", "memberCount"));
		talkTo(424);
		choose(0);
		Emulator.waitUntil("a second member", () -> Emulator.getInt("Game", "party", "memberCount") == 2);
		assertTrue(Emulator.inScreen("runLoop"));
	}

	@Test
	public void e_cutscenePlaysItsEffectsAndEnds() throws Exception {
		talkTo(232);
		choose(3);
		Emulator.waitForScreen("playScript");
		boolean shook = false;
		boolean vignette = false;
		boolean sparkles = false;
		// Effects may show only briefly, so each is sampled every 20 ms and OR-ed in while the
		// script plays.
		while (Emulator.inScreen("playScript")) {
			shook |= Emulator.getInt("Screen", "shakeTimer") > 0;
			vignette |= Emulator.get("Game", "vignette") == Boolean.TRUE;
			sparkles |= Emulator.get("Game", "sparkles") == Boolean.TRUE;
			Thread.sleep(20);
		}
		assertTrue(shook && vignette && sparkles);
		Emulator.waitForScreen("runLoop");
		// Sparkles may outlast the script, so they are awaited, while the vignette and bit 0 of
		// effectMask must already be cleared.
		Emulator.waitUntil("the sparkles to end", () -> Emulator.get("Game", "sparkles") == Boolean.FALSE);
		assertFalse((Boolean) Emulator.get("Game", "vignette"));
		assertEquals(0, Emulator.getInt("Game", "scene", "effectMask") & 1);
	}
}
