/*
 * Each test starts the game through Game, sets up the canvas's fields by reflection, sends keys or
 * commands, and then polls the game's own fields until they show the result. Tests share only the
 * game field, which each test assigns before use and which exit closes afterwards. The helpers
 * read the player sprite, score and lives, and read records back from the store: record 1 holds
 * five ints, and records 2 to 4 hold the settings as UTF-8 text.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

import org.junit.After;
import org.junit.Test;

/** One test a job of the game, each on a MIDlet that MicroEmulator has started. */
public class PlaneTankGameTest {
	// The emulator's codes for the direction pad and its centre.
	private static final int UP = -1;
	private static final int LEFT = -3;
	private static final int SELECT = -5;

	private Game game;

	@After
	public void exit() {
		// A test that fails before its Game is built leaves this null.
		if (game != null) {
			// close sends Exit and waits for the MIDlet to be destroyed, so no game loop runs on
			// into the next test.
			game.close();
		}
	}

	private Sprite player() {
		return (Sprite) game.get("playerSprite");
	}

	private int score() {
		return (Integer) game.get("score");
	}

	private int lives() {
		return (Integer) game.get("lives");
	}

	/** Puts enemy plane 0 at x, flying level at y. */
	private void plane(int x, int y) {
		game.set("planeX", 0, x);
		game.set("planeY", 0, y);
		game.set("planeDy", 0, 0);
		// State 0 is the state the tests wait for when an enemy is on the field; -1 is the state
		// after it is shot or cleared.
		game.set("planeState", 0, 0);
	}

	private static String selected(Object form, String choice) {
		ChoiceGroup group = (ChoiceGroup) Game.field(form, choice);
		return group.getString(group.getSelectedIndex());
	}

	private static void select(Object form, String choice, int index) {
		ChoiceGroup group = (ChoiceGroup) Game.field(form, choice);
		// MIDP does not call the ItemStateListener when the application itself changes a
		// selection, so the form is told directly and updates its dependent fields.
		group.setSelectedIndex(index, true);
		((ItemStateListener) form).itemStateChanged(group);
	}

	private static int[] savedScores() throws Exception {
		// DataInputStream reads big-endian ints, so the record needs at least 20 bytes; a shorter
		// one throws EOFException.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Game.record(1)));
		int[] scores = new int[5];
		for (int i = 0; i < 5; i++) {
			scores[i] = in.readInt();
		}
		return scores;
	}

	private static String saved(int id) throws Exception {
		return new String(Game.record(id), "UTF-8");
	}

	@Test
	public void startShowsTheCanvasDrawsTheSkyAndDefaultHighScores() throws Exception {
		game = new Game();
		// What the emulator's screen shows of the canvas
		Image screen = Image.createImage(game.canvas.getWidth(), game.canvas.getHeight());
		game.display().paint(screen.getGraphics());
		int[] row = new int[screen.getWidth()];
		screen.getRGB(row, 0, row.length, 0, screen.getHeight() / 2, row.length, 1);
		int sky = 0;
		for (int pixel : row) {
			if ((pixel & 0xFFFFFF) == 0x6060FF) {
				sky++;
			}
		}
		assertTrue("sky pixels " + sky, sky > row.length / 2);
		assertArrayEquals(new int[] {20000, 17500, 15000, 12500, 10000}, (int[]) game.get("highScores"));
	}

	@Test
	public void keysMoveThePlayerUpAndDownAndItStopsAtTheEnds() throws Exception {
		game = new Game();
		// A roll of 99 spawns nothing, so no enemy moves the player or ends the run.
		game.rolls(99);
		int top = (Integer) game.get("playerMinY");
		int bottom = (Integer) game.get("playerMaxY");
		// Under the default key scheme, number key 1 moves up and LEFT moves down.
		game.press(Canvas.KEY_NUM1);
		Game.await("the top", () -> player().getY() == top);
		// Three more frames at the limit must leave Y unchanged, which shows the clamp holds.
		game.frames(3);
		assertEquals(top, player().getY());
		game.release(Canvas.KEY_NUM1);
		game.press(LEFT);
		Game.await("the bottom", () -> player().getY() == bottom);
		game.frames(3);
		assertEquals(bottom, player().getY());
		game.release(LEFT);
	}

	@Test
	public void missilesScore50ForAPlaneAnd500ForTheBoss() throws Exception {
		game = new Game();
		game.rolls(99);
		int y = player().getY();
		// The plane is level with the player and to its right, so the missile fired by UP meets
		// it.
		plane(80, y);
		game.press(UP);
		game.release(UP);
		Game.await("the plane to be shot", () -> game.get("planeState", 0) == -1);
		assertEquals(50, score());

		game.set("bossX", 80);
		game.set("bossY", y + 4);
		game.set("bossDy", 0);
		game.set("bossState", 0);
		game.press(UP);
		game.release(UP);
		Game.await("the boss to be shot", () -> (Integer) game.get("bossState") == -1);
		// 550 is the 50 from the plane plus 500 for the boss.
		assertEquals(550, score());
	}

	@Test
	public void bombsScore20ForATank() throws Exception {
		game = new Game();
		game.rolls(99);
		// The player sits at the left edge at its lowest point, with tank 0 placed at x 20 below
		// it for the bomb dropped by SELECT.
		player().setPosition(0, (Integer) game.get("playerMaxY"));
		game.set("tankXFloat", 0, 20);
		game.set("tankState", 0, 0);
		game.press(SELECT);
		game.release(SELECT);
		Game.await("the tank to be bombed", () -> game.get("tankState", 0) == -1);
		assertEquals(20, score());
	}

	@Test
	public void enemiesComeFromTheRightAndAnEscapingBossCosts300() throws Exception {
		game = new Game();
		// A roll of 0 spawns every kind of enemy; once each one is on the field, a roll of 99
		// stops any more from coming.
		game.rolls(0);
		Game.await("a plane, its missile, a tank, its shell and the boss", () ->
			game.get("planeState", 0) == 0 && game.get("enemyMissState", 0) == 0
			&& game.get("tankState", 0) == 0 && game.get("tankShellState", 0) == 0
			&& (Integer) game.get("bossState") == 0);
		game.rolls(99);
		int middle = (Integer) game.get("screenWidth") / 2;
		assertTrue(game.get("planeX", 0) > middle);
		assertTrue(game.get("enemyMissX", 0) > middle);
		assertTrue(((float[]) game.get("tankXFloat"))[0] > middle);
		assertTrue(game.get("tankShellX", 0) > middle);
		assertTrue((Integer) game.get("bossX") > middle);

		game.set("bossY", game.get("skyTop"));
		game.set("bossDy", 0);
		// At x -21 the level boss is already past the left edge, so 6000 minus the 300 penalty
		// gives 5700.
		game.set("bossX", -21);
		game.set("score", 6000);
		Game.await("the boss to escape", () -> (Integer) game.get("bossState") == -1);
		assertEquals(5700, score());
	}

	@Test
	public void aHitCostsALifeAndClearsTheFieldAndAnExtraLifeComesAt6000() throws Exception {
		game = new Game();
		game.rolls(99);
		// At x 10 the plane is on the player's row and at its height, so it hits; lives start at 2
		// and drop to 1.
		plane(10, player().getY());
		Game.await("the hit", () -> lives() == 1);
		Game.await("the field to clear", () -> game.get("planeState", 0) == -1
			&& player().getY() == (Integer) game.get("screenHeight") / 2);
		game.set("score", 6000);
		Game.await("the extra life", () -> lives() == 2);
		// Reaching 6000 gives a life, and the next threshold moves 5000 higher, to 11000.
		assertEquals(11000, game.get("nextLifeScore"));
	}

	@Test
	public void gameOverEntersTheScoreInTheTableAndSavesIt() throws Exception {
		game = new Game();
		// The game-over screen divides by the planes and tanks that came, so some come first.
		game.rolls(0);
		Game.await("planes and tanks to count", () -> game.get("tankState", 0) == 0);
		game.rolls(99);
		// The threshold is raised so that a score of 16000 gives no extra life and lives can fall
		// from 0 to -1.
		game.set("nextLifeScore", 99999);
		game.set("score", 16000);
		game.set("lives", 0);
		plane(10, player().getY());
		Game.await("game over", () -> lives() == -1);
		// 16000 goes between 17500 and 15000, and 10000 falls off the end.
		int[] table = {20000, 17500, 16000, 15000, 12500};
		Game.await("the score in the table", () -> Arrays.equals(table, (int[]) game.get("highScores")));
		Game.await("the table to be saved", () -> {
			try {
				return Arrays.equals(table, savedScores());
			} catch (Exception e) {
				// Until the store and a full record exist, reading fails; that counts as not saved
				// yet.
				return false;
			}
		});
		// The default settings are saved alongside the table.
		assertEquals("Number key 1", saved(2));
		assertEquals("Wireless Toolkit", saved(3));
		assertEquals("Low", saved(4));
	}

	@Test
	public void pauseStopsTheGameAndASecondPauseSetsItGoing() throws Exception {
		game = new Game();
		game.rolls(99);
		// x 150 leaves the plane room to move left, where the test can see it.
		plane(150, (Integer) game.get("skyTop"));
		game.frames(2);
		// Pause comes while the game thread, held at its key read, is part way through a frame:
		// the frame's black HUD colour must stay, and PAUSE is drawn when the frame is done.
		Graphics graphics = (Graphics) game.get("graphics");
		// Holding the canvas monitor blocks the game thread inside updateEntities, so the pause
		// command arrives mid-frame.
		synchronized (game.canvas) {
			Game.await("the game thread mid-frame", () -> Thread.getAllStackTraces().keySet().stream()
					.anyMatch(t -> t.getState() == Thread.State.BLOCKED
							&& Arrays.toString(t.getStackTrace()).contains("updateEntities")));
			game.command("pauseCommand");
			assertEquals(0x000000, graphics.getColor());
		}
		Game.await("PAUSE", () -> graphics.getColor() == 0xFF0000);
		// This sleep lets the frame in progress end before the position and frame count are read.
		Thread.sleep(200);
		int x = game.get("planeX", 0);
		long frames = (Long) game.get("frameCount");
		Thread.sleep(500);
		assertEquals(x, game.get("planeX", 0));
		assertEquals(frames, game.get("frameCount"));
		game.command("pauseCommand");
		// A second pause resumes play, and the plane again moves left.
		Game.await("the plane to move on", () -> game.get("planeX", 0) < x);
	}

	@Test
	public void restartStartsANewGameAtTheStartLevelsScore() throws Exception {
		game = new Game();
		game.command("optionCommand");
		Displayable form = game.form();
		// Index 2 is Hi, and a restart at Hi starts at 10000 points with 2 lives.
		select(form, "startLevel", 2);
		game.command(form, "okCommand");
		game.showsCanvas();
		game.set("score", 1234);
		game.set("lives", 0);
		game.command("restartCommand");
		Game.await("the new game", () -> score() == 10000 && lives() == 2);
	}

	@Test
	public void optionFormShowsAppliesAndSavesTheSettingsOrCancels() throws Exception {
		game = new Game();
		game.set("keyScheme", "Cursor key 2");
		game.set("difficulty", "Hi");
		game.command("optionCommand");
		Displayable form = game.form();
		assertEquals("Option", form.getTitle());
		assertEquals("Cursor key 2", selected(form, "keyConfig"));
		assertEquals("Wireless Toolkit", selected(form, "menuConfig"));
		// Fields set before the form opens must appear as its selections; Wireless Toolkit is the
		// default menu scheme.
		assertEquals("Hi", selected(form, "startLevel"));

		select(form, "keyConfig", 3);
		assertTrue(((TextField) Game.field(form, "keyConfigEx")).getString().contains("ミサイル＆爆弾"));
		select(form, "menuConfig", 0);
		assertTrue(((TextField) Game.field(form, "menuConfigEx")).getString().contains("Restart"));
		select(form, "startLevel", 1);
		// OK applies all three choices and writes them to records 2, 3 and 4.
		game.command(form, "okCommand");
		game.showsCanvas();
		assertEquals("Cursor key 3", game.get("keyScheme"));
		assertEquals("WX310SA", game.get("deviceName"));
		assertEquals("Mid", game.get("difficulty"));
		assertEquals("Cursor key 3", saved(2));
		assertEquals("WX310SA", saved(3));
		assertEquals("Mid", saved(4));

		game.command("optionCommand");
		form = game.form();
		select(form, "keyConfig", 0);
		// Cancel throws away the change to key scheme 0.
		game.command(form, "cancelCommand");
		game.showsCanvas();
		assertEquals("Cursor key 3", game.get("keyScheme"));
	}

	@Test
	public void exitEndsTheLoopAndDestroysTheMIDlet() throws Exception {
		game = new Game();
		game.close();
		long frames = (Long) game.get("frameCount");
		Thread.sleep(300);
		// Once the MIDlet is destroyed, the frame count must stay fixed.
		assertEquals(frames, game.get("frameCount"));
	}

	@Test
	public void savedScoresAndSettingsAreReadBackAtStart() throws Exception {
		// The file option keeps the record stores in files, so the second game started below reads
		// what the first one stored.
		game = new Game("--rms", "file");
		game.set("highScores", new int[] {50000, 40000, 30000, 20000, 10000});
		game.command("optionCommand");
		Displayable form = game.form();
		select(form, "keyConfig", 4);
		select(form, "menuConfig", 0);
		select(form, "startLevel", 2);
		game.command(form, "okCommand");
		game.close();

		game = new Game("--rms", "file");
		assertArrayEquals(new int[] {50000, 40000, 30000, 20000, 10000}, (int[]) game.get("highScores"));
		game.command("optionCommand");
		form = game.form();
		assertEquals("Cursor key 4", selected(form, "keyConfig"));
		assertEquals("WX310SA", selected(form, "menuConfig"));
		assertEquals("Hi", selected(form, "startLevel"));
	}

	@Test
	public void keysAddingUpTo222GiveSevenLivesUnder10000Points() throws Exception {
		game = new Game();
		game.rolls(99);
		// The key codes 57, 56, 55 and 54 add up to 222, and under 10000 points they add seven
		// lives to the 2.
		int[] keys = {Canvas.KEY_NUM9, Canvas.KEY_NUM8, Canvas.KEY_NUM7, Canvas.KEY_NUM6};
		game.press(keys);
		Game.await("seven more lives", () -> lives() == 9);
		game.release(keys);
		game.set("score", 10000);
		game.frames(2);
		game.set("lives", 0);
		game.press(keys);
		Game.await("the keys", () -> (Integer) game.get("keyCodeSum") == 222);
		// One frame after the sum reaches 222 at 10000 points, lives must still be 0.
		game.frames(1);
		assertEquals(0, lives());
	}
}
