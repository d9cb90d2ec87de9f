package com.brivovo.lib.dictionary;

// one definition of a word, as the dictionary service gives it
public class WordnikDefinition {
	public String pos;
	public String text;
	public String attrib;
	public String urlAttrib;
}
