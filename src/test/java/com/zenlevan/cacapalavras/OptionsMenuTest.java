/*
 * Tests the game screen's action-bar items through the toolbar menu. Store links use the market
 * scheme and fall back to web pages when nothing handles them. Recommend shares a text link
 * through a chooser. New game asks first, and only Yes drops the saved grid and builds another.
 */
package com.zenlevan.cacapalavras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game screen's options menu, chosen from its action bar.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
	private static final String STORE = "play.google.com/store/";

	private ActivityController<MainActivity> controller;
	private MainActivity game;
	private GridView grid;

	@Before
	public void openTheGame() {
		controller = Device.openGame();
		game = controller.get();
		grid = game.findViewById(R.id.grid);
	}

	@Test
	public void rateAndOtherAppsOpenTheStoreOrElseItsWebPages() {
		// Robolectric doesn't check activities yet, so the market intent counts as started even
		// though nothing handles it.
		assertEquals("market://details?id=com.zenlevan.cacapalavras", choose(R.id.action_rate).getDataString());
		assertEquals("market://search?q=pub:EveryDay-Apps", choose(R.id.action_others).getDataString());

		// Registers a handler for http view intents only; market links stay unresolved.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(browser, web);
		// With checks on, starting an unresolved intent throws ActivityNotFoundException, so the
		// http page is what gets started.
		shadowOf(game.getApplication()).checkActivities(true);
		assertEquals("http://" + STORE + "apps/details?id=com.zenlevan.cacapalavras", choose(R.id.action_rate).getDataString());
		assertEquals("http://" + STORE + "search?q=pub:EveryDay-Apps", choose(R.id.action_others).getDataString());
	}

	@Test
	public void recommendSharesTheGameThroughAChooser() {
		Intent chooser = choose(R.id.action_recommand);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// EXTRA_TITLE is a CharSequence, hence toString.
		assertEquals(game.getString(R.string.pub_share), chooser.getStringExtra(Intent.EXTRA_TITLE).toString());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text is the label, a space and the app name, and ends with the https store
		// link.
		assertTrue(text, text.startsWith(game.getString(R.string.pub_label) + " " + game.getString(R.string.app_name)));
		assertTrue(text, text.endsWith("https://" + STORE + "apps/details?id=com.zenlevan.cacapalavras"));
	}

	@Test
	public void newGameAsksFirstAndStartsAnotherGridOnlyOnYes() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(game);
		// Pausing saves the grid under "grid", which the No branch must leave in place.
		controller.pause().resume();
		Device.draw(grid);
		String before = grid.getGridDump();

		choose(R.id.refresh_menu);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.new_game_confirm), shadowOf(ask).getMessage().toString());
		// No closes the question and keeps both the grid and the saved preference.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		Device.draw(grid);
		assertEquals(before, grid.getGridDump());
		assertTrue(preferences.contains("grid"));

		choose(R.id.refresh_menu);
		ask = ShadowAlertDialog.getLatestAlertDialog();
		// Yes removes the saved grid and shows the waiting dialog until the next draw finishes the
		// new grid.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(preferences.contains("grid"));
		// Index 0 is the first dialog shown, the one from creation; it is shown again here.
		assertTrue(ShadowDialog.getShownDialogs().get(0).isShowing());
		Device.draw(grid);
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
		assertNotEquals(before, grid.getGridDump());
	}

	/** Chooses an item of the action bar's menu and returns the activity it started, if any. */
	private Intent choose(int item) {
		// The action bar is a Toolbar under appcompat's action_bar id; performIdentifierAction
		// runs the item as a tap would.
		Toolbar bar = game.findViewById(androidx.appcompat.R.id.action_bar);
		bar.getMenu().performIdentifierAction(item, 0);
		// Takes the next started intent off the queue; it is null when the item started nothing,
		// as with new game.
		return shadowOf(game).getNextStartedActivity();
	}
}
