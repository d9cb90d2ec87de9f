/*
 * Wraps one SharedPreferences file in a single shared instance that stores the game's settings,
 * counters, player word lists, saved-game keys, install origin and high scores for each mode. The
 * constructor reads the stored version. A missing version triggers a full initialization with
 * seeded scores, and an older version triggers an upgrade that fills in absent keys. Lists are
 * kept as a count key plus numbered keys (prefix0, prefix1, ...). Each setter opens its own editor
 * and commits at once, so the next get sees the new value.
 */
package com.brivovo.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivovo.app.WordScrambler.ScoreInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class Registry {
	public static final int MODE_TIMED		= 0;
	public static final int MODE_SURVIVAL	= 1;
	public static final int MODE_SHARPSHOOTER	= 2;
	public static final int MODE_LEISURE	= 3;
	/**
	 * Loop bound for seeding default high scores in initializeRegistry, so only modes 0, 1 and 2
	 * get seed rows and PRACTICE at index 3 gets none.
	 */
	public static final int MODE_COUNT		= 3;
	
	public static final int MODE_LOAD		= 4;
	
	/**
	 * Indexed by the MODE_ constants 0 to 3.
	 */
	public static final String[] strModes = {"Timed Game","Survival Game","Sharp Shooter","PRACTICE"};

	/**
	 * Stored under KEY_VERSION; a lower stored value makes the constructor run upgradeRegistry.
	 */
	public static final int VERSION_CURRENT	= 7;

	public static final int GAME_USAGE_COUNT_THRESHOLD = 2;
	
	// magic code for "rated", we simply invalidate the usage count
	public static final int APP_RATED = -2;
	
	/**
	 * Shared instance returned by getInstance; once created it is never replaced.
	 */
	static Registry myself = null;
	
	Context context;
	SharedPreferences sp;
	
	//the registry name
	public static final String REGISTRY_NAME = "Brivovo_WordScramlber";
	
	//Keys
	public static final String KEY_VERSION = "version";
	public static final String KEY_LICENSED = "licensed";
	public static final String KEY_SOUND = "sound";
	public static final String KEY_HIGHSCORES = "hscount";
	public static final String KEY_MODE = "mode";
	
	public static final String KEY_ADDEDWORDS_COUNT = "addedwords_count";
	public static final String KEY_ADDEDWORDS_PREFIX = "addedwords_";
	public static final String KEY_IGNOREDWORDS_COUNT = "ignoredwords_count";
	public static final String KEY_IGNOREDWORDS_PREFIX = "ignoredwords_";
	// our counters
	public static final String KEY_SHOW_STATS_COUNTER = "bilang_pakita";
	public static final String KEY_SUBMIT_NEW_WORD_COUNTER = "bilang_salita";
	
	// get our stuff from Google Play?
	public static final String KEY_INSTALLED_FROM_PLAY = "origin";
	
	// install origin values and markers
	public static final int INSTALLED_INVALID = -1;
	public static final int INSTALLED_NONE = 0;
	public static final int INSTALLED_MARKET = 1;
	public static final String STR_INVALID = "_INVALID_";
	public static final String STR_GOOD = ":GOOD:";
	
	public static final String KEY_SHOW_MYAD_COUNTER = "myad_counter";
	
	//keep track of usage count
	public static final String KEY_USAGE_COUNT = "usage_count";
	
	// keep track of game usage count
	public static final String KEY_GAME_USAGE_COUNT = "game_usage_count";
	
	// save screen prefs
	public static final String KEY_SAVE_SAVED = "save_saved";
	public static final String KEY_SAVE_LEVEL = "save_level";
	public static final String KEY_SAVE_SCORE = "save_score";
	public static final String KEY_SAVE_MAXSCORE = "save_maxscore";
	public static final String KEY_SAVE_LETTERS = "save_letters";
	public static final String KEY_SAVE_WORDCOUNT = "save_wordcount";
	public static final String KEY_SAVE_WORDPREFIX = "save_guessed";
	public static final String KEY_SAVE_TIME = "save_time";
	public static final String KEY_SAVE_PASSING_SCORE = "save_passing";
	public static final String KEY_SAVE_MODE = "save_mode";
	public static final String KEY_SAVE_WORD = "save_word";
	
	public static final String KEY_BACKGROUND_RESOURCE = "background_resource";
	
	// the high scres
	public static final String KEY_HSNAME_PREFIX = "hsname";
	public static final String KEY_HSINDEX_PREFIX = "hsindex";
	public static final String KEY_HSSCORE_PREFIX = "hsscore";
	public static final String KEY_HSLEVEL_PREFIX = "hslevel";
	public static final String KEY_HSMODE_PREFIX = "hsmode";

	// have we shown "Whats New"?
	public static final String KEY_WHATSNEW_SHOWN = "whatsnew_shown";
	
	// color of background
	public static final String KEY_BACKGROUND_COLOR = "background_color";
	
	// are we premium?
	public static final String KEY_PREMIUM_ENABLED = "isPremium";
	public static final String KEY_ASK_PREMIUM = "askPremium";
	
	// deafault background color
	public static final int BG_COLOR_DEFAULT		= 0xff2b8e9a;
		
	/**
	 * Holds the last list built by loadAndSortScores.
	 */
	Vector<ScoreInfo> highScores;
		
	/**
	 * Only the context given on the first call is kept; contexts passed on later calls are
	 * ignored.
	 */
	public static Registry getInstance(Context ctx)
	{
		if (myself == null)
		{
			myself = new Registry(ctx);
		}
		return myself;
	}
	
	private Registry(Context ctx)
	{
		context = ctx;
		//open registry
		sp = ctx.getSharedPreferences(REGISTRY_NAME, 0);
		// -1 means the file has no version key yet, as on a first launch or after the data was
		// cleared.
		int version = sp.getInt(KEY_VERSION, -1);
		
		if (version < 0)
		{
			initializeRegistry(sp.edit());
		}
		else
		{
			if (version < VERSION_CURRENT)
			{
				upgradeRegistry(sp.edit());
			}
		}
		
	}
	
	private void initializeRegistry(SharedPreferences.Editor ed)
	{
		initializeRegistry(ed, false, 0, false);
	}
	
	private void initializeRegistry(SharedPreferences.Editor ed, boolean bLicensed, int countGameUsage, boolean bResetWhatsNew)
	{
		// Clearing and committing first drops every key from an older layout; the puts below go
		// into a second commit on the same editor.
		ed.clear();
		ed.commit();
		
		ed.putInt(KEY_VERSION, VERSION_CURRENT);
		ed.putBoolean(KEY_LICENSED, bLicensed);
		// Five seed scores per mode. With MODE_COUNT 3, idScore runs 0 to 14, so entry 7 is mode 1
		// with score 200, and KEY_HIGHSCORES ends at 15.
		int[] hsScores = { 100,150,200,250,300 };
		int idScore = 0;
		
		for (int imt=0;imt<MODE_COUNT;imt++) 
		{
			for (int iscr = 0; iscr < hsScores.length; iscr++, idScore++)
			{
				ed.putInt(KEY_HSINDEX_PREFIX+idScore,idScore);
				ed.putString(KEY_HSNAME_PREFIX+idScore,"Anonymous");
				ed.putInt(KEY_HSSCORE_PREFIX+idScore,hsScores[iscr%hsScores.length]);
				ed.putInt(KEY_HSLEVEL_PREFIX+idScore,1);
				ed.putInt(KEY_HSMODE_PREFIX+idScore,imt);
			}
		}
		ed.putInt(KEY_HIGHSCORES, idScore);
		ed.putBoolean(KEY_SOUND,true);
		ed.putBoolean(KEY_SAVE_SAVED, false);
		ed.putInt(KEY_SAVE_WORDCOUNT, 0);
		ed.putInt(KEY_SAVE_LEVEL, 0);
		ed.putInt(KEY_USAGE_COUNT,0);
		ed.putInt(KEY_BACKGROUND_RESOURCE, 0);
		ed.putInt(KEY_ADDEDWORDS_COUNT, 0);
		ed.putInt(KEY_IGNOREDWORDS_COUNT, 0);
		ed.putInt(KEY_GAME_USAGE_COUNT, countGameUsage);
		ed.putBoolean(KEY_WHATSNEW_SHOWN, bResetWhatsNew);
		ed.putInt(KEY_BACKGROUND_COLOR, BG_COLOR_DEFAULT);
		ed.commit();
	}
	
	/**
	 * Defaults are added only for keys missing from the stored file, with two exceptions. The
	 * background resource is set to 0 in both branches, and the What's New flag is cleared so that
	 * dialog can show again after an upgrade.
	 */
	private void upgradeRegistry(SharedPreferences.Editor ed) 
	{
		if (sp != null)
		{
			if (!sp.contains(KEY_USAGE_COUNT)) 
			{
				ed.putInt(KEY_USAGE_COUNT,0);
			}
			if (!sp.contains(KEY_BACKGROUND_RESOURCE)) {
				ed.putInt(KEY_BACKGROUND_RESOURCE, 0);
			}
			else {
				ed.putInt(KEY_BACKGROUND_RESOURCE, 0);
			}
			if (!sp.contains(KEY_ADDEDWORDS_COUNT))
			{
				ed.putInt(KEY_ADDEDWORDS_COUNT, 0);
			}
			if (!sp.contains(KEY_IGNOREDWORDS_COUNT))
			{
				ed.putInt(KEY_IGNOREDWORDS_COUNT, 0);
			}
			if (!sp.contains(KEY_GAME_USAGE_COUNT))
			{
				ed.putInt(KEY_GAME_USAGE_COUNT, 0);
			}
			if (!sp.contains(KEY_BACKGROUND_COLOR))
			{
				ed.putInt(KEY_BACKGROUND_COLOR, BG_COLOR_DEFAULT);
			}
			
			// reset the "whats new" dialog
			ed.putBoolean(KEY_WHATSNEW_SHOWN, false);
			
			// The version is stamped last, so later launches skip the upgrade.
			ed.putInt(KEY_VERSION, VERSION_CURRENT);
			ed.commit();
		}
	}
	
	/**
	 * Wipes all keys, including high scores, word lists, the saved game and usage count. It
	 * carries over the licensed flag, the game usage count and the What's New flag, which are all
	 * read before initializeRegistry clears the file.
	 */
	public void resetRegistry() 
	{
		initializeRegistry(sp.edit(),sp.getBoolean(KEY_LICENSED, false),sp.getInt(KEY_GAME_USAGE_COUNT, 0), sp.getBoolean(KEY_WHATSNEW_SHOWN, false));
	}
	
	public boolean isLicensed() 
	{
		return sp.getBoolean(KEY_LICENSED, false);
	}
	
	public void setLicensed(boolean bLicensed) 
	{
		SharedPreferences.Editor ed = this.sp.edit();
		ed.putBoolean(KEY_LICENSED,bLicensed);
		ed.commit();
		
	}
	
	/**
	 * Exposes the underlying preferences, so callers can read or write any key directly.
	 */
	public SharedPreferences getHandle() { return sp; }
	
	/**
	 * Returns false when there are no preferences or the key is absent; initialization stores
	 * true.
	 */
	public boolean isSoundEnabled() {
		boolean bSounded = false;
		if (sp != null) {
			bSounded = sp.getBoolean(KEY_SOUND, false);
		}
		return bSounded;
	}
	
	public boolean isGameSaved() {
		boolean bSaved = false;
		if (sp != null)
		{
			bSaved = sp.getBoolean(KEY_SAVE_SAVED, false);
		}
		return bSaved;
	}

	/**
	 * Sorts in place, lowest score first, using ScoreComparator.
	 */
	private void sortCurrentScores(Vector<ScoreInfo> scores)
	{
		ScoreComparator comparator = new ScoreComparator();
		Collections.sort(scores, comparator);
		
	}
		
	/**
	 * Builds one ScoreInfo for each stored slot 0 to count-1, with defaults for missing keys, then
	 * sorts all modes together in one list. A missing count (-1) gives an empty list and skips the
	 * sort.
	 */
	public Vector<ScoreInfo> loadAndSortScores()
	{
		Vector<ScoreInfo> scores = new Vector<ScoreInfo>();
		int count = sp.getInt(KEY_HIGHSCORES,-1);
		String tname;
		int tscore, tindex, tlevel, tindexMode;
		
		for (int i = 0; i < count; i++)
		{
			tindex = sp.getInt(KEY_HSINDEX_PREFIX+i,-1);
			tname = sp.getString(KEY_HSNAME_PREFIX+i, "Anonymous");
			tlevel = sp.getInt(KEY_HSLEVEL_PREFIX+i, 1);
			tscore = sp.getInt(KEY_HSSCORE_PREFIX+i, 0);
			tindexMode = sp.getInt(KEY_HSMODE_PREFIX+i, MODE_TIMED);
			
			ScoreInfo si = new ScoreInfo(tindex,tname,tlevel,tscore,tindexMode);
			scores.add(si);
		}
		if (scores.size() > 0)
		{
			sortCurrentScores(scores);
		}
		highScores = scores;
		return scores;		
	}
	public int getUsageCount()
	{
		int ret = 0;
		if (sp != null)
		{
			ret = sp.getInt(KEY_USAGE_COUNT,0);
		}
		return ret;
	}
	
	/**
	 * APP_RATED (-2) is left untouched. Any other value below 1 restarts at 1 (0 or -1 becomes 1),
	 * and positive counts go up by one (3 becomes 4).
	 */
	public void incrementUsageCount() {
		if (sp != null)
		{
			int count = sp.getInt(KEY_USAGE_COUNT, 0);
			if (count == APP_RATED) {
				// already rated so bail out
			} else {
				if (count < 1) {
					count = 1;
				}
				else {
					count++;
				}
				SharedPreferences.Editor ed = sp.edit();
				ed.putInt(KEY_USAGE_COUNT,count);
				ed.commit();
			}
		}
	}
	
	/**
	 * Once the count is APP_RATED, incrementUsageCount stops changing it.
	 */
	public void updateUsageCountRated() {
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			ed.putInt(KEY_USAGE_COUNT, APP_RATED);
			ed.commit();
		}
	}
	
	public void setBackground(int id) {
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			ed.putInt(KEY_BACKGROUND_RESOURCE, id);
			ed.commit();
		}
	}

	/**
	 * Appends without a duplicate check and stores the word uppercased at the next numbered key.
	 * With a count of 2, it goes to addedwords_2 and the count becomes 3.
	 */
	public void addAddedWord(String word) 
	{
		int count = sp.getInt(KEY_ADDEDWORDS_COUNT, 0);
		SharedPreferences.Editor ed = sp.edit();
		String strAdd = word.toUpperCase();
		String strKey = KEY_ADDEDWORDS_PREFIX+count;
		ed.putString(strKey, strAdd);
		count++;
		ed.putInt(KEY_ADDEDWORDS_COUNT, count);
		ed.commit();
	}
	
	public void addIgnoredWord(String word)
	{
		int count = sp.getInt(KEY_IGNOREDWORDS_COUNT, 0);
		SharedPreferences.Editor ed = sp.edit();
		String strAdd = word.toUpperCase();
		String strKey = KEY_IGNOREDWORDS_PREFIX+count;
		ed.putString(strKey, strAdd);
		count++;
		ed.putInt(KEY_IGNOREDWORDS_COUNT, count);
		ed.commit();
	}
	
	/**
	 * equals is case-sensitive and stored words are uppercase, so the word is found only if it is
	 * already uppercase. Only the first match is removed, and then the whole list is rewritten
	 * without gaps.
	 */
	public synchronized void removeAddedWord(String word) 
	{
		boolean bDelete = false;
		Vector<String> wordsAdded = loadAddedWords();
		for (String value : wordsAdded)
		{
			if (word.equals(value))
			{
				bDelete = true;
				break;
			}
		}
		if (bDelete) {
			
			wordsAdded.remove(word);
			saveWordList(wordsAdded,KEY_ADDEDWORDS_COUNT,KEY_ADDEDWORDS_PREFIX);
		}		
	}
	/**
	 * Same flow as removeAddedWord, applied to the ignored-word keys.
	 */
	public void removeIgnoredWord(String word)
	{
		boolean bDelete = false;
		Vector<String> wordsIgnored = loadIgnoredWords();
		for (String value : wordsIgnored)
		{
			if (word.equals(value))
			{
				bDelete = true;
				break;
			}
		}
		if (bDelete) {
			wordsIgnored.remove(word);
			saveWordList(wordsIgnored, KEY_IGNOREDWORDS_COUNT, KEY_IGNOREDWORDS_PREFIX);
		}
	}
	/**
	 * Rewrites keys 0 to size-1 and sets the count to the list size. The previous highest key
	 * stays stored but lies past the new count, so the loaders never read it.
	 */
	private void saveWordList(Vector<String> list, String keyCount, String keyPrefix)
	{
		SharedPreferences.Editor ed = sp.edit();
		int idx=0;
		int count = list.size();
		for (;idx<count;idx++)
		{
			String key = new StringBuilder(keyPrefix).append(idx).toString();
			String value = list.elementAt(idx);
			ed.putString(key, value);
		}
		ed.putInt(keyCount, idx);
		ed.commit();		
	}
	/**
	 * Walks keys 0 to count-1 and skips missing or empty entries, so the result can be shorter
	 * than the stored count.
	 */
	public Vector<String> loadAddedWords() 
	{
		Vector<String> ret = new Vector<String>();
		int count = sp.getInt(KEY_ADDEDWORDS_COUNT, 0);
		int idx=0;
		for (;idx<count;idx++)
		{
			String strKey = KEY_ADDEDWORDS_PREFIX+idx;
			if (sp.contains(strKey))
			{
				String word = sp.getString(strKey, "");
				if (word.length()>0)
					ret.add(word);
			}
		}
		return ret;
	}
	public Vector<String> loadIgnoredWords()
	{
		Vector<String> ret = new Vector<String>();
		int count = sp.getInt(KEY_IGNOREDWORDS_COUNT, 0);
		int idx=0;
		for (;idx<count;idx++)
		{
			String strKey = KEY_IGNOREDWORDS_PREFIX+idx;
			if (sp.contains(strKey))
			{
				String word = sp.getString(strKey, "");
				if (word.length()>0)
					ret.add(word);
			}
		}
		return ret;
	}
	
	public int getGameUsageCount()
	{
		int ret = 0;
		if (sp != null)
		{
			ret = sp.getInt(KEY_GAME_USAGE_COUNT,0);
		}
		return ret;
	}
	/**
	 * No upper cap; resetGameUsageCount is the only way back to 0.
	 */
	public void incrementGameUsageCount() {
		if (sp != null)
		{
			int count = sp.getInt(KEY_GAME_USAGE_COUNT, 0);
			count++;
			
			SharedPreferences.Editor ed = sp.edit();
			ed.putInt(KEY_GAME_USAGE_COUNT,count);
			ed.commit();
		}
	}
	public void resetGameUsageCount() {
		if (sp != null)
		{
			SharedPreferences.Editor ed = sp.edit();
			ed.putInt(KEY_GAME_USAGE_COUNT,0);
			ed.commit();
		}
	}
	
	public int getBackgroundColor() {
		int ret = sp.getInt(KEY_BACKGROUND_COLOR, BG_COLOR_DEFAULT);
		return ret;
	}
	
	public void setBackgroundColor(int color) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(KEY_BACKGROUND_COLOR, color);
		ed.commit();
	}
	
	/**
	 * Returns INSTALLED_NONE when nothing is stored and INSTALLED_MARKET when the stored string
	 * equals Utility.md5 of STR_GOOD; any other stored string gives INSTALLED_INVALID.
	 */
	public int getInstalledFromGooglePlay(Context context) {
		int ret = INSTALLED_INVALID;
		String str = sp.getString(KEY_INSTALLED_FROM_PLAY, null);
		if (str!=null) {
			// the stored value is the hash of the origin marker
			if (str.equals(Utility.md5(STR_GOOD)) ) {
				ret = INSTALLED_MARKET;
			}
		}
		else {
			ret = INSTALLED_NONE;
		}
		return ret;
	}
	
	/**
	 * Every value other than INSTALLED_MARKET stores the hash of STR_INVALID, which
	 * getInstalledFromGooglePlay later reports as INSTALLED_INVALID.
	 */
	public void setInstalledFromGooglePlay(int installed) {
		// store a hash of the origin marker
		String value = "";
		if (installed == INSTALLED_MARKET) {
			value = STR_GOOD;
		}
		else {
			value = STR_INVALID;
		}
		String str = Utility.md5(value);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(KEY_INSTALLED_FROM_PLAY, str);
		ed.commit();
	}
	
	public int getMyAdCounter() {
		int ret = sp.getInt(KEY_SHOW_MYAD_COUNTER, 0);
		return ret;
	}
	
	public void setMyAdCounter(int count) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(KEY_SHOW_MYAD_COUNTER, count);
		ed.commit();
	}
	
	/**
	 * Compares by score alone, lowest first. Ties compare equal, and Collections.sort is stable,
	 * so tied entries keep their stored slot order.
	 */
	class ScoreComparator implements Comparator<ScoreInfo>
	{		
		 @Override
		 public int compare(ScoreInfo object1, ScoreInfo object2)
		 {
			  int retval = 0;

			   if(object1.score > object2.score)
			   {
			    retval = 1;
			   }
			   else if(object1.score  < object2.score)
			   {
			    retval = -1;
			   }
			   else
			   {
			    retval = 0;
			   }

			   return retval;

		 }
	}	
}
