/*
 * Maps a registry game mode to the leaderboard name string held in resources.
 */
package com.brivovo.app.WordScrambler;

import android.content.res.Resources;

import com.brivovo.Utils.Registry;
import com.brivovo.WordScrambler.R;

public class OnlineScoresHelper {
	
	public static String getStringByMode( Resources res, int mode )
	{
		String ret = null;
		if( res != null )
		{
			int resId;
			switch(mode)
			{
			case Registry.MODE_TIMED:	// timed
				resId = R.string.leaderboard_timed_mode;
				break;
			case Registry.MODE_SURVIVAL:	// survival
				resId = R.string.leaderboard_survival_mode;
				break;
			case Registry.MODE_SHARPSHOOTER:	// wizard
				resId = R.string.leaderboard_wizard_mode;
				break;
			default:
				resId = -1;
				break;
			}
			// Null resources, or a mode other than timed, survival or wizard, yields null.
			if( resId >= 0 )
				ret = res.getString( resId );
		}
		return ret;
		
	}
}
