/*
 * Drives the real game screen: each test opens it through Device and reads the grid size from the
 * grid dump. Many tests swap in the star grid by writing a dump to the "grid" preference between
 * pause and resume. Drags then go to the drawn letter positions. Results come back from the grid's
 * words, the list's views, the drawn lines, the preferences, the popup and the Ads log.
 */
package com.zenlevan.cacapalavras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The game screen as a player uses it: MainActivity with its GridView, driven by draws and drags.
 * The screen is 331 x 481 dp, so the grid does not fill its view and is offset in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w331dp-h481dp")
public class GameTest {
	/** Steps along Grid.ANGLES, in screen coordinates. */
	private static final int[] DX = {1, 1, 0, -1, -1, -1, 0, 1};
	/**
	 * Screen y grows downward, so direction 1 (up-right) has DY -1; directions 0 to 7 turn
	 * counter-clockwise on screen, starting east.
	 */
	private static final int[] DY = {0, -1, -1, -1, 0, 1, 1, 1};
	/** The words of star(): word d starts at the centre and runs in direction d. */
	private static final String[] STAR = {"ABC", "ADE", "AFG", "AHI", "AJK", "ALM", "ANO", "APQ"};

	private ActivityController<MainActivity> controller;
	private MainActivity game;
	private GridView grid;
	private SharedPreferences preferences;
	private int width;
	private int height;

	@Before
	public void openTheGame() {
		controller = Device.openGame();
		game = controller.get();
		grid = game.findViewById(R.id.grid);
		preferences = PreferenceManager.getDefaultSharedPreferences(game);
		// A dump is width, height, the cells row by row, and then for each word a found flag, two
		// numbers and its cells' x,y pairs, as star() writes it.
		String[] dump = grid.getGridDump().split(",");
		width = Integer.parseInt(dump[0]);
		height = Integer.parseInt(dump[1]);
	}

	@Test
	public void aNewGridHidesLexiconWordsInStraightLinesAndListsThemAll() {
		// The dialog shown while the first grid was built has closed once openGame's draw finished
		// the task.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(grid.getWords().size() > 0);
		assertEquals(grid.getWords().size(), list().getChildCount());
		String cells = grid.getGridDump().split(",")[2];
		Lexicon lexicon = ((WordSearchApplication) game.getApplication()).getLexicon();
		for (Word word : grid.getWords()) {
			assertTrue(word.toString(), lexicon.containsWord(word.toString()));
			Cell first = word.getFirstCell();
			// signum gives the unit step, so the checks below pass only when the cells form one
			// straight horizontal, vertical or diagonal run.
			int dx = Integer.signum(word.getLastCell().getX() - first.getX());
			int dy = Integer.signum(word.getLastCell().getY() - first.getY());
			for (int i = 0; i < word.size(); i++) {
				Cell cell = word.getCells().get(i);
				assertEquals(first.getX() + i * dx, cell.getX());
				assertEquals(first.getY() + i * dy, cell.getY());
				// Cells are stored row by row: with width 9, cell (2, 1) is character 2 + 1 * 9 =
				// 11.
				assertEquals(word.toString().charAt(i), cells.charAt(cell.getX() + cell.getY() * width));
			}
		}
	}

	@Test
	public void draggingAlongAWordFindsItInEveryDirection() {
		Canvas canvas = star();
		for (int d = 0; d < 8; d++) {
			// Drags from the shared centre letter to the third letter, two cells away in direction
			// d, passing over the middle letter.
			Device.drag(grid, center(canvas), letter(canvas, d, 2));
			Word found = word(STAR[d]);
			assertTrue(STAR[d], found.found);
			// After a word is found, the "grid" preference that star() wrote is unset.
			assertNull(preferences.getString("grid", null));
			// Found words move to the end of the list: after d + 1 finds, the newest one is at
			// index 7 and the struck ones fill indexes 7 - d to 7.
			assertEquals(STAR[d], ((TextView) list().getChildAt(7)).getText().toString());
			for (int i = 0; i < 8; i++) {
				boolean struck = (((TextView) list().getChildAt(i)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
				assertEquals("found words come last", i >= 7 - d, struck);
			}

			ShadowCanvas drawn = shadowOf(Device.draw(grid));
			// Line d of this draw is the stroke of the word found d-th, drawn in that word's
			// colour from the centre to the third letter.
			ShadowCanvas.LinePaintHistoryEvent line = drawn.getDrawnLine(d);
			assertEquals(found.color, line.paint.getColor());
			assertEquals(center(canvas), new PointF(line.startX, line.startY));
			assertEquals(letter(canvas, d, 2), new PointF(line.stopX, line.stopY));
		}
	}

	@Test
	public void theSelectionRunsFromTheFirstLetterToTheFinger() {
		Canvas canvas = star();
		for (int d = 0; d < 8; d++) {
			PointF neighbour = letter(canvas, d, 1);
			Device.touch(grid, 0, MotionEvent.ACTION_DOWN, center(canvas).x, center(canvas).y);
			Device.touch(grid, 0, MotionEvent.ACTION_MOVE, neighbour.x, neighbour.y);
			ShadowCanvas.LinePaintHistoryEvent selection = shadowOf(Device.draw(grid)).getDrawnLine(0);
			assertEquals("direction " + d, neighbour, new PointF(selection.stopX, selection.stopY));
			// Lifting here ends the two-letter selection, so the next direction starts fresh.
			Device.touch(grid, 0, MotionEvent.ACTION_UP, neighbour.x, neighbour.y);
		}
	}

	@Test
	public void aReverseDragCountsOnlyWhenAllowed() {
		Canvas canvas = star();
		// Dragging from the third letter back to the centre spells the word backwards, which by
		// default matches nothing.
		Device.drag(grid, letter(canvas, 0, 2), center(canvas));
		assertFalse(word(STAR[0]).found);
		grid.setReverseAllowed(true);
		Device.drag(grid, letter(canvas, 0, 2), center(canvas));
		assertTrue(word(STAR[0]).found);
	}

	@Test
	public void portraitListsTheWordsInTwoRows() {
		assertFalse(game.findViewById(R.id.words) instanceof ScrollView);
		Set<Integer> rows = new HashSet<>();
		for (int i = 0; i < list().getChildCount(); i++) {
			rows.add(list().getChildAt(i).getTop());
		}
		// Exactly two distinct top edges among the word views means two rows.
		assertEquals(2, rows.size());
	}

	@Test
	@Config(qualifiers = "+land")
	public void landscapeListsTheWordsInOneColumn() {
		assertTrue(game.findViewById(R.id.words) instanceof ScrollView);
		Canvas canvas = star();
		Device.drag(grid, center(canvas), letter(canvas, 3, 2));
		// Lets the list lay out again after the found word has moved.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 1; i < list().getChildCount(); i++) {
			View above = list().getChildAt(i - 1), below = list().getChildAt(i);
			// Each view's bottom touches the next view's top and all right edges line up: one
			// column.
			assertEquals(above.getBottom(), below.getTop());
			assertEquals(above.getRight(), below.getRight());
		}
		assertEquals(STAR[3], ((TextView) list().getChildAt(7)).getText().toString());
	}

	@Test
	public void theLastWordOffersTheMenu() {
		PopupWindow popup = findTheStar();
		popup.getContentView().findViewById(R.id.return_to_menu).performClick();
		assertEquals(MenuActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		// The menu button starts MenuActivity and finishes the game screen.
		assertTrue(game.isFinishing());
		assertFalse(popup.isShowing());
	}

	@Test
	public void theLastWordOffersANewGrid() {
		PopupWindow popup = findTheStar();
		popup.getContentView().findViewById(R.id.button_dissmis).performClick();
		assertFalse(popup.isShowing());
		Device.draw(grid);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(grid.isComplete());
		// Dismissing the popup builds a different grid once the next draw runs its task.
		assertNotEquals(Arrays.asList(STAR), texts());
	}

	@Test
	public void anInterstitialIsRequestedEvery27WordsAndAtTheEndOfAGrid() {
		int found = 0, grids = 0;
		Canvas canvas = star();
		// One word is found on each pass. The first 8 finds finish the star grid: expected 1 + 0 =
		// 1 request. Find 27 adds one more.
		while (found < 28) {
			for (Word word : grid.getWords()) {
				if (!word.found) {
					Device.drag(grid, Device.letter(grid, canvas, word.getFirstCell().getX(), word.getFirstCell().getY()),
							Device.letter(grid, canvas, word.getLastCell().getX(), word.getLastCell().getY()));
					found++;
					break;
				}
			}
			if (grid.isComplete()) {
				grids++;
				// Dismissing starts a new grid; the canvas is redrawn because letter positions
				// come from the last draw.
				popup().getContentView().findViewById(R.id.button_dissmis).performClick();
				canvas = Device.draw(grid);
			}
			assertEquals("after " + found + " words", grids + found / 27, interstitialRequests());
		}
	}

	@Test
	public void leavingTheScreenKeepsTheGameForItsReturn() {
		Canvas canvas = star();
		Device.drag(grid, center(canvas), letter(canvas, 5, 2));
		String kept = grid.getGridDump();
		controller.pause().stop().destroy();
		// Leaving the screen stores exactly what getGridDump gave under "grid".
		assertEquals(kept, preferences.getString("grid", null));

		// A second activity reads the kept preference and rebuilds the same grid from it.
		GridView reopened = Device.openGame().get().findViewById(R.id.grid);
		assertEquals(kept, reopened.getGridDump());
	}

	@Test
	public void aFinishedGridIsNotSaved() {
		findTheStar();
		// Pausing is where a grid would be saved; a complete one leaves the key unset.
		controller.pause();
		assertNull(preferences.getString("grid", null));
	}

	@Test
	public void aSavedGridOfAnotherSizeOrUnreadableGivesANewGrid() {
		// The first dump is a 3 x 3 grid holding ABC at (0,0), (1,0) and (2,0), so its size is
		// wrong; the second cannot be parsed.
		for (String saved : new String[]{"3,3,ABCXXXXXX,false,0,3,0,0,1,0,2,0", "not a grid"}) {
			reopenWith(saved);
			assertTrue(grid.getGridDump().startsWith(width + "," + height + ","));
			// Shows that the rejected dump's word did not survive into the fresh grid.
			assertFalse(texts().contains("ABC"));
			assertTrue(grid.getWords().size() > 0);
		}
	}

	private PopupWindow findTheStar() {
		Canvas canvas = star();
		for (int d = 0; d < 8; d++) {
			// The popup appears only after the eighth word, not before.
			assertNull(popup());
			Device.drag(grid, center(canvas), letter(canvas, d, 2));
		}
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		return popup;
	}

	/**
	 * Leaves the screen, saves a grid of the view's size whose eight words run from its centre in
	 * the eight directions, and comes back to it.
	 */
	private Canvas star() {
		// Every cell is 'X' except the star. With 9 x 7 the centre is (4, 3), and direction 1
		// writes (4,3), (5,2) and (6,1). Width and height must be at least 5, or two steps from
		// the centre leave the grid.
		char[] cells = new char[width * height];
		Arrays.fill(cells, 'X');
		StringBuilder dump = new StringBuilder(width + "," + height + ",");
		StringBuilder words = new StringBuilder();
		for (int d = 0; d < 8; d++) {
			// Each word adds the fields star's dump always uses (false, 0, 3) and then its three
			// x,y pairs.
			words.append(",false,0,3");
			for (int i = 0; i < 3; i++) {
				int x = width / 2 + i * DX[d], y = height / 2 + i * DY[d];
				// All eight words write the same 'A' at the centre, so the cell is overwritten
				// with the same letter.
				cells[x + y * width] = STAR[d].charAt(i);
				words.append(',').append(x).append(',').append(y);
			}
		}
		return reopenWith(dump.append(cells).append(words).toString());
	}

	/** Leaves the screen, replaces the grid it saved, and comes back. */
	private Canvas reopenWith(String saved) {
		// Pausing writes the current grid under "grid", so the test's value has to be written
		// after it; commit is synchronous, so resume reads it.
		controller.pause();
		preferences.edit().putString("grid", saved).commit();
		controller.resume();
		return Device.draw(grid);
	}

	private PointF center(Canvas canvas) {
		// Step 0 in any direction is the centre cell.
		return letter(canvas, 0, 0);
	}

	private PointF letter(Canvas canvas, int direction, int step) {
		return Device.letter(grid, canvas, width / 2 + step * DX[direction], height / 2 + step * DY[direction]);
	}

	private Word word(String text) {
		for (Word word : grid.getWords()) {
			if (word.toString().equals(text)) {
				return word;
			}
		}
		return null;
	}

	private List<String> texts() {
		List<String> texts = new ArrayList<>();
		for (Word word : grid.getWords()) {
			texts.add(word.toString());
		}
		return texts;
	}

	private PopupWindow popup() {
		return shadowOf(game.getApplication()).getLatestPopupWindow();
	}

	private ViewGroup list() {
		return game.findViewById(R.id.wordsList);
	}

	private long interstitialRequests() {
		// Counts the Ads logs that begin with "interstitial", which the stub writes on each load;
		// banner logs begin with "banner" and are not counted.
		return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.startsWith("interstitial")).count();
	}
}
