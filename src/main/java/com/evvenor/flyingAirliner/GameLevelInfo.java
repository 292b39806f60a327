/*
 * Holds the best result recorded for one level, stored through GameScore in the serialized score
 * file. levelId has no setter, so only size, moves, time and score can be replaced.
 */
package com.evvenor.flyingAirliner;

import java.io.Serializable;

/** A level's best result, kept in GameScore.levelUtility. */
public class GameLevelInfo implements Serializable {
	/**
	 * GameConfig.readUserScore falls back to a fresh GameScore when deserializing fails, so a
	 * change here would make earlier saved results fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private int levelId;
	private int levelSize;
	private int moves;
	private int times;
	private int score;

	public GameLevelInfo(int levelId, int levelSize, int moves, int times,
			int score) {
		this.levelId = levelId;
		this.levelSize = levelSize;
		this.moves = moves;
		this.times = times;
		this.score = score;
	}

	public int getLevelId() {
		return levelId;
	}

	public int getScore() {
		return score;
	}

	public void setLevelSize(int levelSize) {
		this.levelSize = levelSize;
	}

	public void setMoves(int moves) {
		this.moves = moves;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
