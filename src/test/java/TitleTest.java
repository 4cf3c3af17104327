/*
 * Checks the title screen's menu on a booted game that has not been started. The cursor is tracked
 * in selected so that pick can reach any option with DOWN presses alone. Name order runs a, ab, b,
 * c, d, then z, which ends the game thread and so has to come last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1-4: the title's option strip, help and about, the music setting, the URL entries and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {

	// The title's options: new game, load, settings, help, about, four URL entries, exit.
	private static final int OPTIONS = 10;
	/**
	 * Cursor index as the tests last left it. Every move, whether through pick or made by hand,
	 * must update it.
	 */
	private static int selected = 0;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.boot();
	}

	private static void pick(int option) throws Exception {
		// Counts DOWN presses forward with wrap-around; from 4 to 2 that is (2 - 4 + 10) % 10 = 8.
		Emulator.press(Emulator.DOWN, (option - selected + OPTIONS) % OPTIONS);
		selected = option;
		Emulator.press(Emulator.LEFT_SOFT);
	}

	@Test
	public void a_upDownMovesAndOkPicks() throws Exception {
		assertTrue(Emulator.inScreen("runMainMenu"));
		// Down twice and up once lands on entry 1, load, which opens selectRecord.
		Emulator.press(Emulator.DOWN, 2);
		Emulator.press(Emulator.UP);
		selected = 1;
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitForScreen("selectRecord");
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen("runMainMenu");
		assertFalse(Emulator.inScreen("selectRecord"));
	}

	@Test
	public void ab_aTapWithinOneFrameOnTheLeftSoftZonePicks() throws Exception {
		Object screen = Emulator.get("Game", "screen");
		// A press and release sent back to back at (10, 300) act as a left-soft tap, leaving the
		// cursor on 1.
		Emulator.call(screen, "pointerPressed", 10, 300);
		Emulator.call(screen, "pointerReleased", 10, 300);
		Emulator.waitForScreen("selectRecord");
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen("runMainMenu");
	}

	@Test
	public void b_helpAndAboutTexts() throws Exception {
		pick(3);
		Emulator.waitForScreen("showScrollingText");
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen("runMainMenu");
		assertFalse(Emulator.inScreen("showScrollingText"));
		pick(4);
		Emulator.waitForScreen("showScrollingText");
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen("runMainMenu");
	}

	@Test
	public void c_settingsTurnMusicOnAndOff() throws Exception {
		pick(2);
		Emulator.waitForScreen("showMusicToggle");
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitForScreen("runMainMenu");
		// LEFT_SOFT on the toggle turns music on, and RIGHT_SOFT turns it off.
		assertEquals(Boolean.TRUE, Emulator.get("GameUtil", "musicOn"));
		pick(2);
		Emulator.waitForScreen("showMusicToggle");
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen("runMainMenu");
		assertEquals(Boolean.FALSE, Emulator.get("GameUtil", "musicOn"));
	}

	@Test
	public void d_urlEntryRefusedByTheHostStaysOnTheTitle() throws Exception {
		pick(5);
		// Half a second after the first URL entry is picked, the title must still be showing.
		Thread.sleep(500);
		assertTrue(Emulator.inScreen("runMainMenu"));
	}

	@Test
	public void z_exitAsksNoStaysOnTheTitleYesDestroysTheMidlet() throws Exception {
		pick(9);
		Emulator.waitForScreen("showPrompt");
		// RIGHT_SOFT answers no, and the pause after the prompt closes gives any unwanted exit
		// time to show.
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitUntil("the question to close", () -> !Emulator.inScreen("showPrompt"));
		Thread.sleep(500);
		assertTrue("no keeps the title", Emulator.inScreen("runMainMenu"));
		pick(9);
		Emulator.waitForScreen("showPrompt");
		Emulator.press(Emulator.LEFT_SOFT);
		// Polls up to 50 times at 100 ms for the game thread to stop after yes; gameScreen must
		// then be null.
		for (int i = 0; i < 50 && Emulator.gameThreadAlive(); i++) {
			Thread.sleep(100);
		}
		assertFalse(Emulator.gameThreadAlive());
		assertNull(Emulator.get("GameMIDlet", "gameScreen"));
	}
}
