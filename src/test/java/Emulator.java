import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs GameMIDlet in MicroEmulator's headless host (records kept in memory), once per JVM, and
 * reaches the game's classes inside the emulator's class loader: keys go to the game's canvas
 * as the host sends them, and the test reads the game's own fields and the screen its thread is in.
 */
public final class Emulator {

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private static MIDlet midlet;

	private Emulator() {
	}

	public static synchronized MIDlet boot() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] {"--appclasspath", "target/classes", "GameMIDlet"});
			for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++) {
				Thread.sleep(100);
			}
			midlet = MIDletBridge.getCurrentMIDlet();
			waitForScreen("runMainMenu");
		}
		return midlet;
	}

	/** From the title (its first option selected): a new game, waiting until the first map runs. */
	public static void newGame() throws Exception {
		boot();
		press(LEFT_SOFT);
		waitForScreen("runLoop");
		waitUntil("the first frames", () -> getInt("Game", "scene", "frameCount") > 2);
	}

	/** Puts the leader at a map place (a test shortcut for walking there). */
	public static void teleport(int x, int y) throws Exception {
		Object leader = get("Game", "scene", "selectedActor");
		field(leader.getClass(), "posX").set(leader, x);
		field(leader.getClass(), "posY").set(leader, y);
		Thread.sleep(250);
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitUntil(String what, Condition condition) throws Exception {
		for (int i = 0; i < 150; i++) {
			if (condition.holds()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("never came: " + what);
	}

	public static Class<?> type(String name) throws Exception {
		return midlet.getClass().getClassLoader().loadClass(name);
	}

	/** A static field of a game class, or a field path from it: get("Game", "scene", "selectedActor", "posX"). */
	public static Object get(String className, String... path) throws Exception {
		Object value = null;
		Class<?> owner = type(className);
		for (String name : path) {
			Field field = field(owner, name);
			value = field.get(value);
			if (value == null) {
				return null;
			}
			owner = value.getClass();
		}
		return value;
	}

	/** The party's count of an item (table 1) or of an equipment piece in the bag (table 0). */
	public static int count(int table, int id) throws Exception {
		return (Integer) call(get("Game", "party"), "getCount", table, id);
	}

	public static int getInt(String className, String... path) throws Exception {
		return ((Number) get(className, path)).intValue();
	}

	public static void set(String className, String name, Object value) throws Exception {
		field(type(className), name).set(null, value);
	}

	public static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> owner = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
					method.setAccessible(true);
					return method.invoke(target instanceof Class ? null : target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
		for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Holds a key through one frame of the game's loop: pressed before the frame reads its keys,
	 * released once the frame has acted on them, before the next frame reads them again.
	 */
	public static void press(int keyCode) throws Exception {
		Object screen = get("Game", "screen");
		int frame = getInt("Screen", "frameCount");
		call(screen, "keyPressed", keyCode);
		for (int i = 0; i < 500 && getInt("Screen", "frameCount") == frame; i++) {
			Thread.sleep(2);
		}
		Thread.sleep(25);
		call(screen, "keyReleased", keyCode);
		Thread.sleep(150);
	}

	public static void press(int keyCode, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			press(keyCode);
		}
	}

	/** Waits for a message box, lets its first frames pass (they ignore keys), then closes it with OK. */
	public static void closeMessage() throws Exception {
		waitForScreen("DialogUi.showMessage");
		Thread.sleep(600);
		press(LEFT_SOFT);
		waitUntil("the message to close", () -> !inScreen("DialogUi.showMessage"));
	}

	/**
	 * Plays the running battle to its end the plain way: each hero attacks the first foe, every
	 * offer is refused, every message and panel is closed.
	 */
	public static void fightToTheEnd() throws Exception {
		while (inScreen("runBattle")) {
			if (inScreen("showConfirm")) {
				press(RIGHT_SOFT);
			} else if (inScreen("showMessage")) {
				Thread.sleep(500);
				press(LEFT_SOFT);
			} else if (inScreen("runItemInfo") || inScreen("selectEntries")) {
				press(FIRE);
			} else if (inScreen("showScrollList") || inScreen("showAttributeDialog")) {
				press(FIRE);
				press(LEFT_SOFT);
			} else {
				Thread.sleep(100);
			}
		}
	}

	/** Holds a key for the given time, as a player walking does. */
	public static void hold(int keyCode, long millis) throws Exception {
		Object screen = get("Game", "screen");
		call(screen, "keyPressed", keyCode);
		Thread.sleep(millis);
		call(screen, "keyReleased", keyCode);
		Thread.sleep(200);
	}

	/** True when the game's thread is inside the named method, or Class.method (the screen it shows). */
	public static boolean inScreen(String method) {
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = entry.getValue();
			boolean game = false;
			boolean found = false;
			for (StackTraceElement element : stack) {
				game |= element.getClassName().equals("Game") && element.getMethodName().equals("run");
				found |= element.getMethodName().equals(method)
						|| (element.getClassName() + "." + element.getMethodName()).equals(method);
			}
			if (game) {
				return found;
			}
		}
		return false;
	}

	public static void waitForScreen(String method) throws Exception {
		for (int i = 0; i < 150 && !inScreen(method); i++) {
			Thread.sleep(100);
		}
		if (!inScreen(method)) {
			throw new AssertionError("the game never showed " + method + "; it is in " + where());
		}
	}

	/** The game's methods on its thread's stack, innermost first. */
	public static String where() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			StringBuilder text = new StringBuilder();
			boolean game = false;
			for (StackTraceElement element : stack) {
				game |= element.getClassName().equals("Game") && element.getMethodName().equals("run");
				if (element.getClassName().matches("[A-Z]\\w*") && !element.getClassName().startsWith("Thread")) {
					text.append(element.getClassName()).append('.').append(element.getMethodName()).append(' ');
				}
			}
			if (game) {
				return text.toString();
			}
		}
		return "(no game thread)";
	}

	public static boolean gameThreadAlive() {
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement element : entry.getValue()) {
				if (element.getClassName().equals("Game") && element.getMethodName().equals("run")) {
					return true;
				}
			}
		}
		return false;
	}
}
