package com.brivovo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

// Stands in for the dictionary service that WordnikHelper calls
// (http://api.wordnik.com/v4/word.json/W/definitions). Answers a JSON array of W's definitions
// from Debian's WordNet data (package wordnet-base), [] for an unknown word.
public class DictionaryServer implements HttpHandler {
	private static final String DIR = "/usr/share/wordnet/";
	private static final String[] FILES = { "noun", "verb", "adj", "adv" };
	private static final String[] POS = { "noun", "verb", "adjective", "adverb" };

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		// path: /v4/word.json/W/definitions
		String word = ex.getRequestURI().getPath().split("/")[3].toLowerCase();
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < FILES.length; i++)
		{
			for (String gloss : glosses(word, FILES[i]))
			{
				if (json.length() > 1)
					json.append(",");
				json.append("{\"partOfSpeech\":\"").append(POS[i])
					.append("\",\"text\":\"").append(gloss.replace("\\", "\\\\").replace("\"", "\\\""))
					.append("\",\"attributionText\":\"from WordNet 3.0\",\"attributionUrl\":\"https://wordnet.princeton.edu/\"}");
			}
		}
		Servers.reply(ex, "application/json; charset=utf-8", json.append("]").toString());
	}

	// index.<pos> line: lemma pos synset_cnt ... then synset_cnt offsets into data.<pos>,
	// whose line at that offset holds the gloss after " | "
	private static String[] glosses(String word, String pos) throws IOException
	{
		BufferedReader in = new BufferedReader(new FileReader(DIR + "index." + pos));
		String line;
		while ((line = in.readLine()) != null && !line.startsWith(word + " "))
			;
		in.close();
		if (line == null)
			return new String[0];
		String[] f = line.split(" ");
		String[] res = new String[Integer.parseInt(f[2])];
		RandomAccessFile data = new RandomAccessFile(DIR + "data." + pos, "r");
		for (int i = 0; i < res.length; i++)
		{
			data.seek(Long.parseLong(f[f.length - res.length + i]));
			String d = data.readLine();
			res[i] = d.substring(d.indexOf(" | ") + 3).trim();
		}
		data.close();
		return res;
	}
}
