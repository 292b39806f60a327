package com.evvenor.flyingAirliner;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class GameScore implements Serializable {
	private static final long serialVersionUID = 1L;
	public int Matrix = 3;
	public int MaxScore = 0;
	public int countStep = 0;
	public int countTime = 0;

	public int finishLevel = 0;
	public int level = 1;

	public Vector<GameLevelInfo> levelUtility = new Vector<GameLevelInfo>();

	/**
	 * n is half of (size minus 2); a 4 by 4 board gives n = 1, so each part starts at 1000, minus
	 * steps or seconds, and is clamped at 0. A 3 by 3 board gives 500 per part.
	 */
	public static int calScore(int size, int countStep, int countTime) {
		float n = 0.5f * (size - 2);
		
		int x = 1000;
		//score by step
		int s = (int) (n*x-countStep);
		if (s < 0) {
			s = 0;
		}
		//score by time
		int t = (int) (n*x-countTime);
		if (t < 0) {
			t = 0;
		}
		
		return (s + t);
	}
	
	public GameLevelInfo findLevelScore( int level){
		Iterator<GameLevelInfo> iter = levelUtility.iterator();
		while(iter.hasNext()){
			GameLevelInfo llf =iter.next();
			if(llf.getLevelId()==level){
				return llf;
			}
		}
		return null;
	}
	/**
	 * Keeps one entry per level and replaces it only with a strictly higher score; returns true
	 * when the score was recorded as a best.
	 */
	public boolean addNewLevelScore(int level, int tmatrix, int tstep,
			int ttime, int tscore) {
		boolean breturn = false;

		int count = levelUtility.size();

		for (int i = 0; i < count; i++) {
			int l = levelUtility.get(i).getLevelId();
			if (l == level) {
				// update the score;
				GameLevelInfo llf = levelUtility.get(i);
				if (tscore > llf.getScore()) {
					MaxScore = Math.max(MaxScore, tscore);
					llf.setLevelSize(tmatrix);
					llf.setMoves(tstep);
					llf.setScore(tscore);
					llf.setTimes(ttime);
					breturn = true;
				}
				return breturn;
			}
		}

		// For a new level the entry is always added, but true is returned only when it beats the
		// overall MaxScore.
		if (tscore > MaxScore) {
			MaxScore = tscore;
			breturn = true;
		}
		GameLevelInfo lLvl = new GameLevelInfo(level, tmatrix, tstep, ttime,
				tscore);
		this.levelUtility.addElement(lLvl);
		return breturn;
	}
}
