package com.brivovo.lib.dictionary;

import java.util.Vector;

// answers of WordnikHelper.getWordDefinitionAsync, called on its worker thread
public interface WordnikListener {
	// the definitions the dictionary service returned for word (empty when it has none)
	public void onRequestCompleted(String word, Vector<WordnikDefinition> result);
	// the request failed
	public void onRequestError(String word, Exception ex);
	// the service answered something else than definitions: webpage is the address asked
	public void onRequestCompleted(String word, String webpage);
}
