/*
 * Tests Grid and Proposition directly on a 9 x 7 grid filled from the application's lexicon. They
 * cover filled cells, word length, order and overlap, matching a selection by its letters, walking
 * a line of cells, and Proposition's pop and apply.
 */
package com.zenlevan.cacapalavras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules under the game: Grid's placement and lookups, and Proposition.
 */
@RunWith(RobolectricTestRunner.class)
public class GridTest {
	private Grid grid;

	@Before
	public void create() {
		// 9 columns by 7 rows gives the 63 letters checked below.
		grid = new Grid(9, 7);
		grid.create(((WordSearchApplication) RuntimeEnvironment.getApplication()).getLexicon());
	}

	@Test
	public void createFillsEveryCellAndHidesNoWordInAnother() {
		assertTrue(grid.isReady());
		// toString puts line breaks between rows; without them every cell must be a capital
		// letter.
		assertTrue(grid.toString().replace("\n", "").matches("[A-Z]{63}"));
		ArrayList<Word> words = grid.getWords();
		for (int i = 0; i < words.size(); i++) {
			assertTrue(words.get(i).size() >= 3);
			for (int j = 0; j < words.size(); j++) {
				if (i != j) {
					assertFalse(words.get(i).toString().contains(words.get(j).toString()));
					// No word may hold another, forwards or backwards.
					assertFalse(words.get(i).toString().contains(words.get(j).toReverseString()));
				}
			}
			if (i > 0) {
				// getWords comes back sorted by Word.compareTo.
				assertTrue(words.get(i - 1).compareTo(words.get(i)) <= 0);
			}
		}
	}

	@Test
	public void isValidMatchesAnUnfoundWordByTextUntilAllAreFound() {
		// Iterates over a copy, so nothing markFound does to the grid's list can disturb the loop.
		for (Word word : new ArrayList<>(grid.getWords())) {
			assertFalse(grid.isComplete());
			// A one-cell selection from the word's last cell can't match, since every word has at
			// least three letters.
			Word selection = grid.getWord(word.getLastCell(), 0, 1);
			assertNull(selection.toString(), grid.isValid(selection));

			selection = new Word();
			for (Cell cell : word.getCells()) {
				// All cells are at (0, 0), so a match can only come from the letters, not the
				// positions.
				selection.addCell(new Cell(0, 0, cell.toString().charAt(0)));
			}
			assertSame(word, grid.isValid(selection));
			grid.markFound(word, selection, 7);
			// Once marked found, the word no longer matches its own letters.
			assertNull(grid.isValid(selection));
		}
		assertTrue(grid.isComplete());
	}

	@Test
	public void getWordStartsAtTheCellAndStopsAtTheEdge() {
		Cell corner = grid.getCell(8, 0);
		// From (8, 0) eastward the edge comes at once: 1 cell, not 5. Down, 12 is cut to the 7
		// rows.
		assertEquals(1, grid.getWord(corner, 0, 5).size());
		assertEquals(Arrays.asList(corner, grid.getCell(7, 1), grid.getCell(6, 2)), grid.getWord(corner, 5, 3).getCells());
		assertEquals(7, grid.getWord(corner, 6, 12).size());
		// Column 9 is outside a 9-wide grid, so there is no cell there.
		assertNull(grid.getCell(9, 0));
	}

	@Test
	public void aPropositionTakesItsWordAndDropsTrailingCellsDownToAnEmptyOne() {
		Proposition proposition = new Proposition();
		ArrayList<Cell> empty = new ArrayList<>();
		for (int x = 0; x < 4; x++) {
			Cell cell = x == 2 ? new Cell(x, 0, 'R') : new Cell(x, 0);
			proposition.addCell(cell);
			if (cell.isEmpty()) {
				empty.add(cell);
			}
		}
		assertEquals("..R.", proposition.toString());
		assertEquals(3, proposition.getNbEmptyCells());
		// Each pop removes cells from the end through the last empty one: from "..R." only x=3
		// goes; from "..R" both R and the empty x=1 go.
		proposition.popCell();
		assertEquals("..R", proposition.toString());
		proposition.popCell();
		assertEquals(".", proposition.toString());
		assertEquals(1, proposition.getNbEmptyCells());

		// apply fills the proposition's empty cells with the word's letters and takes them off the
		// given list: x=0 is filled, leaving 2 of 3.
		proposition.apply("M", empty);
		assertEquals("M", proposition.toString());
		assertEquals("M", proposition.getFirstCell().toString());
		assertEquals(2, empty.size());
	}
}
