/*
 * Checks saving and loading in order: it boots to the title without starting a game, and clears
 * the three slot record stores, so that a_ sees an empty slot. b_ saves at the map's save point
 * and loads from the title; c_ saves from 系统 on another map and loads b_'s record back; d_ quits
 * and loads c_'s record from the title; e_ overwrites a used slot and then goes through the
 * settings and back. After each save, spoil() changes the same values the record keeps, so that
 * assertLoaded can only pass when they come back from the record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 21-22: a save at the save point loaded from the title, a save from the 系统 tab loaded from
 * 系统 and from the title, an empty slot, overwriting a used slot, 系统's settings, back and quit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {

	@BeforeClass
	public static void start() throws Exception {
		// Only boots to the title: a_ must load before any game exists.
		Emulator.boot();
		// The headless host keeps records in memory (--rms memory); clear them anyway so no earlier save leaks in.
		Class<?> store = Emulator.type("javax.microedition.rms.RecordStore");
		for (int i = 0; i < 3; i++) {
			try {
				// Record store names are "slot" plus 0, 1 and 2.
				Emulator.call(store, "deleteRecordStore", "slot" + i);
			} catch (Exception e) {
				// no such record: nothing to clear
			}
		}
	}

	private static Object party() throws Exception {
		return Emulator.get("Game", "party");
	}

	private static Object hero(int index) throws Exception {
		return ((Object[]) Emulator.get("Game", "party", "members"))[index];
	}

	private static int[] ints(String name) throws Exception {
		return (int[]) Emulator.get("Game", name);
	}

	private static byte[] record(int slot) throws Exception {
		// Game.readRecord gives a slot's raw bytes, so e_ can compare a record before and after
		// the prompt.
		return (byte[]) Emulator.call(Emulator.type("Game"), "readRecord", "slot" + slot);
	}

	/** Opens the right-soft-key menu, goes up to its last tab (系统) and picks the given entry there. */
	private static void system(int entry) throws Exception {
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen("showMainMenu");
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen("showArchiveMenu");
		// Entries of 系统 as the tests use them: 0 saves, 1 loads, 2 opens the music setting, 3 goes
		// back to the map and 4 quits.
		Emulator.press(Emulator.DOWN, entry);
		Emulator.press(Emulator.FIRE);
	}

	/** 系统 → 退出游戏 (yes), then the title's 读取 loads the record the given rows above the last one used. */
	private static void quitThenLoadFromTheTitle(int up) throws Exception {
		system(4);
		Emulator.waitForScreen("showPrompt");
		// LEFT_SOFT answers yes to the quit prompt; on the title, DOWN moves to 读取 and LEFT_SOFT
		// opens it.
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitForScreen("runMainMenu");
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitForScreen("selectRecord");
		// The record list opens on the last used row, so 0 reloads that record and 1 takes the one
		// above it.
		Emulator.press(Emulator.UP, up);
		Emulator.press(Emulator.FIRE);
	}

	/** Sets what a record keeps: gold (元宝 a tenth of it), the leader's level, the story counter. */
	private static void keep(int gold, int level, int story) throws Exception {
		party().getClass().getField("gold").setInt(party(), gold);
		// 元宝 is kept as a tenth of the gold, so one number checks both: 1230 gold goes with 123
		// 元宝.
		party().getClass().getField("score").setInt(party(), gold / 10);
		hero(0).getClass().getField("level").setInt(hero(0), level);
		ints("variables")[0] = story;
	}

	/** After a save: other values, the chest shut, more 人参; a leader at level 9 after a load is the old party. */
	private static void spoil() throws Exception {
		// Gold 1 (and so 元宝 0), level 9 and story 1 differ from every value these tests save.
		keep(1, 9, 1);
		// Clearing the flags shuts the chest again, and five more of item 7 would make its count
		// 6; a load must bring back the flag and the count of 1.
		Arrays.fill(ints("spriteCycleDone"), 0);
		Emulator.call(party(), "addItem", 7, 5);
	}

	private static void assertLoaded(int map, int x, int y, int level, int gold, int story, int... members) throws Exception {
		// Also waits for a few frames of the scene after the map change, so the position is read
		// once the load has been drawn.
		Emulator.waitUntil("map " + map, () -> Emulator.getInt("Game", "mapId") == map && Emulator.inScreen("runLoop")
				&& Emulator.getInt("Game", "scene", "frameCount") > 2);
		assertEquals(x, Emulator.getInt("Game", "scene", "selectedActor", "posX"));
		assertEquals(y, Emulator.getInt("Game", "scene", "selectedActor", "posY"));
		// Members are compared by typeId in party order, so a missing or extra recruit fails.
		assertEquals(members.length, Emulator.getInt("Game", "party", "memberCount"));
		for (int i = 0; i < members.length; i++) {
			assertEquals(members[i], hero(i).getClass().getField("typeId").getShort(hero(i)));
		}
		assertEquals(level, hero(0).getClass().getField("level").getInt(hero(0)));
		assertEquals(gold, Emulator.getInt("Game", "party", "gold"));
		assertEquals(gold / 10, Emulator.getInt("Game", "party", "score"));
		assertEquals(story, ints("variables")[0]);
		assertEquals("the chest at x=64 stays open", 1, ints("spriteCycleDone")[0] & 1);
		assertEquals(1, Emulator.count(1, 7));
	}

	@Test
	public void a_loadingAnEmptySlotFromTheTitleSaysSo() throws Exception {
		// On the title, DOWN moves to 读取 and LEFT_SOFT picks it; FIRE then tries the first, empty,
		// slot.
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitForScreen("selectRecord");
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen("showMessage");
		assertTrue("当前记录为空 inside the record list", Emulator.inScreen("selectRecord"));
		Emulator.closeMessage();
		assertTrue(Emulator.inScreen("selectRecord"));
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen("runMainMenu");
		// The party is still null, so no game was started by the empty load.
		assertEquals(null, Emulator.get("Game", "party"));
		// Puts the title cursor back where it started, before b_ starts a new game.
		Emulator.press(Emulator.UP);
	}

	@Test
	public void b_savePointSaveLoadsFromTheTitle() throws Exception {
		Emulator.newGame();
		// Opens the chest at 64, 126, which gives the single item 7 and sets the flag that
		// assertLoaded checks.
		Emulator.teleport(64, 126);
		Emulator.press(Emulator.FIRE);
		Emulator.closeMessage();
		Emulator.call(party(), "recruit", 2);
		keep(1230, 3, 123);
		// The save point is at 304, 126: FIRE there, then yes at the prompt, saves.
		Emulator.teleport(304, 126);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen("showPrompt");
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.closeMessage();
		spoil();
		// Moves away from the save point, so the loaded position of 304, 126 shows it came from
		// the record.
		Emulator.teleport(232, 232);
		quitThenLoadFromTheTitle(0);
		assertLoaded(0, 304, 126, 3, 1230, 123, 0, 2);
	}

	@Test
	public void c_systemSavesAndLoadsAndTheGameGoesToTheLoadedMap() throws Exception {
		// Walking to 24, 340 takes the party to map 1, which the wait then checks.
		Emulator.teleport(24, 340);
		Emulator.waitUntil("map 1", () -> Emulator.getInt("Game", "mapId") == 1 && Emulator.inScreen("runLoop"));
		Emulator.call(party(), "recruit", 1);
		keep(2340, 4, 234);
		Emulator.teleport(160, 216);
		system(0);
		Emulator.waitForScreen("selectRecord");
		// UP moves from the row of b_'s record to another slot, so this save does not overwrite
		// it.
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		Emulator.closeMessage();
		assertTrue("存档完成! back in 系统", Emulator.inScreen("showArchiveMenu"));
		spoil();
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen("selectRecord");
		// The cursor is back on the saved row here; DOWN moves to b_'s record, so the game must
		// leave map 1 for map 0.
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertLoaded(0, 304, 126, 3, 1230, 123, 0, 2);
	}

	@Test
	public void d_systemQuitsToTheTitleWhichLoadsTheSystemSave() throws Exception {
		// c_ last used b_'s row, and the 系统 save sits one row above it.
		quitThenLoadFromTheTitle(1);
		assertLoaded(1, 160, 216, 4, 2340, 234, 0, 2, 1);
	}

	@Test
	public void e_savingOverAUsedSlotAsksThenSettingsAndBack() throws Exception {
		byte[] saved = record(0);
		keep(3450, 5, 345);
		system(0);
		Emulator.waitForScreen("selectRecord");
		// FIRE on the used slot asks first: RIGHT_SOFT (no) leaves the bytes as they were,
		// LEFT_SOFT (yes) writes the new values.
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen("showPrompt");
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitUntil("the record list again", () -> !Emulator.inScreen("showPrompt"));
		assertTrue(Emulator.inScreen("selectRecord"));
		assertArrayEquals("no keeps the record", saved, record(0));
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen("showPrompt");
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.closeMessage();
		assertFalse("yes overwrites it", Arrays.equals(saved, record(0)));
		// From entry 0, two DOWN presses reach the music setting, where LEFT_SOFT leaves music on;
		// one more DOWN reaches the entry that returns to the map.
		Emulator.press(Emulator.DOWN, 2);
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen("showMusicToggle");
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitForScreen("showArchiveMenu");
		assertEquals(Boolean.TRUE, Emulator.get("GameUtil", "musicOn"));
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.waitUntil("the map again", () -> !Emulator.inScreen("showMainMenu"));
		assertTrue(Emulator.inScreen("runLoop"));
	}
}
