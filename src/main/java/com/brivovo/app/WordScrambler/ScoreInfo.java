/*
 * Plain holder for one high-score entry: position, player name, level, score and game mode.
 */
package com.brivovo.app.WordScrambler;

public class ScoreInfo {
	public int index;
	public String name;
	public int level;
	public int score;	
	public int mode;
	/**
	 * Defaults to an empty name at level 1 with no score.
	 */
	public ScoreInfo()
	{
		name = "";
		level = 1;
		score = 0;
	}
	public ScoreInfo( int index, String name, int level, int score, int mode )
	{
		this.index = index;
		this.name = new String( name );
		this.level = level;
		this.score = score;
		this.mode = mode;
	}
}
