/*
 * Process-wide singleton that records which words the player got right or wrong, plus the word
 * list of the current round. A word is counted once: whichever of addWordCorrect or
 * addWordIncorrect sees it first decides its bucket. reset clears both buckets but keeps the
 * current word list. The getters hand out the live vectors, so callers' changes show up here.
 */
package com.brivovo.app.WordScrambler;

import java.util.Vector;

public class GameStats {

	private static GameStats myself;

	public static GameStats getInstance() {
		if (myself == null)
			myself = new GameStats();
		return myself;
	}

	private Vector<String> corrects;
	private Vector<String> incorrects;
	private Vector<String> allwords;

	private GameStats() {
		corrects = new Vector<String>();
		incorrects = new Vector<String>();
		allwords = new Vector<String>();
	}

	public void reset() {
		corrects.removeAllElements();
		incorrects.removeAllElements();
	}

	public void setCurrentWords(Vector<WordContainer> currentWords) {
		allwords.clear();
		for (WordContainer wc : currentWords) {
			allwords.add(wc.word);
		}
	}

	public void addWordCorrect(String word) {
		if (!corrects.contains(word)
				&& !incorrects.contains(word))
			corrects.add(word);

	}

	public void addWordIncorrect(String word) {
		if (!corrects.contains(word)
				&& !incorrects.contains(word))
			incorrects.add(word);
	}

	/**
	 * A fraction from 0 to 1; for example, 3 correct and 1 incorrect give 0.75.
	 */
	public float getPercentCorrect() {
		float total = corrects.size() + incorrects.size();
		return (float) corrects.size() / total;
	}

	public int getTotalCount() {
		int total = corrects.size() + incorrects.size();
		return total;
	}

	public Vector<String> getCorrectWords() {
		return corrects;
	}

	public Vector<String> getIncorrectWords() {
		return incorrects;
	}

	public Vector<String> getCurrentWords() {
		return allwords;
	}
}
