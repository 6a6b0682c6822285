/*
 * These tests call the canvas's private static rules directly by reflection, without starting the
 * emulator.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/** The rules the jobs rest on: the high-score table and the score's commas. */
public class RulesTest {
	private static Object call(String name, int value) throws Exception {
		Method method = PlaneTankCanvas.class.getDeclaredMethod(name, int.class);
		method.setAccessible(true);
		return method.invoke(null, value);
	}

	@Test
	public void aTiedScoreEntersBesideItsTwinAndALowScoreIsDropped() throws Exception {
		Field field = PlaneTankCanvas.class.getDeclaredField("highScores");
		field.setAccessible(true);
		int[] table = {20000, 17500, 15000, 12500, 10000};
		// The static table is replaced with this array, so the insert changes it in place.
		field.set(null, table);
		call("insertHighScore", 15000);
		assertArrayEquals(new int[] {20000, 17500, 15000, 15000, 12500}, table);
		// 9000 is below the lowest entry, so the table stays as it was.
		call("insertHighScore", 9000);
		assertArrayEquals(new int[] {20000, 17500, 15000, 15000, 12500}, table);
	}

	@Test
	public void scoresAreGroupedInThreesWithCommas() throws Exception {
		assertEquals("999", call("formatScore", 999));
		assertEquals("1,000", call("formatScore", 1000));
		assertEquals("1,234,567", call("formatScore", 1234567));
		// A ten-digit value, still within int range, needs three commas.
		assertEquals("1,234,567,890", call("formatScore", 1234567890));
	}
}
