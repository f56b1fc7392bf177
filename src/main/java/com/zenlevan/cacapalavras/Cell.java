/*
 * Holds a grid cell's fixed position and its changeable letter, where the char 0 marks a cell that
 * has not been filled yet.
 */
package com.zenlevan.cacapalavras;

/**
 * One letter of the grid at column x, row y. An empty cell prints as ".", the wildcard of
 * Lexicon.findRandomPattern.
 */
public class Cell {
    private final int x;
    private final int y;
    private char value;

    public Cell(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Cell(int x, int y, char value) {
        this(x, y);
        this.value = value;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isEmpty() {
        // A char field starts at 0, so a cell built with the two-argument constructor stays empty
        // until setValue; setting 0 empties it again.
        return value == 0;
    }

    public void setValue(char value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return isEmpty() ? "." : String.valueOf(value);
    }
}
