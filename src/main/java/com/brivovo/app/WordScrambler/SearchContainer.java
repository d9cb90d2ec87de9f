package com.brivovo.app.WordScrambler;

public class SearchContainer {
	public boolean bAdded;  	// true if word is in add list
	public boolean bFound; 		// true if word is found in main dictionary list
	public boolean bIgnored;	// true if word is in ignore list
	public String word;			// store the word string
	/**
	 * All flags start false until a lookup sets them.
	 */
	public SearchContainer(String str)
	{
		word = str;
		bAdded = bFound = bIgnored = false;
	}
}
