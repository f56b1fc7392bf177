/*
 * A Word under construction that counts its empty cells, can write a word's letters into its
 * cells, and can be cut back to just before its last empty cell.
 */
package com.zenlevan.cacapalavras;

import java.util.ArrayList;

public class Proposition extends Word {
    private int nbEmptyCells = 0;

    public void addCell(Cell cell) {
        super.addCell(cell);
        if (cell.isEmpty()) {
            nbEmptyCells++;
        }
    }

    /**
     * Writes the word's characters into the cells in order, mirrors them in the text and removes
     * each cell from available; word needs at least as many characters as there are cells.
     */
    public void apply(String word, ArrayList<Cell> available) {
        int i = 0;
        for (Cell cell : cells) {
            char c = word.charAt(i);
            cell.setValue(c);
            string.setCharAt(i, c);
            available.remove(cell);
            i++;
        }
    }

    public void apply(String word, ArrayList<Cell> available, ArrayList<Cell> used) {
        apply(word, available);
        for (Cell cell : cells) {
            used.add(cell);
        }
    }

    public int getNbEmptyCells() {
        return nbEmptyCells;
    }

    public boolean isValid() {
        return cells.size() >= 3;
    }

    // Removes trailing cells up to and including the last empty one
    public void popCell() {
        // Example: cells A, empty, B, C lose C, B and the empty one, leaving A; at least one empty
        // cell must be present.
        Cell cell;
        do {
            cell = cells.remove(cells.size() - 1);
            string.deleteCharAt(string.length() - 1);
        } while (!cell.isEmpty());
        nbEmptyCells--;
    }
}
