import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
	Starts PlaneTankGame1 in MicroEmulator without a window, as the emulator does, and drives it
	through the emulator's keys and commands. The game's own fields are read and arranged by name.
 */
class Game {
	final MIDlet midlet;
	final Displayable canvas;

	Game(String... options) throws Exception {
		String[] args = Arrays.copyOf(options, options.length + 1);
		args[options.length] = "PlaneTankGame1";
		// MicroEmulator makes a MIDlet current only after its constructor has returned, but the
		// canvas thread started there loads its images through the current MIDlet, and in a JVM
		// that has run a game before it can get there first. While the emulator starts the MIDlet,
		// new threads inherit its context, so the canvas thread belongs to its MIDlet at once.
		Field contexts = find(MIDletBridge.class, "threadMIDletContexts");
		Object plain = contexts.get(null);
		contexts.set(null, new InheritableThreadLocal<Object>());
		try {
			Headless.main(args);
		} finally {
			contexts.set(null, plain);
		}
		midlet = MIDletBridge.getMIDletAccess().midlet;
		canvas = (Displayable) field(midlet, "canvas");
		await("first frame", () -> display().getCurrent() == canvas && (Long) get("frameCount") > 0);
	}

	boolean running() {
		return MIDletBridge.getMIDletContext(midlet) != null;
	}

	DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** A field of the canvas. */
	Object get(String name) {
		return field(canvas, name);
	}

	int get(String array, int i) {
		return Array.getInt(get(array), i);
	}

	void set(String name, Object value) throws Exception {
		find(canvas.getClass(), name).set(canvas, value);
	}

	void set(String array, int i, int value) {
		Array.setInt(get(array), i, value);
	}

	/** A field of an object of the game or of its host. */
	static Object field(Object owner, String name) {
		try {
			return find(owner.getClass(), name).get(owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Field find(Class<?> c, String name) throws NoSuchFieldException {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			if (c.getSuperclass() == null) {
				throw e;
			}
			return find(c.getSuperclass(), name);
		}
	}

	/** Every random roll of the game gives this percentage: 99 spawns nothing, 0 everything. */
	void rolls(final int percent) throws Exception {
		set("random", new Random() {
			public int nextInt() {
				return percent * 2;
			}
		});
	}

	void press(int... keys) {
		for (int key : keys) {
			display().keyPressed(key);
		}
	}

	void release(int... keys) {
		for (int key : keys) {
			display().keyReleased(key);
		}
	}

	/** Chooses a command held in a field of the canvas. */
	void command(String name) {
		command(canvas, name);
	}

	/** Chooses a command held in a field of a screen of the game. */
	void command(Displayable owner, String name) {
		display().commandAction((Command) field(owner, name), owner);
	}

	/** Waits until the display shows another screen than the canvas, and returns it. */
	Displayable form() {
		await("a form", () -> display().getCurrent() != canvas);
		return display().getCurrent();
	}

	/** Waits until the display shows the canvas. */
	void showsCanvas() {
		await("the canvas", () -> display().getCurrent() == canvas);
	}

	void frames(int n) {
		long end = (Long) get("frameCount") + n;
		await(n + " frames", () -> (Long) get("frameCount") >= end);
	}

	static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A record of the game's record store "PlaneTank", as the emulator keeps it now. */
	static byte[] record(int id) throws Exception {
		RecordStore rs = RecordStore.openRecordStore("PlaneTank", false);
		try {
			return rs.getRecord(id);
		} finally {
			rs.closeRecordStore();
		}
	}

	/** Ends the game loop through Exit unless it has ended already. */
	void close() {
		if (running()) {
			command("exitCommand");
			await("the MIDlet to be destroyed", () -> !running());
		}
	}
}
