/*
 * Plays the first map through the headless emulator, with all tests sharing one game that start()
 * opens once, run in name order. Later tests rely on where earlier ones left the leader, the
 * party, the chests and the story variables. The z_ test goes last because it ends at the title.
 * Most checks read the game's fields through Emulator after keys or a teleport. runScript swaps
 * the headman's talk script for hand-built ops, talks to him and then puts his own script back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 5, 7, 9-12 on the first map: walking, map changes, chests, the save point, keys 7 and 9, script ops on sprites, a follower, a patrol. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.newGame();
	}

	/**
	 * Reads an int field of the actor the scene follows, so callers pass only the field name.
	 */
	private static int leader(String field) throws Exception {
		return Emulator.getInt("Game", "scene", "selectedActor", field);
	}

	@Test
	public void a_newGameWalksTheLeaderAndTheCameraFollows() throws Exception {
		// A fresh game starts on map 0 with a one-member party holding three of item 0 from table
		// 1.
		assertEquals(0, Emulator.getInt("Game", "mapId"));
		assertEquals(1, Emulator.getInt("Game", "party", "memberCount"));
		assertEquals(3, Emulator.count(1, 0));
		int x = leader("posX");
		int camera = Emulator.getInt("Game", "scene", "cameraX");
		Object screen = Emulator.get("Game", "screen");
		Emulator.call(screen, "keyPressed", Emulator.RIGHT);
		Thread.sleep(600);
		// Six hundred ms of RIGHT is enough for the walking animation, index 7, to show. Releasing
		// the key brings back animation 3.
		assertEquals(7, leader("animIndex"));
		Emulator.call(screen, "keyReleased", Emulator.RIGHT);
		Thread.sleep(300);
		assertEquals(3, leader("animIndex"));
		assertTrue(leader("posX") > x + 20);
		assertTrue(Emulator.getInt("Game", "scene", "cameraX") > camera);
	}

	@Test
	public void b_wallsAndBlockingSpritesStopTheLeader() throws Exception {
		Emulator.teleport(100, 200);
		Emulator.hold(Emulator.LEFT, 2500);
		// Two and a half seconds of LEFT from x 100 runs the leader into the wall, which holds it
		// at exactly x 24.
		assertEquals(24, leader("posX"));
		Emulator.teleport(88, 80);
		Emulator.hold(Emulator.UP, 1500);
		assertTrue("the merchant blocks the way", leader("posY") > 40);
	}

	@Test
	public void c_chestGivesItsContentOnceAndALockedOneStaysShut() throws Exception {
		int before = Emulator.count(1, 7);
		Emulator.teleport(64, 126);
		Emulator.press(Emulator.FIRE);
		Emulator.closeMessage();
		assertEquals(before + 1, Emulator.count(1, 7));
		// Bit 0 of the first word marks the chest as opened, which is why the second FIRE below
		// adds nothing.
		assertEquals(1, ((int[]) Emulator.get("Game", "spriteCycleDone"))[0] & 1);
		Emulator.press(Emulator.FIRE);
		assertEquals(before + 1, Emulator.count(1, 7));
		int gold = Emulator.getInt("Game", "party", "gold");
		Emulator.teleport(160, 126);
		Emulator.press(Emulator.FIRE);
		Emulator.closeMessage();
		// The second chest pays 1500 gold.
		assertEquals(gold + 1500, Emulator.getInt("Game", "party", "gold"));
		Emulator.teleport(208, 126);
		Emulator.press(Emulator.FIRE);
		Emulator.closeMessage();
		// The locked chest at x 208 still shows a message but gives no item 8.
		assertEquals(0, Emulator.count(1, 8));
	}

	@Test
	public void d_savePointAsksThenSaves() throws Exception {
		Emulator.teleport(304, 126);
		// Standing on the save point brings up its bubble before any key is pressed.
		assertTrue(Emulator.get("Game", "scene", "bubbleSprite", "active").equals(Boolean.TRUE));
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen("showPrompt");
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.closeMessage();
		// Confirming with LEFT_SOFT writes record slot1, and the record can then be read back.
		assertTrue(Emulator.call(Emulator.type("Game"), "readRecord", "slot1") != null);
	}

	@Test
	public void d2_key7ShowsTheHintAndKey9FliesOnlyOnceTheStoryAllows() throws Exception {
		Emulator.set("Game", "keyHint", "去山道");
		Emulator.teleport(100, 200);
		Emulator.press('7');
		Emulator.waitForScreen("showDialogue");
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen("runLoop");
		Emulator.press('9');
		Emulator.closeMessage();
		// With story variable 0 still at 0, key 9 only shows a message, and the leader's moveState
		// stays 0.
		assertEquals(0, leader("moveState"));
		((int[]) Emulator.get("Game", "variables"))[0] = 323;
		// At story value 323, key 9 switches the leader to moveState 8. A second press switches it
		// back to 0.
		Emulator.press('9');
		Thread.sleep(500);
		assertEquals(8, leader("moveState"));
		Emulator.press('9');
		Thread.sleep(500);
		assertEquals(0, leader("moveState"));
		((int[]) Emulator.get("Game", "variables"))[0] = 0;
	}

	@Test
	public void e_hiddenCanvasPausesTheMapUntilTheRightSoftKey() throws Exception {
		Emulator.call(Emulator.get("Game", "screen"), "hideNotify");
		assertEquals(Boolean.TRUE, Emulator.get("Screen", "paused"));
		int x = leader("posX");
		int frame = Emulator.getInt("Game", "scene", "frameCount");
		Emulator.hold(Emulator.LEFT, 500);
		assertEquals(x, leader("posX"));
		// At most one frame may still finish after hideNotify, so the check allows frame + 1.
		assertTrue(Emulator.getInt("Game", "scene", "frameCount") <= frame + 1);
		Emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(Boolean.FALSE, Emulator.get("Screen", "paused"));
		assertTrue(Emulator.inScreen("runLoop"));
		Emulator.hold(Emulator.LEFT, 500);
		assertTrue(leader("posX") < x);
	}

	@Test
	public void f_doorChangesTheMapAndAnotherLeadsBack() throws Exception {
		Emulator.teleport(24, 340);
		Emulator.waitUntil("map 1", () -> Emulator.getInt("Game", "mapId") == 1 && Emulator.inScreen("runLoop"));
		// The door at (24, 340) lands the leader on map 1 at (128, 248).
		assertEquals(128, leader("posX"));
		assertEquals(248, leader("posY"));
		Emulator.teleport(128, 296);
		Emulator.waitUntil("map 0", () -> Emulator.getInt("Game", "mapId") == 0 && Emulator.inScreen("runLoop"));
		assertEquals(72, leader("posX"));
		assertEquals(344, leader("posY"));
	}

	private static int[] op(int code, int... args) {
		int[] words = new int[args.length + 2];
		// The first word is twice the count of the code and its arguments. For example, op(68, 0,
		// 1) gives {6, 68, 0, 1}.
		words[0] = 2 * (1 + args.length);
		words[1] = code;
		System.arraycopy(args, 0, words, 2, args.length);
		return words;
	}

	/** Runs the ops once as the headman's talk script (condition: FIRE pressed), then gives him his own back. */
	private static void runScript(int[]... ops) throws Exception {
		short[][] scripts = (short[][]) Emulator.get("Game", "scene", "triggerScripts");
		short[] own = scripts[0];
		// Seven header words come before the ops' own words.
		int length = 7;
		for (int[] o : ops) {
			length += o.length;
		}
		short[] script = new short[length];
		int at = 0;
		// The last header word is the number of ops that follow.
		for (int word : new int[] {0, 1, 18, 0, 0, 1, ops.length}) {
			script[at++] = (short) word;
		}
		for (int[] o : ops) {
			for (int word : o) {
				script[at++] = (short) word;
			}
		}
		scripts[0] = script;
		TalkTest.talkTo(40);
		// Putting the headman's script back keeps his real talk for later tests.
		scripts[0] = own;
	}

	private static int variable(int id) throws Exception {
		return ((int[]) Emulator.get("Game", "variables"))[id];
	}

	@Test
	public void g_scriptOpsKeepTheCursorAndMoveSpritesToTheirTarget() throws Exception {
		// a choice into a scene variable is skipped whole; the spotlight ops 79/93 on and off
		runScript(op(37, 1, 9, 0, 0, 0, 0, 0, 0, 0, 0), op(1, 2, 9, 0, 37));
		// Variable 9 only reaches 37 if the cursor stepped over the whole op 37 choice and then
		// ran the next op.
		assertEquals(37, variable(9));
		runScript(op(79, 0, 1, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1), op(93, 0, 0, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1),
				op(1, 2, 9, 0, 79));
		// Variable 9 reaching 79 shows that both spotlight ops consumed exactly their own
		// arguments.
		assertEquals(79, variable(9));
		assertEquals(Boolean.FALSE, Emulator.get("Game", "skipFlag"));
		// op 16 starts a move that flag 10 reports; op 17 moves back and waits for it
		runScript(op(16, 0, 14, 0, 456, 0, 40, 0, 4), op(13, 2, 9, 0, 14, 0, 10), op(17, 0, 14, 0, 424, 0, 40, 0, 4));
		// Variable 9 is 1 because flag 10 still reported the move started by op 16 when op 13 read
		// it.
		assertEquals(1, variable(9));
		Object sprite = ((Object[]) Emulator.get("Game", "scene", "sprites"))[14];
		// Sprite 14 sits back at x 424, so op 17 waited for its move to finish.
		assertEquals(424, sprite.getClass().getField("posX").getInt(sprite));
		((int[]) Emulator.get("Game", "variables"))[9] = 0;
	}

	@Test
	public void h_moreSpawnedSpritesThanTheSpareSlotsAreDrawn() throws Exception {
		int count = Emulator.getInt("Game", "scene", "spriteCount");
		int[][] spawn = new int[32][];
		int[][] remove = new int[32][];
		for (int i = 0; i < 32; i++) {
			// Each op 19 clones sprite 7, spacing the clones 4 pixels apart from x 96 at y 200.
			spawn[i] = op(19, 0, 7, 0, 1, 0, 96 + 4 * i, 0, 200);
			// The clones take the slots right after the existing sprites, so clone i is removed as
			// sprite count + i.
			remove[i] = op(21, 0, count + i);
		}
		runScript(spawn);
		Emulator.waitUntil("the clones drawn", () -> Emulator.getInt("Game", "scene", "drawCount") > 32);
		int frame = Emulator.getInt("Game", "scene", "frameCount");
		// Extra frames make sure the clones were drawn more than once before they are removed.
		Emulator.waitUntil("more frames", () -> Emulator.getInt("Game", "scene", "frameCount") > frame + 5);
		runScript(remove);
		assertTrue(Emulator.getInt("Game", "scene", "drawCount") < 32);
	}

	/** True while the sprite shows a frame of the animation it plays. */
	private static boolean showsItsAnimation(Object sprite) throws Exception {
		Class<?> type = sprite.getClass();
		Object frames = type.getField("frames").get(sprite);
		int tile = type.getField("tileId").getInt(sprite);
		for (short word : ((short[][]) frames.getClass().getField("partFrames").get(frames))[type.getField("animIndex").getInt(sprite)]) {
			// The low 10 bits of a part word name its tile, which is compared with the tile the
			// sprite shows.
			if ((word & 0x3FF) == tile) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void i_followerShowsAFrameOfTheAnimationItTakesUp() throws Exception {
		runScript(op(68, 0, 1));
		Object member = ((Object[]) Emulator.get("Game", "party", "members"))[1];
		// The follower is found through the member's sprite id in the scene's actor table.
		Object follower = ((Object[]) Emulator.get("Game", "scene", "actorsById"))[member.getClass().getField("spriteId").getShort(member)];
		Emulator.teleport(100, 200);
		Object screen = Emulator.get("Game", "screen");
		// a wrong frame seen twice in a row, so not the instant between setting an animation and its frame
		int wrong = 0;
		boolean right = true;
		for (int key : new int[] {Emulator.RIGHT, Emulator.DOWN, Emulator.LEFT, Emulator.UP}) {
			Emulator.call(screen, "keyPressed", key);
			for (long end = System.currentTimeMillis() + 600; System.currentTimeMillis() < end; Thread.sleep(5)) {
				// Counts failing samples in a row, and any correct sample resets the count to 0.
				wrong = showsItsAnimation(follower) ? 0 : wrong + 1;
				right &= wrong < 2;
			}
			Emulator.call(screen, "keyReleased", key);
		}
		runScript(op(69, 0, 1));
		// Op 69 removes the member that op 68 added, leaving the party as the other tests expect.
		assertEquals(1, Emulator.getInt("Game", "party", "memberCount"));
		assertTrue(right);
	}

	@Test
	public void z_losingToAPatrolReturnsToTheTitle() throws Exception {
		Object hero = ((Object[]) Emulator.get("Game", "party", "members"))[0];
		hero.getClass().getField("baseHp").set(hero, 1);
		// Recomputing stats and starting a turn brings the hero's hp in line with the base hp of
		// 1, so the patrol wins.
		Emulator.call(hero, "refreshStats");
		Emulator.call(hero, "startTurn");
		Emulator.teleport(408, 344);
		Emulator.waitForScreen("runBattle");
		Emulator.fightToTheEnd();
		Emulator.waitForScreen("runMainMenu");
	}
}
