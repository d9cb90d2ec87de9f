/*
 * Runs new-word submission as a singleton. startNewWordSubmission shows an entry dialog and, for a
 * word of 3 to 7 letters, posts MSG_SUBMIT_NEW_WORD with the text to the handler. submitNewWord
 * then shows a progress dialog and starts SubmitWorker on a thread. The worker skips words already
 * in the built-in lists and sends the rest to the server as an HTTP GET, then parses the XML
 * reply. It reports exactly one abort, error, cancelled or done message back through the handler.
 * tSubmit marks a running submission and is cleared when the worker ends.
 */
package com.brivovo.app.WordScrambler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.brivovo.Utils.Utility;
import com.brivovo.WordScrambler.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

// handles online submission of new words
public class SubmitWordHelper {

	/**
	 * Every submit message travels in msg.what, numbered consecutively from 2501 for
	 * MSG_SUBMIT_NEW_WORD to 2506 for MSG_SUBMIT_ERROR.
	 */
	private static final int MSG_BASELINE = 2500;
	public static final int MSG_SUBMIT_NEW_WORD = MSG_BASELINE + 1;
	public static final int MSG_SUBMIT_CANCEL = MSG_BASELINE + 2;
	public static final int MSG_SUBMIT_ABORT = MSG_BASELINE + 3;
	public static final int MSG_SUBMIT_CANCELLED = MSG_BASELINE + 4;
	public static final int MSG_SUBMIT_DONE = MSG_BASELINE + 5;
	public static final int MSG_SUBMIT_ERROR = MSG_BASELINE + 6;
	
	private static SubmitWordHelper myself=null;
	private Activity act=null;
	private Handler handler=null;
	private Dialog dlgNewWord=null;
	private AlertDialog dlgCancelProgress;
	private SubmitWorker submit;
	private Thread tSubmit;
	public final static String GET_URL = "\"submit.example\"";
	
	// getInstance bootstraps class
	public static SubmitWordHelper getInstance( Activity act, Handler handler )
	{
		// Later calls rebind act and handler, so dialogs and messages go to the newest caller. The
		// worker and tSubmit carry over between calls.
		if( myself == null )
			myself = new SubmitWordHelper( act, handler );
		else
		{
			myself.act = act;
			myself.handler = handler;
		}
		return myself;
	}
	
	private SubmitWordHelper( Activity act, Handler handler )
	{
		this.act = act;
		this.handler = handler;
	}
	
	// sets up new word dialog, sets onClick listeners for the onscreen buttons
	public void startNewWordSubmission()
	{
		// Any open entry dialog is closed first, so repeated calls never stack two of them.
		if( dlgNewWord != null && dlgNewWord.isShowing() )
		{
			dlgNewWord.dismiss();
		}
		
		// use the Holo dialog theme where available
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			dlgNewWord = new Dialog( act, android.R.style.Theme_Holo_Light_Dialog );
		else
			dlgNewWord = new Dialog( act );
		dlgNewWord.setTitle( "Submit Word BETA" );
		dlgNewWord.setContentView( R.layout.wordentry );
		dlgNewWord.setCancelable(true);
		// handle abnormal termination
		dlgNewWord.setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// Dropping the reference on cancel keeps submitNewWord and the cancel button from
				// acting on a dialog that is already gone.
				dlgNewWord = null;
			}
		});
		dlgNewWord.show();

		Button btn = (Button)dlgNewWord.findViewById( R.id.btnSubmitWord );
		btn.setOnClickListener( new OnClickListener() {


			@Override
			public void onClick(View v)
			{
				EditText et = (EditText)dlgNewWord.findViewById( R.id.editWord );
				
				String str = et.getText().toString();
				
				// Too short or too long input only shows a message dialog and sends nothing. For
				// example, an 8-letter word is rejected here.
				if( str.length() < 3 || str.length() > 7 )
				{
					Utility.showMessageDialog( act, "Error Message", "New word submission must be between 3 and 7 letters in length. Please try again." );
				}
				else
				{
					Message msg = Message.obtain();
					msg.what = MSG_SUBMIT_NEW_WORD;
					// The handler gets the text as typed; the worker upper-cases it later.
					msg.obj = str;
					handler.sendMessage(msg);
				}
			}
		});
		
		Button btn1 = (Button)dlgNewWord.findViewById( R.id.btnCancelWord );
		btn1.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				dlgNewWord.dismiss();
				dlgNewWord = null;
			}
			
		});
		
	}
	
	// shows a dialog to inform user that word is being submitted, and sets up a
	// worker thread to do the work in background
	public AlertDialog submitNewWord( String str )
	{
		AlertDialog dlg=null;
		// While a submission runs, or when str is null, this returns null and changes nothing.
		if( tSubmit == null )
		{
			if( str != null )
			{
				// One worker is reused for every submission, and setWordToSubmit clears its exit
				// flag before the new thread starts.
				if( submit == null )
					submit = new SubmitWorker();
				submit.setWordToSubmit( str );
				if( dlgNewWord != null )
				{
					dlgNewWord.dismiss();
					dlgNewWord = null;
				}
				// The progress dialog is given the handler and MSG_SUBMIT_CANCEL. The returned
				// dialog is what cancelWordSubmit later dismisses.
				dlg = Utility.showProgressDialog(act, "Submit New Word", "Submitting new word. Please wait.", handler, MSG_SUBMIT_CANCEL );
				tSubmit = new Thread( submit );
				tSubmit.start();
			}
		}
		return dlg;
	}
	
	/**
	 * This only sets the worker's flag. The worker checks it before the HTTP request and again
	 * when choosing its final message, so a request already under way still completes.
	 */
	public void cancelWordSubmit( AlertDialog dlg )
	{
		// now dismiss the cancel dialog if we have it
		if( dlg != null )
		{
			dlg.dismiss();
		}
		if( submit != null )
			submit.cancel();
	}
	
	public void finalizeCancelWordSubmit()
	{
		if( dlgCancelProgress != null ) {
			dlgCancelProgress.dismiss();
			dlgCancelProgress = null;
		}
	}
	
	class SubmitWorker implements Runnable
	{
		private String str;
		private boolean inRequested, inError;
		/**
		 * exit is volatile because cancel runs on the calling thread while run reads it on the
		 * worker thread.
		 */
		private volatile boolean exit;
		
		public SubmitWorker()
		{
			str = "";
		}
		
		public void setWordToSubmit( String str )
		{
			this.str = str;
			// Cleared for each new word, before its thread starts, so a cancel from an earlier
			// run does not carry over and an early cancel is not lost.
			exit = false;
		}
		
		public void cancel()
		{
			exit = true;
		}

		@Override
		/*
		 * First check the word against the existing dictionary, if not there,
		 * make the HTTP request and parse the XML result, which holds the
		 * requested word in a <requested> tag, or a <duplicate> or <error> tag.
		 */
		public void run()
		{
			String strError = null;
			boolean error = false;

			// With an empty word, only the abort message is sent and the method returns at once.
			if( str == null || str.length() <= 0 )
			{
				sendAbortMessage();
				return;
			}
			
			// The do-while(false) block makes a single pass.
			do {
				Vector<String> words = new Vector<String>();
				
				// The list is chosen by length: 3 or 4 letters use Words34, 5 use Words5 and 6 use
				// Words6. A 7-letter word leaves the list empty, so it always goes to the server.
				if( str.length() == 3 || str.length() == 4 )
				{
					ArrayList<String> al = new ArrayList<String>(Arrays.asList( Words34.words ) );
					words.addAll(al);
				}
				else if( str.length() == 5 )
				{
					ArrayList<String> al = new ArrayList<String>(Arrays.asList( Words5.words ) );
					words.addAll(al);
				}
				else if( str.length() == 6 )
				{
					ArrayList<String> al = new ArrayList<String>(Arrays.asList( Words6.words ) );
					words.addAll(al);
				}
				
				boolean found = false;
				
				// The upper-case form is what gets compared, sent and returned in the done
				// message.
				str = str.toUpperCase();
				for( String word : words )
				{
					if( word.equalsIgnoreCase( str )) {
						found = true; 
						break;
					}
				}
				
				final String STR_URL = "http://submit.example/?word=";
				// If the user cancelled before this point and the word is not in the list, neither
				// branch runs. error stays false, so the cancelled message is sent.
				if( !found && exit==false )
				{
					HttpClient http = new DefaultHttpClient();
					HttpGet req = new HttpGet();
					BufferedReader in = null;
					try
					{
						// URL-encoding the word in UTF-8 keeps any character typed into the dialog
						// valid in the query string.
						URI url = new URI(STR_URL + URLEncoder.encode( str, "UTF-8" ) );
						req.setURI(url);
						HttpResponse resp = http.execute(req);
						HttpEntity entity = resp.getEntity();
						in = new BufferedReader( new InputStreamReader( entity.getContent()));	
						XmlPullParserFactory fac = XmlPullParserFactory.newInstance();
						fac.setNamespaceAware(true);
						XmlPullParser xpp = fac.newPullParser();
						xpp.setInput(in);
						int event = xpp.getEventType();
						// A duplicate tag marks an error with its own text, and the text of an
						// error tag becomes the message. Text inside requested that matches the
						// word clears error again, while any earlier strError is kept.
						while( event != XmlPullParser.END_DOCUMENT )
						{
							switch( event )
							{
								case XmlPullParser.START_TAG:
									String tag = xpp.getName();
									if( tag.equals("duplicate"))
									{
										strError = "Duplicate word " + str + " requested. This will be ignored.";
										error = true;
									}
									else if( tag.equals("requested"))
										inRequested = true;
									else if( tag.equals( "error"))
										inError = true;
									break;
								case XmlPullParser.END_TAG:
									tag = xpp.getName();
									if( tag.equals("duplicate"))
									{
										// special cased, does nothing
									}
									else if( tag.equals("requested") )
										inRequested = false;
									else if( tag.equals( "error") )
										inError = false;
									break;
								case XmlPullParser.TEXT:
									String text = xpp.getText();
									if( inRequested )
									{
										if( str.equalsIgnoreCase(text))
											error = false;
									}
									else if( inError )
									{
										error = true;
										strError = text;
									}
									break;
									
							}
							event = xpp.next();
						}
					}
					catch( Exception e )
					{
						// Failures from the URI, the network or the XML parser all end as an error
						// message holding the exception text.
						strError = e.getMessage();
						error = true;
						e.printStackTrace();
					}
					
					if( in != null )
					{
						try
						{
							in.close();
						}
						catch( IOException ex )
						{
							strError = ex.getMessage();
							error = true;
							ex.printStackTrace();
						}
					}
				}
				else if( found== true )
				{
					// A word that is already known is reported through MSG_SUBMIT_ERROR with an
					// explanation, not as done.
					strError = str + ": Word is already in the dictionary. Submission not required.";
					error = true;
				}
			} while(false);
			
			// Error takes priority over cancelled, and cancelled over done. For example, a cancel
			// during a request that the server accepts yields MSG_SUBMIT_CANCELLED.
			if( error )
				sendErrorMessage(strError);
			else if( exit )
				sendCancelledMessage();
			else
				sendCompletedMessage( str );
			// Clearing tSubmit from the worker thread lets the next submitNewWord start a new
			// thread.
			tSubmit = null;
		}
	};
	
	private void sendAbortMessage()
	{
		// The abort and cancelled messages carry no obj, while done carries the word and error
		// carries the error text.
		Message msg = Message.obtain();
		msg.what = MSG_SUBMIT_ABORT;
		handler.sendMessage(msg);
	}
	
	private void sendCancelledMessage()
	{
		Message msg = Message.obtain();
		msg.what = MSG_SUBMIT_CANCELLED;
		handler.sendMessage(msg);
	}
	
	private void sendCompletedMessage( String str )
	{
		Message msg = Message.obtain();
		msg.what = MSG_SUBMIT_DONE;
		msg.obj = str;
		handler.sendMessage( msg );
	}
	
	private void sendErrorMessage( String str )
	{
		Message msg = Message.obtain();
		msg.what = MSG_SUBMIT_ERROR;
		msg.obj = str;
		handler.sendMessage(msg);
	}
}
