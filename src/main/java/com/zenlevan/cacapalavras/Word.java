/*
 * A sequence of grid cells with its text kept in step, plus a found flag and a highlight color;
 * words are ordered by their text.
 */
package com.zenlevan.cacapalavras;

import java.util.ArrayList;
import java.util.Collections;

public class Word implements Comparable<Word> {
    protected ArrayList<Cell> cells = new ArrayList<Cell>();
    protected StringBuilder string = new StringBuilder();
    public int color;
    public boolean found = false;

    public void addCell(Cell cell) {
        cells.add(cell);
        string.append(cell.toString());
    }

    @Override
    public int compareTo(Word another) {
        return string.toString().compareTo(another.toString());
    }

    public ArrayList<Cell> getCells() {
        return cells;
    }

    /**
     * Returns null rather than throwing when no cell has been added.
     */
    public Cell getFirstCell() {
        if (cells.size() == 0) return null;
        return cells.get(0);
    }

    public Cell getLastCell() {
        if (cells.size() == 0) return null;
        return cells.get(cells.size() - 1);
    }

    /**
     * Cells and text are reversed together so that each position still matches.
     */
    public void reverse() {
        Collections.reverse(cells);
        string.reverse();
    }

    public void setFound(int color) {
        found = true;
        this.color = color;
    }

    public int size() {
        return cells.size();
    }

    /**
     * Returns the reversed text without changing this word.
     */
    public String toReverseString() {
        return new StringBuilder(string).reverse().toString();
    }

    @Override
    public String toString() {
        return string.toString();
    }
}
