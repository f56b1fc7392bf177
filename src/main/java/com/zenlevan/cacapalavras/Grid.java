/*
 * Builds and holds a word-search board: a width-by-height array of cells plus the list of words
 * hidden in it. create picks random empty cells and asks findWordForCellWithAngle to lay a lexicon
 * word along one of eight directions, then pads leftover cells with random letters. dump and load
 * write and read the same state as one comma-separated string. The cells, emptyCells and words
 * collections are shared by these methods, and ready stays false until create or load finishes.
 * During play, isValid, markFound and isComplete check a player's selection against words.
 */
package com.zenlevan.cacapalavras;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class Grid
{
    /**
     * Row-major: cell (x, y) sits at index x + y*width, the layout shared by getCell, create, dump
     * and load.
     */
    private Cell[] cells;
    private int width;
    private int height;
    private int count;
    private final static int MAX_WORD_LENGTH = 12;
    /**
     * Set by isComplete once every word is found; create and load do not reset it.
     */
    private boolean completed = false;
    private Lexicon lexicon;
    private Random rand = new Random();
    /**
     * Cells not yet covered by a placed word; create stops placing words once this drops to a
     * twentieth of the board.
     */
    private ArrayList<Cell> emptyCells;
    private ArrayList<Word> words;
    private boolean ready = false;
    private static final int MAX_LOOP_COUNT = 100;

    public static final int nDirections = 8;
    public static final int ANGLE_HORIZONTAL_LTR = 0;
    public static final int ANGLE_DIAG_1_LTR = 45;
    public static final int ANGLE_VERTICAL_BTT = 90;
    public static final int ANGLE_DIAG_2_RTL = 135;
    public static final int ANGLE_HORIZONTAL_RTL = 180;
    public static final int ANGLE_DIAG_1_RTL = 225;
    public static final int ANGLE_VERTICAL_TTB = 270;
    public static final int ANGLE_DIAG_2_LTR = 315;
    /**
     * Methods taking an angle or direction expect an index 0..7 into this array, not degrees; the
     * degree value only selects the step in getAdjacentCell.
     */
    public static final int[] ANGLES = new int[]{0,45,90,135,180,225,270,315};

    public Grid(int w, int h) {
        this.width = w; this.height = h; this.count = w * h;
    }

    /**
     * Rejects a candidate that overlaps an existing word as a substring in either direction,
     * forward or reversed: with CASA placed, CASAS, ASA and ASAC are all refused.
     */
    private boolean exists(String text) {

        for(Word w1: words) {
            if(text.contains(w1.toString()) || text.contains(w1.toReverseString()))
                return true;
            if(w1.toString().contains(text) || w1.toReverseString().contains(text))
                return true;
        }
        return false;
    }

    public void create(Lexicon lexicon) {
        this.lexicon = lexicon;
        ready = false;

        this.cells = new Cell[count];
        emptyCells = new ArrayList<>();
        words = new ArrayList<Word>();

        for(int i = 0; i < width; ++i)
            for(int j =0; j < height; ++j) {
                cells[i + j*width] = new Cell(i,j);
                emptyCells.add(cells[i+j*width]);
            }

        // Worked example: a 20x20 board gives minEmpty 20 and avgFnd 4, so word lengths cap at 9
        // to 12; below 100 cells avgFnd is 0 and the cap stays 12.
        int minEmpty = (width * height) / 20,
            avgFnd = (width * height) / 100;

        int k=0;

        // At most MAX_LOOP_COUNT + 1 attempts (k runs 0 to 100), and a failed attempt still
        // counts, so the board can end with more than minEmpty blanks.
        do
        {
            int index = rand.nextInt(emptyCells.size());
            Cell cell = emptyCells.get(index);

            // try every direction, starting from a random one
            int startIdx = rand.nextInt(ANGLES.length);
            for (int i = 0; i < ANGLES.length; ++i)
                if(findWordForCellWithAngle(cell, (i+startIdx) % ANGLES.length, avgFnd))
                    break;

            ++k;
        } while(k <= MAX_LOOP_COUNT && emptyCells.size() > minEmpty); // minimum empty cells.


        for(Cell cell : emptyCells)
            cell.setValue((char)(rand.nextInt(26)+'A'));
        emptyCells.clear();
        Collections.sort(words);
        ready = true;
    }


    /**
     * Layout: width,height, then every cell's text in array order, then for each word
     * ,found,color,length followed by length x,y pairs; load parses this layout.
     */
    public String dump() {
        StringBuilder buf = new StringBuilder();
        buf.append(String.format("%d,%d,", width, height));
        for(Cell c : cells)
            buf.append(c.toString());
        for(Word word : words) {
            buf.append(String.format(",%b,%d,%d", word.found, word.color, word.toString().length()));
            for(Cell c : word.getCells())
                buf.append(String.format(",%d,%d", c.getX(), c.getY()));
        }

        return buf.toString();
    }

    public boolean findWordForCellWithAngle(Cell cell, int angle, int avgFound)
    {
        Proposition proposition = new Proposition();
        proposition.addCell(cell);

        // Subtracts a random 0..avgFound-1 from the cap, so larger boards tend to get shorter
        // words; nextInt would throw on 0, hence the guard.
        int maxLength = MAX_WORD_LENGTH-((avgFound > 0 ? rand.nextInt(avgFound) : 0)); // dificuldade ajustavel

        // Extends from the start cell until the board edge (getAdjacentCell returns null) or the
        // length cap.
        while((cell = getAdjacentCell(cell, angle)) != null && proposition.size() < maxLength) {
            proposition.addCell(cell);
        }

        // Candidates come from the lexicon for the proposition's text; starting at a random offset
        // and wrapping around keeps the pick random while testing each once.
        ArrayList<String> result = lexicon.findRandomPattern(proposition.toString());
        int startFrom = 0, ntries = result.size();
        if(ntries > 0) startFrom = rand.nextInt(ntries);

        for(int i=0;i<ntries;++i) {
            String text = result.get((i+startFrom) % ntries);
            if(exists(text)) continue;
            // The first non-overlapping candidate is written into the cells, and the proposition
            // itself becomes the stored Word.
            proposition.apply(text, emptyCells);
            words.add(proposition);
            return true;
        }

        proposition.popCell(); // remove last cell
        return false;
    }

    public Cell getAdjacentCell(Cell cell1, int angle) {
        int x = cell1.getX(), y = cell1.getY();
        // Y grows downward: 90 degrees (bottom to top) steps to y-1 and 270 steps to y+1.
        switch(ANGLES[angle]) {
            case ANGLE_DIAG_1_LTR: return getCell(x+1, y-1);
            case ANGLE_DIAG_1_RTL: return getCell(x-1, y+1);
            case ANGLE_DIAG_2_LTR: return getCell(x+1, y+1);
            case ANGLE_DIAG_2_RTL: return getCell(x-1, y-1);
            case ANGLE_HORIZONTAL_LTR: return getCell(x+1, y);
            case ANGLE_HORIZONTAL_RTL: return getCell(x-1, y);
            case ANGLE_VERTICAL_BTT: return getCell(x, y-1);
            case ANGLE_VERTICAL_TTB: return getCell(x, y+1);
            }
        return null;
    }

    public Cell getCell(int x, int y) {
        // Off-board coordinates give null, which is how getAdjacentCell and the walks in
        // findWordForCellWithAngle and getWord detect the edge.
        if(x >= width || x < 0 || y >= height || y < 0)
            return null;
        return cells[x+y*width];
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * The start cell is always added, so the result has at least one cell even when maxLength is 0
     * or less.
     */
    public Word getWord(Cell cell, int direction, int maxLength) {
        Word res = new Word();

        do {
            res.addCell(cell);
            cell = getAdjacentCell(cell, direction);
        } while(cell != null && res.size() < maxLength);

        return res;
    }

    public ArrayList<Word> getWords() {
        return words;
    }

    /**
     * An empty word list counts as complete.
     */
    public boolean isComplete() {
        if(completed) return true;
        for(Word w : words)
            if(!w.found) return false;
        completed = true;
        return true;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Compares forward text only and skips words already found, so a repeated text is claimed one
     * copy at a time.
     */
    public Word isValid(Word proposition)
    {
        // if text found in words
        for(Word w : words)
            if(!w.found && w.toString().equals(proposition.toString()))
                return w;
        return null;
    }

    /**
     * Throws if the stored width or height differs from this grid's; each cell takes the single
     * character at its array index in the third field.
     */
    public void load(String source) throws Exception {
        cells = new Cell[count];
        emptyCells = new ArrayList<>();
        words = new ArrayList<Word>();

        String[] params = source.split(",");
        Log.e("width", width + "from" + Integer.parseInt(params[0]));
        Log.e("height", height + "from" + Integer.parseInt(params[1]));
        if(Integer.parseInt(params[0]) != this.width || Integer.parseInt(params[1]) != this.height) {
            Log.e("exception raised", "OK");
            throw new Exception();
        }

        this.count = width * height;
        Log.e("count", "OK+count");

        for(int i=0;i<width;++i)
            for(int j=0; j<height; ++j)
                cells[i + j*width] = new Cell(i, j, params[2].charAt(i+j*width));

        // From index 3 each word repeats: found flag, color, letter count, then that many x,y
        // pairs, so cnt is doubled to count raw fields.
        int pos = 3;
        do {
            Word word = new Word();
            boolean found = Boolean.valueOf(params[pos++]); Log.e("bool", found + "");
            int fndColor = Integer.valueOf(params[pos++]);
            if(found)
                word.setFound(fndColor);
            int cnt = Integer.valueOf(params[pos++]) * 2; Log.e("bool", cnt + "");
            for(int i=0;i<cnt;i+=2)
            {
                Log.e("boucle", "" + i + getCell(Integer.valueOf(params[pos+i]), Integer.valueOf(params[pos+i+1])));
                word.addCell(getCell(Integer.valueOf(params[pos + i]),
                        Integer.valueOf(params[pos+i+1])));
            }
            pos += cnt;
            words.add(word);
            Log.e("word", word.toString()+"");
        }
        while(pos < params.length);

        ready = true;
    }

    /**
     * The stored word is swapped for the player's proposition, so the kept cells and color match
     * what was selected.
     */
    public void markFound(Word word, Word proposition, int color) {
        proposition.setFound(color);
        words.remove(word);
        words.add(proposition); // replace w/ found word
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // The outer loop runs over x, so each output line lists one column top to bottom rather
        // than a row.
        for(int i=0;i<width;++i) {
            for(int j=0;j<height;++j)
                buf.append(getCell(i,j).toString());
            buf.append("\n");
        }
        return buf.toString();
    }
}
