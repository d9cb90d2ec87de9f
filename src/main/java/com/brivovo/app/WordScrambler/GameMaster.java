package com.brivovo.app.WordScrambler;

import android.os.Message;

import com.brivovo.Utils.Registry;

import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.Vector;

/**
 * State of one level: the main word's letters, the words buildable from them, score, passing score
 * and time.
 */
public class GameMaster {
	static final float MIN_LEVEL = 25.0f;	// Minimum % of score to reach next level
	static final float NEXT_LEVEL = 5.0f;	// Increase % of score to reach next level by 5
	static final float MAX_LEVEL = 90.0f;	// 90% passing score is the highest level
	int score;						// points scored by user
	int maxScore;					// points available for a level
	int passingScore;				// minimum score to pass level
	float level; 					// level % to maxScore as passing mark
	int gameLevel; 					// increments every level
	int time;						// timer 
	int suggestedTime;
	char[] letters;
	boolean bLoadNewGame; 			// flag to indicate load of a saved game
	String strMainWord;
	Vector<String> vWords;			// the dictionary list of words for this level
	static final int TWO_MINUTES = 120;
	static final int ONE_MINUTE = 60;
	static final String[][] mainWordList = { Words34.words, Words5.words, Words6.words };
	ActGame act;

	public GameMaster(ActGame act) {
		this.act = act;
		score = 0;
		maxScore = 0;
		level = MIN_LEVEL;
		gameLevel = 0;
	}

	public void resetMaxScore() {
		maxScore = 0;
	}

	public int getGameLevel() {
		return gameLevel;
	}

	public void addToMaxScore(int wordScore) {
		maxScore += wordScore;

		if( ! bLoadNewGame ) {	// only calculate new passing score if not in load game flow
			// update the cumulative and cached passing score
			passingScore = (int) (maxScore * level / 100.0f) + score;
		}
	}

	public void createNewGame() {
		createNewGame(-1);
	}

	/**
	 * A negative continueTime starts a fresh timer; otherwise the given seconds carry over. Each
	 * call raises the pass mark by 5, capped at 90, so the first game uses 30.
	 */
	public void createNewGame(int continueTime) {

		bLoadNewGame = false;

		gameLevel++;
		// increase level passing mark by 5%
		level += NEXT_LEVEL;
		if (level >= MAX_LEVEL)
			level = MAX_LEVEL;
		
		if (continueTime < 0)
		{
			time = TWO_MINUTES;
			
			// wizard mode is a 60 second sprint
			if( getGameMode() == Registry.MODE_SHARPSHOOTER ) {
				time = ONE_MINUTE;
			}
		}
		else
			time = continueTime;

		resetMaxScore();

		// now delegate to background worker
		WordsLoader wl = new WordsLoader(null, 0);
		Thread t = new Thread(wl);
		t.start();
	}

	// used for loading of saved game
	public void createNewLoadedGame(String word, int msg, int gameLevel, int time, int score, int maxScore, int passingScore )
	{
		bLoadNewGame = true;

		this.gameLevel = gameLevel;
		// Rebuilds the pass mark from the level number. For example, level 3 gives 25 + 15 = 40,
		// matching three createNewGame steps.
		level = MIN_LEVEL + (float)gameLevel * NEXT_LEVEL;
		if (level >= MAX_LEVEL)
			level = MAX_LEVEL;

		this.time = time;
		this.score = score;
		// maxScore is rebuilt from zero, but passingScore keeps the saved value because
		// addToMaxScore skips it while bLoadNewGame is set.
		this.maxScore = 0;
		this.passingScore = passingScore;

		// now delegate to background worker, we still need to parse the word
		// list and get the suggested time value
		WordsLoader wl = new WordsLoader(word, msg);
		Thread t = new Thread(wl);
		t.start();
	}

	public int getScore() {
		return score;
	}

	public int getTime() {
		return time;
	}

	// check whether the level has been passed for the current game mode
	public boolean isLevelPassed()
	{
		// Mode 0 passes on reaching the passing score and mode 3 always passes. Every other mode
		// returns false here.
		boolean retval = false;
		int gameMode = getGameMode();
		if (gameMode == Registry.MODE_TIMED) {
			if (score >= passingScore) {
				retval = true;
			}
		}
		if( gameMode == Registry.MODE_LEISURE ) {
			retval = true;
		}
		return retval;
	}

	// read the current game mode from the registry
	private int getGameMode() {
		// Falls back to mode 0 when no mode has been stored.
		Registry reg = Registry.getInstance(act);
		int mode = reg.getHandle().getInt("mode",
				Registry.MODE_TIMED);
		return mode;
	}

	// Enumerate all words and add them to the main list, but only if they can be
	// built from the letters of the main word
	private int addWordsToList(String[] mywords) {

		int retval = 0;

		if (mywords != null) {

			// Assumes the main word has exactly 6 letters.
			char[] temp = new char[6];

			for (int idx = 0; idx < mywords.length; idx++) {

				retval++;

				// re-initialize the test array
				for( int k = 0; k < 6; k++ ) {
					temp[k] = letters[k];
				}

				String word = mywords[idx];

				boolean bAdd = true;
				for (int j = 0; j < word.length(); j++) {
					char ch = word.charAt(j);

					boolean bFound = isInLetters(ch, temp);
					
					if (!bFound) {
						bAdd = false;
						break;
					}

				}

				if (bAdd) {
					vWords.add(word);
				}
			}
		}
		return retval;
	}

	/**
	 * A matched letter is zeroed so it cannot be reused. A candidate with two E's is therefore
	 * rejected when the main word has only one.
	 */
	protected boolean isInLetters(char ch, char[] temp) {
		boolean retval = false;
		for (int i = 0; i < temp.length; i++) {
			if (ch == temp[i]) {
				retval = true;
				temp[i] = 0;	// mark letter as used
				break;
			}
		}
		return retval;
	}

	private void sortCurrentWordList(Vector<String> wordlist) {

		// sort the vector of words by length, then alphabetically
		Collections.sort(wordlist, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				int ret = 0, ll = lhs.length(), rl = rhs.length();

				if (ll < rl)
					ret = -1;
				else if (ll > rl)
					ret = 1;
				else
					ret = lhs.compareTo(rhs);
				return ret;
			}
		});

	}

	private int appendAddedWordsToList(Vector<String> words) {
		int ret = 0; // # words processed
		if (words != null) {
			int count = words.size();
			if (count > 0) {
				String[] str = new String[count];

				// initialize the words array with empty strings first
				for (int idx = 0; idx < count; ++idx) {
					str[idx] = new String("");
				}

				// copy new strings over this array for processing
				words.copyInto(str);

				ret = addWordsToList(str);
			}
		}
		return ret;
	}

	// remove the words that have been ignored from the main list
	private int removeIgnoredWordsFromList(Vector<String> words) {
		int ret = 0; // # words removed
		if (words != null) {

			int count = words.size();
			if (count > 0) {
				for (String str : words) {

					// since vector is not sorted, we need to store searched
					// word's idx to facilitate removal
					int idx = getIndexOfWordFromList(str, vWords);
					if (idx >= 0) {
						vWords.remove(idx);
						ret++;
					}
				}
			}
		}
		return ret;
	}

	// linear search for the index of a word in the list, -1 if absent
	private int getIndexOfWordFromList(String str, Vector<String> list) {
		int ret = -1;
		int idx = 0;
		for (String entry : list) {
			if (str.equals(entry)) {
				ret = idx;
				break;
			}
			idx++;
		}
		return ret;
	}

	/**
	 * Runs off the UI thread. It picks the main word, builds vWords and suggestedTime, then posts
	 * to act.handler.
	 */
	class WordsLoader implements Runnable {

		String word;
		int msgCode;
		
		public WordsLoader( String word, int msgCode ) {
			this.word = word;	
			this.msgCode = msgCode;
		}

		@Override
		public void run() {

			int wordsProcessed = 0;
			
			int idx;
					
			// get a word from the 6 letter vocabulary list, and populate the letter
			// array from it
			if (word != null)
			{
				// loaded game: look up the saved main word
				int count = Words6.words.length;
				for( idx = 0; idx < count; idx++ ) {

					if( word.equalsIgnoreCase(Words6.words[idx] ) ) {
						break;
					}
				}
				// An unknown saved word falls back to the last entry of Words6.
				if( idx >= count ) {
					idx = count - 1;
					
				}
				strMainWord = Words6.words[idx];
				letters = new char[6];
			}
			else {
			
				// new game: pick a random main word
				Random r = new Random(System.currentTimeMillis());
				idx = r.nextInt(Words6.words.length);
				strMainWord = Words6.words[idx];
				letters = new char[6];
			}
			// The main word must have at least 6 characters.
			for(idx=0; idx<6; idx++)
			{
				letters[idx] = strMainWord.charAt(idx);
			}

			// now enumerate all words and add them to the main list, but only if
			// they can be built from the letters of the main word
			vWords = new Vector<String>();

			// in wizard mode only the words with the same length as the main word are added
			if( getGameMode() != Registry.MODE_SHARPSHOOTER ) {
				for (int z = 0; z < mainWordList.length; z++) {
					String[] mywords = mainWordList[z];
					wordsProcessed += addWordsToList(mywords);
				}			
			}
			else {
				String[] mywords = Words6.words;
				wordsProcessed = addWordsToList(mywords);
			}
			
			Vector<String> wordsAdded = Registry.getInstance(act).loadAddedWords();
			wordsProcessed += appendAddedWordsToList(wordsAdded);
			
			Vector<String> wordsIgnored = Registry.getInstance(act).loadIgnoredWords();
			wordsProcessed -= removeIgnoredWordsFromList(wordsIgnored);
			
			// sort AFTER list has been modified by add/remove list operations!!
			sortCurrentWordList(vWords);
			
			int numWords = vWords.size();
			// one minute per ten words
			suggestedTime = numWords / 10 * ONE_MINUTE;
			
			Message msg = Message.obtain();
			// A new game reports MSG_LOADING_DONE. A loaded game reports the caller's code with arg2 set
			// to 0.
			if( msgCode == 0 )
			{
				msg.arg1 = ActGame.MSG_LOADING_DONE;
			}
			else
			{
				msg.arg1 = msgCode;
				msg.arg2 = 0;	// no command specified by default
			}
			
			// notify user on completion
			act.handler.sendMessage(msg);
			
		}
		
	}

}
