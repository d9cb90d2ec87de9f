package com.brivovo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

// Stands in for the word-submission server (http://submit.example/?word=W) that SubmitWordHelper
// and SubmitWordRequest call. Answers <requested>W</requested> the first time, <duplicate/> for a
// word already requested while it runs, <error>...</error> when W is not 3 to 7 letters.
public class SubmitWordServer implements HttpHandler {
	private final Set<String> requested = new HashSet<String>();

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		String query = ex.getRequestURI().getQuery();
		String word = query == null ? "" : query.replaceFirst("^word=", "");
		String xml;
		if (!word.matches("[A-Za-z]{3,7}"))
			xml = "<error>A new word must be 3 to 7 letters.</error>";
		else if (!requested.add(word.toUpperCase()))
			xml = "<duplicate/>";
		else
			xml = "<requested>" + word + "</requested>";
		Servers.reply(ex, "text/xml; charset=utf-8", xml);
	}
}
