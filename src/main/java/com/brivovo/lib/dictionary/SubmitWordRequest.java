package com.brivovo.lib.dictionary;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

// asks the word-submission server to add a word, as SubmitWordHelper does
public class SubmitWordRequest {
	private static final String STR_URL = "http://submit.example/?word=";
	public static final int RESULT_NOT_ALLOWED = 5556;
	public static final int RESULT_EXCEPTION = 5557;
	public static final int RESULT_REQUESTED = 5558;
	public static final int RESULT_DUPLICATE = 5559;
	public static final int RESULT_ERROR = 5560;

	public static class SubmitWordResult {
		public int result;
		public String message;
		public Exception ex;
	}

	// sends the request and waits for the answer: call it off the UI thread
	public SubmitWordResult sendWordRequest(String word)
	{
		SubmitWordResult res = new SubmitWordResult();
		// the same rule as SubmitWordHelper's entry dialog
		if (word.length() < 3 || word.length() > 7)
		{
			res.result = RESULT_NOT_ALLOWED;
			res.message = "New word submission must be between 3 and 7 letters in length.";
			return res;
		}
		word = word.toUpperCase();
		res.result = RESULT_REQUESTED;
		try
		{
			HttpClient http = new DefaultHttpClient();
			HttpResponse resp = http.execute(new HttpGet(STR_URL + URLEncoder.encode(word, "UTF-8")));
			BufferedReader in = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));
			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(in);
			// <duplicate> or the text of <error> decide the result, else it was requested
			boolean inError = false;
			for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next())
			{
				if (event == XmlPullParser.START_TAG)
				{
					if (xpp.getName().equals("duplicate"))
						res.result = RESULT_DUPLICATE;
					inError = xpp.getName().equals("error");
				}
				else if (event == XmlPullParser.END_TAG)
					inError = false;
				else if (event == XmlPullParser.TEXT && inError)
				{
					res.result = RESULT_ERROR;
					res.message = xpp.getText();
				}
			}
			in.close();
		}
		catch (Exception e)
		{
			res.result = RESULT_EXCEPTION;
			res.ex = e;
			e.printStackTrace();
		}
		return res;
	}
}
