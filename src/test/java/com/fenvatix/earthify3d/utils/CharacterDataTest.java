/*
 * Checks the 5x5 boolean glyphs from CharacterData.parseStringToCharData and its LOADING constant.
 * Letters map to the same glyph in either case, each letter glyph has lit cells and a blank last
 * column, and every character outside A–Z and a–z maps to an all-false glyph.
 */
package com.fenvatix.earthify3d.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CharacterDataTest {

	private static final String AZ = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	@Test
	public void glyphsAreFiveByFiveInEitherCaseAndOthersBlank() {
		final boolean[][][] upper = CharacterData.parseStringToCharData(AZ);
		assertTrue(Arrays.deepEquals(upper, CharacterData.parseStringToCharData(AZ.toLowerCase())));
		for (final boolean[][] glyph : upper) {
			assertEquals(5, glyph.length);
			int lit = 0;
			for (final boolean[] row : glyph) {
				assertEquals(5, row.length);
				// Column 4 is off in every row of every letter, so glyphs placed side by side
				// never touch.
				assertFalse(row[4]);
				for (final boolean cell : row) {
					lit += cell ? 1 : 0;
				}
			}
			assertTrue(lit > 0);
		}
		// Checks characters on both sides of each letter range ('@' and '[' around A–Z, '`' and
		// '{' around a–z), plus a space, a digit and a non-ASCII letter.
		for (final boolean[][] glyph : CharacterData.parseStringToCharData(" 1!@[`{\u00c4")) {
			assertTrue(Arrays.deepEquals(new boolean[5][5], glyph));
		}
	}

	@Test
	public void loadingSpellsSevenDistinctLettersWithinFortyColumns() {
		final boolean[][][] l = CharacterData.LOADING;
		assertEquals(7, l.length);
		// Seven glyphs of five columns take 35 columns.
		assertTrue(l.length * l[0][0].length <= 40);
		assertTrue(Arrays.deepEquals(CharacterData.parseStringToCharData("LOADING"), l));
		for (int i = 0; i < 7; i++) {
			for (int j = i + 1; j < 7; j++) {
				assertFalse(Arrays.deepEquals(l[i], l[j]));
			}
		}
		for (int r = 0; r < 5; r++) {
			// Spot checks the shapes: L (index 0) has a full left column and a lit bottom row in
			// columns 0 to 3, and I (index 4) has column 1 lit in every row.
			assertTrue(l[0][r][0] && l[0][4][r % 4]);
			assertTrue(l[4][r][1]);
		}
		assertFalse(l[0][0][1] || l[4][2][0] || l[1][2][1]);
	}
}
