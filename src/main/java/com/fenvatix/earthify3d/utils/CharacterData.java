package com.fenvatix.earthify3d.utils;

/**
 * Pixel font of the loading screen. Every glyph is 5 rows of 5 columns: 4 columns of the letter
 * and one spacing column, so each row has the length the renderer advances by.
 */
public final class CharacterData {

	/**
	 * Letters A to Z, row after row, 4 cells each; '#' is a lit cell.
	 */
	private static final String[] LETTERS = {
		".##.#..######..##..#", "###.#..####.#..####.", ".####...#...#....###", "###.#..##..##..####.",
		"#####...###.#...####", "#####...###.#...#...", ".####...#.###..#.###", "#..##..######..##..#",
		"###..#...#...#..###.", "..##...#...##..#.##.", "#..##.#.##..#.#.#..#", "#...#...#...#...####",
		"#..##########..##..#", "#..###.##.###..##..#", ".##.#..##..##..#.##.", "###.#..####.#...#...",
		".##.#..##..##.#..#.#", "###.#..####.#.#.#..#", ".####....##....####.", "###..#...#...#...#..",
		"#..##..##..##..#.##.", "#..##..##..#.##..##.", "#..##..##########..#", "#..##..#.##.#..##..#",
		"#.#.#.#..#...#...#..", "####...#.##.#...####"
	};

	/**
	 * The loading screen's text: 7 glyphs of 5 columns, within the 40 columns of the screen.
	 */
	public static final boolean[][][] LOADING = parseStringToCharData("LOADING");

	/**
	 * One boolean[row][column] per character. Letters are matched in either case; a space or any
	 * other character is a blank glyph.
	 */
	public static boolean[][][] parseStringToCharData(final String text) {
		final boolean[][][] chars = new boolean[text.length()][5][5];
		for (int i = 0; i < text.length(); i++) {
			final char c = Character.toUpperCase(text.charAt(i));
			if (c >= 'A' && c <= 'Z') {
				final String glyph = LETTERS[c - 'A'];
				for (int cell = 0; cell < 20; cell++) {
					chars[i][cell / 4][cell % 4] = glyph.charAt(cell) == '#';
				}
			}
		}
		return chars;
	}
}
