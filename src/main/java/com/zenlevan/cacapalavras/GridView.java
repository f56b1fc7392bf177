/*
 * Draws a word-search letter grid and turns finger drags into word selections. On the first draw
 * it sizes the letters and spacing to the view, then loads the grid saved under the "grid"
 * preference or builds a new one in a background task. The touch listener and the drawing code
 * share the spacing, offset and selection fields set at that point. Touches are ignored until the
 * grid is ready. Both listeners are called without null checks, so they must be set before the
 * first draw.
 */
package com.zenlevan.cacapalavras;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class GridView extends View {

	public interface OnGridReadyListener {
		public void onGridReady();
	}
	
	public interface OnWordFoundListener {
		public void onWordFound(Word word, int color);
	}
	
	/**
	 * onDraw keeps enlarging the letters until neither the column count nor the row count is above
	 * 25.
	 */
	public static final int MAX_SIZE = 25;

	private Grid grid;
	/**
	 * Set when a generated grid is ready; getTime measures elapsed time from here.
	 */
	private final Time startTime = new Time();
	/**
	 * Colour for the selection being dragged; after each found word it is replaced, so every found
	 * word keeps the colour it was marked with.
	 */
	private int color;
	private int height;
	private int horizontalDistance;
	private int letterHeight;
	private int letterWidth;
	private int offsetX;
	private int offsetY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final OnTouchListener touchListener = new OnTouchListener() {

		// Cell under the finger at ACTION_DOWN; cleared when a word is found, so later moves in
		// the same drag do nothing until the next down.
		private Cell firstCell;
		private Word selectedWord;
		
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			if (grid == null || !grid.isReady()) {
				return false;
			}
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				firstCell = getCell(e);
				return true;
			} else if (e.getAction() == MotionEvent.ACTION_MOVE && firstCell != null) {
				// Cell centers are relative to the grid's top-left corner; the touch point is not.
				PointF cellCenter = getCellCenter(firstCell);
				cellCenter.offset(offsetX, offsetY);
				double distance = Math.sqrt(Math.pow(e.getX() - cellCenter.x, 2) + 
						Math.pow(e.getY() - cellCenter.y, 2));
				// The y terms are swapped so angles run counterclockwise with up positive; atan2
				// gives -π..π, and the next step shifts it into 0..2π.
				double angle = Math.atan2(cellCenter.y - e.getY(), e.getX() - cellCenter.x);
					
				if (angle < 0) {
					angle += 2 * Math.PI;
				}
				
				// Snaps to the nearest multiple of 45°: 100° gives 100/45 = 2.22, rounded to 2;
				// the modulo wraps the highest rounded value back into the ANGLES range.
				int adjustedAngle = (int) Math.round(angle / (Math.PI / 4));
				adjustedAngle %= Grid.nDirections;
				switch (Grid.ANGLES[adjustedAngle]) {
				case Grid.ANGLE_HORIZONTAL_LTR:
				case Grid.ANGLE_HORIZONTAL_RTL:
					// The length argument is the drag distance over one step's spacing, rounded; a
					// 130 px drag with horizontalDistance 50 gives 2.6, so 3.
					selectedWord = grid.getWord(firstCell, adjustedAngle, 
							(int) Math.round(distance / horizontalDistance));
					break;
				case Grid.ANGLE_VERTICAL_BTT:
				case Grid.ANGLE_VERTICAL_TTB:
					selectedWord = grid.getWord(firstCell, adjustedAngle, 
							(int) Math.round(distance / verticalDistance));
					break;
				default:
					selectedWord = grid.getWord(firstCell, adjustedAngle, 
							(int) Math.round(distance / diagonalDistance));
					break;
				}
				
				if (selectedWord != null) {
					// The forward reading is checked first; reverse() changes selectedWord itself,
					// so a match found backwards is reported and drawn in its reversed order.
					Word foundWord = grid.isValid(selectedWord);
					if (foundWord == null && reverseAllowed) {
						selectedWord.reverse();
						foundWord = grid.isValid(selectedWord);
					}
					if (foundWord != null) {
						// The word is reported in the current colour before a new colour is
						// picked.
						grid.markFound(foundWord, selectedWord, color);
						onWordFoundListener.onWordFound(selectedWord, color);
						color = GridColors.getRandomColor();
						firstCell = null;
						selectedWord = null;
					}
				}
				// After a match selectedWord is null here, so the drag highlight disappears and
				// the found word is drawn from the grid instead.
				setSelectedWord(selectedWord);
				return true;
			} else if (e.getAction() == MotionEvent.ACTION_UP || 
					e.getAction() == MotionEvent.ACTION_OUTSIDE || 
					e.getAction() == MotionEvent.ACTION_CANCEL) {
				firstCell = null;
				selectedWord = null;
				setSelectedWord(null);
				return true;
			} else {
				// Other actions are still consumed so the rest of the gesture keeps arriving.
				return true;
			}
		}
	};
	private int verticalDistance;
	private int width;
	private int xSpacing;
	private int ySpacing;
	private int diagonalDistance;
	private OnGridReadyListener onGridReadyListener;
	private OnWordFoundListener onWordFoundListener;
	private boolean reverseAllowed;
	private Word selectedWord;
	
	public GridView(Context context) {
		super(context);
		init();
	}
	
	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void drawLetter(Canvas canvas, String letterString, int x, int y) {
		// Each cell is xSpacing, a letter and xSpacing wide, so x = 2 with xSpacing 10 and
		// letterWidth 20 is centred at 5·10 + 2.5·20 = 100; y is the text baseline at the bottom
		// of the letter.
		canvas.drawText(letterString, 
				(float) ((2 * x + 1) * xSpacing + (x + 0.5) * letterWidth) + offsetX, 
				offsetY + (2 * y + 1) * ySpacing + (y + 1) * letterHeight, 
				paint);
	}
	
	private void drawWord(Canvas canvas, Word word, int color) {
		paint.setColor(color);
		PointF start = getCellCenter(word.getFirstCell());
		PointF end = getCellCenter(word.getLastCell());
		
		// Each end is pushed out by half a letter along every axis the word spans, so the stroke
		// covers the outer letters; an axis with equal coordinates is left alone.
		if (start.x < end.x) {
			start.x -= letterWidth / 2;
			end.x += letterWidth / 2;
		} else if (start.x > end.x) {
			start.x += letterWidth / 2;
			end.x -= letterWidth / 2;
		}
		if (start.y < end.y) {
			start.y -= letterHeight / 2;
			end.y += letterHeight / 2;
		} else if (start.y > end.y) {
			start.y += letterHeight / 2;
			end.y -= letterHeight / 2;
		}
		
		Paint localPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		localPaint.setStyle(Paint.Style.STROKE);
		localPaint.setColor(color);

		// The round-capped stroke is 5 px thinner than a 26 dp text size, giving a bar behind the
		// letters.
		int textsize = (int) (26 * this.getResources().getDisplayMetrics().density + 0.5f);
		localPaint.setTextSize(textsize);
		localPaint.setStrokeWidth(textsize - 5);
		localPaint.setStrokeJoin(Paint.Join.ROUND);
		localPaint.setStrokeCap(Paint.Cap.ROUND);
			
		canvas.drawLine(offsetX + start.x, offsetY + start.y, 
				offsetX + end.x, offsetY + end.y, 
				localPaint);
	}

	private Cell getCell(MotionEvent e) {
		// The touch is divided by the cell pitch and clamped, so touches in the margins map to
		// edge cells.
		int gridX = Math.max(0, Math.min(grid.getWidth() - 1, 
				(int) ((e.getX() - offsetX) / (2 * xSpacing + letterWidth))));
		int gridY = Math.max(0, Math.min(grid.getHeight() - 1,
				(int) ((e.getY() - offsetY) / (2 * ySpacing + letterHeight))));
		return grid.getCell(gridX, gridY);
	}
	
	private PointF getCellCenter(Cell c) {
		PointF point = new PointF();
		point.x = (float) ((2 * c.getX() + 1) * xSpacing + (c.getX() + 0.5) * letterWidth);
		point.y = (float) ((2 * c.getY() + 1) * ySpacing + (c.getY() + 0.5) * letterHeight);
		return point;
	}
	
	private int getKindleFireHackedHeight() {
		if (Build.MODEL.equals("Kindle Fire")) {
			return Math.min(getHeight(), 811);
		} else {
			return getHeight();
		}
	}

	public void init() {
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Align.CENTER);
		color = GridColors.getRandomColor();
		setOnTouchListener(touchListener);
	}
	
	private void setSelectedWord(Word selectedWord) {
		this.selectedWord = selectedWord;
		invalidate();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Without a grid, size the cells to fit the view, then load the saved
		// grid or create a new one.
		if (grid == null) {
			int scale = (int) (Math.pow(getWidth() * getKindleFireHackedHeight(), 2) / Math.pow(200000, 2));
			if (grid != null || scale < 1) {
				scale = 1;
			}
			int scaleOffset = scale * 0;
			int i = 0;
			// Text starts at 25 dp with 8 and 7 dp spacing, and every pass adds 2 dp to each,
			// shrinking the cell counts until both fit MAX_SIZE.
			do {
				int textsize = (int) (this.getResources().getDisplayMetrics().density * (i + 25 + scaleOffset) + 0.5f);

				xSpacing = (int) (this.getResources().getDisplayMetrics().density * (i + 8 + scaleOffset / 2) + 0.5f);
				ySpacing = (int) (this.getResources().getDisplayMetrics().density * (i + 7 + scaleOffset / 2) + 0.5f);
				
				paint.setTextSize(textsize);
				paint.setStrokeWidth(textsize - 5);
				
				Rect bounds = new Rect();
				paint.getTextBounds("O", 0, 1, bounds);
				letterWidth = bounds.width();
				letterHeight = bounds.height();

				width = getWidth() / (2 * xSpacing + letterWidth);
				height = getKindleFireHackedHeight() / (2 * ySpacing + letterHeight);
				
				i += 2;
			} while (width > MAX_SIZE || height > MAX_SIZE);
			// A step counts as one letter plus 1.3 spacings, so letterWidth 30 and xSpacing 16
			// give 50 px; the diagonal step is the hypotenuse of the two.
			horizontalDistance = (int) (letterWidth + xSpacing * 1.3);
			verticalDistance = (int) (letterHeight + ySpacing * 1.3);
			diagonalDistance = (int) Math.sqrt(Math.pow(horizontalDistance, 2) + 
					Math.pow(verticalDistance, 2));
			// Half of the space left over after the cells is put on each side, centring the grid.
			offsetX = (getWidth() - width * (letterWidth + 2 * xSpacing)) / 2;
			offsetY = (getKindleFireHackedHeight() - height * (letterHeight + 2 * ySpacing)) / 2;
			grid = new Grid(width, height);
			
			String gridDump = PreferenceManager
					.getDefaultSharedPreferences(getContext().getApplicationContext())
					.getString("grid", "");
			// An empty saved dump and a dump that fails to load both lead to a fresh grid.
			if (gridDump == null || gridDump.length() <= 0) {
				new CreateGridTask().execute();
			} else {
				try {
					grid.load(gridDump);
					onGridReadyListener.onGridReady();
				} catch (Exception e) {
					new CreateGridTask().execute();
				}
			}
		}
		
		// While the background task runs nothing is drawn; its onPostExecute redraws.
		if (!grid.isReady()) {
			return;
		}
		
		canvas.drawColor(Color.WHITE);

		// Found words, then the current selection, then the letters, so highlights stay behind the
		// text.
		for (Word word : grid.getWords()) {
			if (word.found) {
				drawWord(canvas, word, word.color);
			}
		}
		if (selectedWord != null) {
			drawWord(canvas, selectedWord, color);
		}
		paint.setColor(Color.DKGRAY);
		for (int x = 0; x < grid.getWidth(); x++) {
			for (int y = 0; y < grid.getHeight(); y++) {
				drawLetter(canvas, grid.getCell(x, y).toString(), x, y);
			}
		}
	}
	
	public void setOnGridReadyListener(OnGridReadyListener onGridReadyListener) {
		this.onGridReadyListener = onGridReadyListener;
	}
	
	public void setOnWordFoundListener(OnWordFoundListener onWordFoundListener) {
		this.onWordFoundListener = onWordFoundListener;
	}
	
	private class CreateGridTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread; onPostExecute then notifies the listener and redraws on the
			// UI thread.
			grid.create(((WordSearchApplication) getContext().getApplicationContext()).getLexicon());
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			startTime.setToNow();
			onGridReadyListener.onGridReady();
			invalidate();
		}
	}
	
	public boolean canBeSaved() {
		// Only a ready, unfinished grid is worth saving.
		return grid != null && grid.isReady() && !grid.isComplete();
	}
	
	public String getGridDump() {
		if (grid != null) {
			return grid.dump();
		} else {
			return "";
		}
	}
	
	public long getTime() {
		Time endTime = new Time();
		endTime.setToNow();
		// Milliseconds since startTime, both read with DST taken into account.
		return endTime.toMillis(true) - startTime.toMillis(true);
	}
	
	public ArrayList<Word> getWords() {
		if (grid == null) {
			return null;
		} else {
			return grid.getWords();
		}
	}
	
	public boolean isComplete() {
		return grid != null && grid.isReady() && grid.isComplete();
	}
	
	public void setReverseAllowed(boolean reverseAllowed) {
		this.reverseAllowed = reverseAllowed;
	}
	
	public boolean startNewGame() {
		// Refused while a grid is still being generated.
		if (grid == null || !grid.isReady()) {
			return false;
		}
		
		// With no grid, the next onDraw recomputes the sizes and again reads the saved "grid"
		// preference before generating.
		grid = null;
		invalidate();
		return true;
	}
}
