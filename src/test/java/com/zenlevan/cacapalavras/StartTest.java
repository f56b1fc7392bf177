/*
 * Launches the app the way a player does. It resolves the launcher activity from the package and
 * taps Play. It then builds the game screen from the intent Play started, with background tasks
 * held. After one draw it checks that the waiting dialog has closed, and prints the grid and its
 * word list.
 */
package com.zenlevan.cacapalavras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a player would: the launcher activity, its Play button, then the game screen,
 * whose grid and word list are printed once the device has drawn it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void playOpensTheGameScreenWithAFilledGridAndItsWords() throws Exception {
		// Uses the manifest's launcher entry rather than naming the menu class.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zenlevan.cacapalavras");
		Activity menu = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		menu.findViewById(R.id.play).performClick();

		// Must come before the game is built, so its grid task waits for draw().
		Device.holdBackgroundTasks();
		// Builds the game from the very intent the Play click started.
		MainActivity game = Robolectric.buildActivity(MainActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		// The ad container holds one view once the screen is created.
		assertEquals(1, ((LinearLayout) game.findViewById(R.id.adView)).getChildCount());

		GridView grid = game.findViewById(R.id.grid);
		// Drawing runs the grid task, which closes the waiting dialog.
		Device.draw(grid);
		assertFalse(spinner.isShowing());

		String[] dump = grid.getGridDump().split(",");
		int width = Integer.parseInt(dump[0]);
		System.out.println("Grid " + width + " x " + dump[1] + ":");
		for (int row = 0; row < Integer.parseInt(dump[1]); row++) {
			// Row r is characters r * width up to (r + 1) * width: with width 9, row 1 is 9 to 17.
			System.out.println("  " + dump[2].substring(row * width, (row + 1) * width));
		}
		ViewGroup list = game.findViewById(R.id.wordsList);
		StringBuilder words = new StringBuilder("Words:");
		for (int i = 0; i < list.getChildCount(); i++) {
			words.append(' ').append(((TextView) list.getChildAt(i)).getText());
		}
		System.out.println(words);
		// Only capital letters, so no cell stayed empty.
		assertTrue(dump[2].matches("[A-Z]+"));
		assertEquals(grid.getWords().size(), list.getChildCount());
	}
}
