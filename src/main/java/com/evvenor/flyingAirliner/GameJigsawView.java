/*
 * Turns a picture into a grid of piece bitmaps and draws them in the order PuzzleLogic's cells
 * give, with the piece under the finger drawn on top at its dragged offset. A touch picks a cell
 * on down, and release either swaps that cell with the cell under the finger or reverts the drag.
 * The listener hears each step, and logic is both read for drawing and changed by swaps.
 * setGameLogic and Init must both run before the view draws or takes touches.
 */
package com.evvenor.flyingAirliner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/** Draws the board of a PuzzleLogic; a piece dragged onto another cell swaps with its piece. */
public class GameJigsawView extends View {
	/**
	 * On a press only OnActionDown fires; on release either OnActionUp(true) alone, or OnMove,
	 * OnActionUp(false) and, when the swap solved the board, OnGameOver, in that order.
	 */
	public interface OnGameListener {
		void OnActionDown();

		void OnActionUp(boolean revert);

		void OnMove(int nCount);

		void OnGameOver(int moveCount);
	}

	private PuzzleLogic logic;
	private OnGameListener listener;
	private Bitmap[] pieces;
	private int pieceW, pieceH;
	/**
	 * The cell being dragged, or -1 while no drag is under way; resetting it in setGameLogic drops
	 * any drag left over from the previous board.
	 */
	private int dragCell = -1;
	private float downX, downY, dragX, dragY;

	public GameJigsawView(Context context) {
		super(context);
	}

	public void setGameLogic(PuzzleLogic logic) {
		this.logic = logic;
		dragCell = -1;
	}

	public void setOnGameListener(OnGameListener listener) {
		this.listener = listener;
	}

	/** Scales the picture to the view's width and cuts it into the logic's pieces. */
	public void Init(Bitmap bitmap) {
		int w = getWidth();
		int h = bitmap.getHeight() * w / bitmap.getWidth();
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		int cols = logic.getCols();
		pieceW = w / cols;
		pieceH = h / logic.getRows();
		pieces = new Bitmap[cols * logic.getRows()];
		for (int i = 0; i < pieces.length; i++) {
			// Piece i is cut from column i % cols and row i / cols, the same place cell i is
			// drawn, so a piece sits at its home when the cell holds its own index.
			pieces[i] = Bitmap.createBitmap(scaled, i % cols * pieceW, i / cols * pieceH,
					pieceW, pieceH);
		}
	}

	public void reDrawGame() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pieces == null) {
			return;
		}
		int cols = logic.getCols();
		for (int i = 0; i < pieces.length; i++) {
			// The dragged cell is skipped here and drawn last, shifted by how far the finger has
			// moved since the press, so it floats above the other pieces.
			if (i != dragCell) {
				canvas.drawBitmap(pieces[logic.getPiece(i)], i % cols * pieceW,
						i / cols * pieceH, null);
			}
		}
		if (dragCell >= 0) {
			canvas.drawBitmap(pieces[logic.getPiece(dragCell)],
					dragCell % cols * pieceW + dragX - downX,
					dragCell / cols * pieceH + dragY - downY, null);
		}
	}

	private int cellAt(float x, float y) {
		int col = (int) (x / pieceW);
		int row = (int) (y / pieceH);
		// The explicit negative check is needed because the int cast truncates toward zero, so x =
		// -0.5 would otherwise map to column 0.
		if (x < 0 || y < 0 || col >= logic.getCols() || row >= logic.getRows()) {
			return -1;
		}
		return row * logic.getCols() + col;
	}

	/** A solved board takes no touches until the next board is set. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pieces == null || logic.isSolved()) {
			return false;
		}
		int cell = cellAt(event.getX(), event.getY());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (cell < 0) {
				return false;
			}
			dragCell = cell;
			downX = event.getX();
			downY = event.getY();
			listener.OnActionDown();
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel falls through to the release branch with no target cell, so it is handled
			// exactly like a drop outside the board: a revert.
			cell = -1;
		case MotionEvent.ACTION_UP:
			int from = dragCell;
			dragCell = -1;
			if (cell < 0 || cell == from) {
				listener.OnActionUp(true);
			} else {
				logic.swap(from, cell);
				listener.OnMove(logic.getMoves());
				listener.OnActionUp(false);
				if (logic.isSolved()) {
					listener.OnGameOver(logic.getMoves());
				}
			}
			break;
		}
		// The finger position is stored after every event, including moves, which have no case of
		// their own but still trigger a redraw.
		dragX = event.getX();
		dragY = event.getY();
		invalidate();
		return true;
	}
}
