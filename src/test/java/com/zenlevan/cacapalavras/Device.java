/*
 * Test helper shared by the Robolectric tests. It parks AsyncTasks on a paused executor, so a grid
 * is built only when draw() runs them. It then finds letter positions in the text the last canvas
 * recorded and turns drags into MotionEvents sent to the view.
 */
package com.zenlevan.cacapalavras;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Does a device's part for the tests: draws the grid view, runs its background task, and drags a
 * finger over the letters where they are drawn.
 */
final class Device {
	/**
	 * One executor for the whole test JVM; tasks queued on it run only when draw() calls runAll.
	 */
	private static final PausedExecutorService background = new PausedExecutorService();

	/** Call before the game screen is created, so its grid task waits for draw(). */
	static void holdBackgroundTasks() {
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/** Opens the game screen and lets it build its first grid. */
	static ActivityController<MainActivity> openGame() {
		// This must come before setup(), so that the grid task started during creation is queued
		// on the paused executor.
		holdBackgroundTasks();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		draw(controller.get().findViewById(R.id.grid));
		return controller;
	}

	/** Draws the view, lets a grid task run to its end, and draws again; returns the last canvas. */
	static Canvas draw(GridView view) {
		// createBitmap throws for a zero width or height, so the view must be laid out after this
		// idle.
		shadowOf(Looper.getMainLooper()).idle();
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		// Finishes every queued background task; the results they post to the main looper arrive
		// with the next idle.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// A fresh canvas, so its shadow's text history holds only this second draw, which letter()
		// indexes into.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return canvas;
	}

	/** Where the letter of grid cell (x, y) is drawn; letters are drawn column by column. */
	static PointF letter(GridView view, Canvas canvas, int x, int y) {
		// Field 1 of the dump is the number of rows. With 7 rows, cell (2, 3) is text event 2 * 7
		// + 3 = 17, which assumes each cell draws exactly one text.
		int height = Integer.parseInt(view.getGridDump().split(",")[1]);
		ShadowCanvas.TextHistoryEvent text = shadowOf(canvas).getDrawnTextEvent(x * height + y);
		return new PointF(text.x, text.y);
	}

	/** Touches down at from, moves in small steps to to, and lifts. */
	static void drag(GridView view, PointF from, PointF to) {
		long time = SystemClock.uptimeMillis();
		touch(view, time, MotionEvent.ACTION_DOWN, from.x, from.y);
		// Fifty equal steps that end exactly on to; for example i = 25 lands halfway, so every
		// letter between the two ends is crossed.
		for (int i = 1; i <= 50; i++) {
			touch(view, time, MotionEvent.ACTION_MOVE, from.x + (to.x - from.x) * i / 50, from.y + (to.y - from.y) * i / 50);
		}
		touch(view, time, MotionEvent.ACTION_UP, to.x, to.y);
	}

	static void touch(GridView view, long time, int action, float x, float y) {
		// Down time and event time are both time, and meta state is 0; the event is recycled once
		// dispatched.
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
