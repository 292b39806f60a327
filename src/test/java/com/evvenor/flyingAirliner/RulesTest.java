/*
 * Checks the rules that the game's behavior rests on, apart from any screen: score arithmetic,
 * keeping a level's best score, the board-size setting and the board's shuffle, swap and solved
 * test. Only the matrix check launches the activity.
 */
package com.evvenor.flyingAirliner;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the jobs rest on: scoring, settings and the board. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Each expected total is written as its two parts; a huge move count contributes 0 rather than
	 * a negative part.
	 */
	@Test
	public void scoreClampsEachPartAtZero() {
		assertEquals(0 + 990, GameScore.calScore(4, 1200, 10));
		assertEquals(490 + 480, GameScore.calScore(3, 10, 20));
	}

	/**
	 * The return value shows whether the new score was kept as the level's best; a lower score
	 * leaves the stored 100 unchanged.
	 */
	@Test
	public void levelBestIsReplacedOnlyByHigherScore() {
		GameScore score = new GameScore();
		assertTrue(score.addNewLevelScore(1, 3, 10, 10, 100));
		assertFalse(score.addNewLevelScore(1, 3, 10, 10, 50));
		assertEquals(100, score.findLevelScore(1).getScore());
		assertTrue(score.addNewLevelScore(1, 3, 10, 10, 150));
		assertEquals(150, score.findLevelScore(1).getScore());
		assertNull(score.findLevelScore(2));
		assertFalse(score.addNewLevelScore(2, 3, 10, 10, 100));
		assertTrue(score.addNewLevelScore(2, 3, 10, 10, 120));
		assertEquals(150, score.MaxScore);
	}

	@Test
	public void matrixSettingAboveThreeOverridesLevelSize() {
		// initialize must run before prefs is used, since prefs stays null until then.
		GameConfig.initialize(RuntimeEnvironment.getApplication());
		GameConfig.prefs.edit().putInt("matrix", 5).commit();
		GameMainActivity a = Robolectric.buildActivity(GameMainActivity.class).setup().get();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(5, a.logic.getRows());
	}

	@Test
	public void boardIsSolvedExactlyWhenEveryPieceIsHome() {
		// A two-cell board can only start as [1, 0], because the shuffle repeats until the board
		// is not solved; one swap then solves it.
		PuzzleLogic two = new PuzzleLogic(1, 2);
		assertEquals(1, two.getPiece(0));
		// Swapping a cell with itself leaves the move count at 0.
		two.swap(0, 0);
		assertEquals(0, two.getMoves());
		two.swap(0, 1);
		assertEquals(1, two.getMoves());
		assertTrue(two.isSolved());

		PuzzleLogic board = new PuzzleLogic(3, 3);
		for (int cell = 0; cell < 9; cell++) {
			// The inner loop needs no upper bound, because the piece for cell must lie in a later
			// cell while cell does not yet hold it.
			for (int other = cell + 1; board.getPiece(cell) != cell; other++) {
				assertFalse(board.isSolved());
				if (board.getPiece(other) == cell) {
					board.swap(cell, other);
				}
			}
		}
		assertTrue(board.isSolved());
	}
}
