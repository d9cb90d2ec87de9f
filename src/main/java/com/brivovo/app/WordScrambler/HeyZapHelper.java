package com.brivovo.app.WordScrambler;

// maps game modes to HeyZap level ids
public class HeyZapHelper {
	
	public static final int GAME_TIMED = 0;
	public static final int GAME_SURVIVAL = 1;
	public static final int GAME_WIZARD = 2;
	
	// level id for each game mode, indexed by mode
	public static final String[] idGameMode =
	{ 
		"f8V",
		"f8m",
		"f8o"
	};
	
	public static final String STR_LEVEL = "level";
	
	/**
	 * An out-of-range mode falls back to the id for mode 0.
	 */
	public static String getGameModeId( int idx ) {
		String ret = idGameMode[0];
		if( (idx>=0) && (idx<idGameMode.length) )
			ret = idGameMode[idx];
		return ret;
	}
	
	// get the game mode represented by the level id above
	public static int getGameModeFromLevelIdString( String level ) {
		int idx=0;
		for( String str : idGameMode )
		{
			if( level.equals(str) ) break;
			idx++;
		}
		return idx;
	}
}
