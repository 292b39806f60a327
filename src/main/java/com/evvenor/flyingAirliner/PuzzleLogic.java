package com.evvenor.flyingAirliner;

import java.util.Random;

/** The board's rules: each cell holds one piece of the picture; piece i is home in cell i. */
public class PuzzleLogic {
	private final int rows;
	private final int cols;
	private final int[] cells;
	private int moves = 0;

	/** A new board is shuffled and never starts solved. */
	public PuzzleLogic(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
		cells = new int[rows * cols];
		// Cell i starts with piece i, the solved order, before the shuffle.
		for (int i = 0; i < cells.length; i++) {
			cells[i] = i;
		}
		Random random = new Random();
		do {
			// Each shuffle is a Fisher–Yates pass. The board needs at least two cells: with one or
			// none it is always solved, and this loop never ends.
			for (int i = cells.length - 1; i > 0; i--) {
				exchange(i, random.nextInt(i + 1));
			}
		} while (isSolved());
	}

	private void exchange(int a, int b) {
		int piece = cells[a];
		cells[a] = cells[b];
		cells[b] = piece;
	}

	public int getRows() {
		return rows;
	}

	public int getCols() {
		return cols;
	}

	public int getPiece(int cell) {
		return cells[cell];
	}

	public int getMoves() {
		return moves;
	}

	/** Swapping the pieces of two different cells is one move. */
	public void swap(int a, int b) {
		// Dropping a piece on its own cell counts no move.
		if (a != b) {
			exchange(a, b);
			moves++;
		}
	}

	public boolean isSolved() {
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] != i) {
				return false;
			}
		}
		return true;
	}
}
