/*
 * Each call starts its own thread and HTTP client, so calls share no state. That thread makes one
 * listener call: onRequestError if the request fails, the address if the body is not a JSON array,
 * otherwise a Vector of WordnikDefinition.
 */
package com.brivovo.lib.dictionary;

import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// fetches a word's definitions from the dictionary service
public class WordnikHelper {
	private static final String STR_URL = "http://api.wordnik.com/v4/word.json/";

	// runs the request on a worker thread and answers through listener
	public void getWordDefinitionAsync(final String word, final WordnikListener listener)
	{
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				String url = STR_URL + word + "/definitions";
				String body;
				try
				{
					HttpClient http = new DefaultHttpClient();
					HttpResponse resp = http.execute(new HttpGet(url));
					body = EntityUtils.toString(resp.getEntity());
				}
				catch (Exception e)
				{
					// The return stops a failed request from reaching the parsing below and making
					// a second callback.
					listener.onRequestError(word, e);
					return;
				}
				// Anything but a JSON array of definitions is handed back as the page's address.
				Vector<WordnikDefinition> result = new Vector<WordnikDefinition>();
				try
				{
					JSONArray arr = new JSONArray(body);
					for (int i = 0; i < arr.length(); i++)
					{
						// getJSONObject throws JSONException for an element that is not an object,
						// which drops the definitions parsed so far and reports the address
						// instead; optString gives null for a missing field.
						JSONObject obj = arr.getJSONObject(i);
						WordnikDefinition def = new WordnikDefinition();
						def.pos = obj.optString("partOfSpeech", null);
						def.text = obj.optString("text", null);
						def.attrib = obj.optString("attributionText", null);
						def.urlAttrib = obj.optString("attributionUrl", null);
						result.add(def);
					}
				}
				catch (JSONException e)
				{
					listener.onRequestCompleted(word, url);
					return;
				}
				listener.onRequestCompleted(word, result);
			}
		}).start();
	}
}
