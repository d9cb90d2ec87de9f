/*
 * Shows the player's game statistics: counts and percentages of correct and incorrect words, then
 * two tappable word lists, the correct words and the missed ones (current words not answered
 * correctly, followed by the incorrect guesses). Tapping a correct or current word looks up its
 * definitions through WordnikHelper, while tapping any other listed text offers to submit it as a
 * new dictionary word on a background thread. Both kinds of background work report back only by
 * posting messages to MessageHandler, which is created in onCreate on the main thread and owns
 * every dialog change. The destroy flag and SubmitWordWorker.stop() keep late results from being
 * posted once the activity is being destroyed. Without premium, the stats are shown with a preview
 * notice while a counter is at most 10; otherwise the activity finishes.
 */
package com.brivovo.app.WordScrambler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.brivovo.Utils.Constants;
import com.brivovo.Utils.Registry;
import com.brivovo.Utils.Toaster;
import com.brivovo.Utils.Utility;
import com.brivovo.WordScrambler.R;
import com.brivovo.lib.AdMobHelper;
import com.brivovo.lib.EncryptedRegistry;
import com.brivovo.lib.dictionary.SubmitWordRequest;
import com.brivovo.lib.dictionary.WordnikDefinition;
import com.brivovo.lib.dictionary.WordnikHelper;
import com.brivovo.lib.dictionary.WordnikListener;

import java.util.Vector;

public class ActStat extends Activity
{
	/**
	 * Preview notice shown by checkPremiumEnabled when premium is off but the preview counter
	 * still allows the screen.
	 */
	private static final String STR_PREVIEW = "Game stats is available in the Premium Edition upgrade and is provided here temporarily to preview this feature. Upgrade is available in the Settings menu.";
	/**
	 * Base of the attribution page link; ClickWordnik appends the word and lowercases the whole
	 * string.
	 */
	private static final String STR_WORDNIK_URL_ATTRIB = "http://www.wordnik.com/words/";
	
	/**
	 * Message codes are all distinct offsets from 5000; MSG_REQUEST_WORD and
	 * MSG_CHOICE_SHOW_WORDNIK_ERROR are handed to Utility choice dialogs, whose replies come back
	 * with arg1 compared against Utility.CHOICE_POSITIVE.
	 */
	private static final int MSG_BASELINE = 5000;
	private static final int MSG_SHOW_DEFINITION = MSG_BASELINE + 1;
	private static final int MSG_REQUEST_WORD = MSG_BASELINE + 2;
	private static final int MSG_CANCEL_REQUEST = MSG_BASELINE + 3;
	private static final int MSG_REQUEST_COMPLETE = MSG_BASELINE + 4;
	private static final int MSG_SHOW_DEFINITION_ERROR = MSG_BASELINE + 5;
	private static final int MSG_SHOW_PROGRESS = MSG_BASELINE + 6;
	private static final int MSG_CHOICE_SHOW_WORDNIK_ERROR = MSG_BASELINE + 7;
	private static final int MSG_NO_NETWORK = MSG_BASELINE + 8;
	private static final int MSG_EXIT_STATS = MSG_BASELINE + 9;
	
	
	/**
	 * Row backgrounds alternate through this array by index modulo its length, so rows go colour
	 * 0, 1, 0, 1 and so on.
	 */
	private static final int BG_COLOR[] =
		{	0xFFDEDEFF,
			0xFFFEFEFE
		};
	
	private Registry reg;
	private MessageHandler handler;
	private Bitmap bmpTitle, bmpBackground, bmpStripes;
	/**
	 * Starts at 0, so the first updateBackgroundFromRegistry call draws unless the registry colour
	 * is itself 0.
	 */
	private int bgcolor;
	private Point screen;
	private Vector<String> corrects, wrongs, allwords;
	private GameStats stats;
	private AlertDialog dlgDefinition;
	private AlertDialog dlgSubmitProgress;
	private Thread tRequest;
	private View vDefinition;
	private ClickWordnik clickWordnik;
	/**
	 * Word awaiting confirmation or being submitted; while non-null, tapping an unknown word does
	 * not open another request prompt.
	 */
	private String strRequest;
	/**
	 * Tapped text, shown as the heading of the definition dialog.
	 */
	private String strDefinitionRequest;
	/**
	 * Raw page from an unexpected lookup response, opened if the user picks Show.
	 */
	private String lastWebpage;
	/**
	 * Non-null while a definition lookup is pending, which makes the word-tap listener ignore
	 * taps.
	 */
	private WordnikHelper worker;
	private SubmitWordWorker workerRequest;
	private AdView ad;
	/**
	 * Set in onDestroy; the lookup callbacks and the tap listener check it so nothing new is
	 * started or posted afterwards.
	 */
	private boolean destroy;


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setFullscreenMode(this);
        setContentView(R.layout.stats);
        // The handler must exist before setupui, which may post MSG_EXIT_STATS, and setupui
        // assigns reg, which hideAdsIfPremiumEnabled reads, so this order is required.
        if (clickWordnik == null) {
        	clickWordnik = new ClickWordnik();
        }
        handler = new MessageHandler();
        setupui();
        hideAdsIfPremiumEnabled();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        // Premium state is read again on each resume, so the ad view follows the current state and
        // ad is replaced by whatever AdMobHelper returns.
        hideAdsIfPremiumEnabled();
        if (ad != null) {
        	ad.resume();
        }
    }
    
    @Override
    public void onPause() {
        if (ad != null) {
        	ad.pause();
        }
    	super.onPause();
    }
    
    @Override
    public void onDestroy() {
        if (ad != null) {
        	ad.destroy();
        }
		// Set before stopping the request so lookup callbacks that arrive from now on post
		// nothing.
		destroy = true;
		stopAddWordRequest();
    	super.onDestroy();
    }
	private void hideAdsIfPremiumEnabled() 
	{
		// With premium, the ad view is hidden and ad set to null so the lifecycle methods skip it.
		View v = findViewById(R.id.adView);
		SharedPreferences sp = reg.getHandle();
		if (EncryptedRegistry.isPremiumEnabled(sp)) {
			v.setVisibility(View.GONE);
			ad = null;
		}
		else {
			v.setVisibility(View.VISIBLE);
			ad = AdMobHelper.requestAdForLayout(this, R.id.adView);
		}
		v.invalidate();
	}

    
    
    
	private void setupui()
	{
		this.screen = Utility.getScreenDimension(this); 
        // reg is first assigned here, which is why onCreate runs setupui before the ad check.
        reg = Registry.getInstance(this);
        if (!checkPremiumEnabled()) {
        	// Finishing is posted rather than called directly, and none of the stats views are
        	// filled in this case.
        	handler.sendEmptyMessage(MSG_EXIT_STATS);
        }
        else {
	        initTitle();
	        setupStatsText();
	        showWordsList();
	        updateBackgroundFromRegistry();
        }
	}
	private boolean checkPremiumEnabled() 
	{
		SharedPreferences sp = reg.getHandle();
		boolean premium = EncryptedRegistry.isPremiumEnabled(sp);
		TextView tv = (TextView)findViewById(R.id.txtPreviewMessage);
		boolean ret;
		if (premium) {
			tv.setText("");
			tv.setVisibility(View.GONE);
			ret = true;
		}
		else {
			// A counter of 10 still gives the preview, 11 returns false; the notice stays visible
			// in both cases.
			if (EncryptedRegistry.getShowStatCounter(sp) <= 10) {
				tv.setText(STR_PREVIEW);
				ret = true;
			}
			else {
				ret = false;
			}
			tv.setVisibility(View.VISIBLE);
		}
		return ret;
	}
	private void sendShowProgress(boolean show) {
		Message msg = Message.obtain();
		msg.what = MSG_SHOW_PROGRESS;
		// The handler turns this into showDefinitionDialog(null, arg1 != 0).
		msg.arg1 = show ? 1 : 0;
		handler.sendMessage(msg);
	}
	private void initTitle() 
	{
		loadTitleImage();
		ImageView iv = (ImageView)findViewById(R.id.imgStatTitle);
		iv.setImageBitmap(bmpTitle);
	}
	private void loadTitleImage()
	{
		// Loaded once per activity instance and also stored in Constants.bmpTitle.
		if (bmpTitle == null) {
			// Scales the splash to 90% of the screen width keeping its aspect ratio: a 1080 px
			// screen and an 800x400 splash give width 972, factor 1.215 and height 486.
			float targetWidth = screen.x * 0.9f;
			android.content.res.Resources res = getResources();
			BitmapFactory.Options info = Utility.loadBitmapInfo(res, R.drawable.splash);
			float pct = targetWidth / (float)(info.outWidth);
			int w = (int) targetWidth;
			int h = (int)(info.outHeight * pct);
			Bitmap tmp = Utility.loadScaledBitmap(res, R.drawable.splash, w, h);
			bmpTitle = Utility.getResizedBitmap(tmp, w, h);
			Constants.bmpTitle = bmpTitle;
		}
	}
	
	/**
	 * Common look for word rows; missed-word rows then override the text size to 28.
	 */
	private void setItemLayout(TextView tv)
	{
		if (tv != null)
		{
			tv.setPadding(5, 8, 8, 5);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setTextSize(24.0f);
		}
	}
	/**
	 * The lists are rebuilt from GameStats on each call; an empty list hides itself and its label.
	 * Example: current words cat, dog, owl, corrects dog and wrongs dgo give a first list of dog
	 * and a second list of cat, owl, dgo.
	 */
	private void showWordsList() {
		int idx = 0;
		LinearLayout ll = (LinearLayout)findViewById(R.id.llCorrectsList);
		ll.removeAllViews();
		stats = GameStats.getInstance();
		corrects = stats.getCorrectWords();
		wrongs = stats.getIncorrectWords();
		allwords = stats.getCurrentWords();
		if (corrects.size() > 0)
		{
			for (final String s : corrects)
			{
				TextView tv = new TextView(this);
				setItemLayout(tv);
				tv.setText(s);
				tv.setBackgroundColor(BG_COLOR[idx]);
				idx = (idx + 1) % BG_COLOR.length;
				// Every row shares the same listener, which decides from the row text whether to
				// look it up or offer a submission.
				tv.setOnClickListener(listener);
				ll.addView(tv);
				// Correct words are taken out of allwords, so the second list shows the current
				// words not answered correctly, then the incorrect guesses.
				if (allwords.contains(s)) {
					allwords.remove(s);
				}
			}
		}
		else
		{
			ll.setVisibility(View.GONE);
			TextView tv = (TextView)findViewById(R.id.txtCorrectsLabel);
			tv.setVisibility(View.GONE);
		}
		ll = (LinearLayout)findViewById(R.id.llWrongsList);
		ll.removeAllViews();
		idx = 0;
		// Copied so the wrong guesses are appended without entering allwords, which the tap
		// listener uses to decide that a word is a known one to look up.
		Vector<String> missed = new Vector<String>(allwords);
		missed.addAll(wrongs);
		if (missed.size() > 0)
		{
			for (final String s : missed)
			{
				TextView tv = new TextView(this);
				setItemLayout(tv);
				tv.setText(s);
				tv.setTextSize(28.0f);
				tv.setBackgroundColor(BG_COLOR[idx]);
				idx = (idx + 1) % BG_COLOR.length;
				tv.setOnClickListener(listener);
				ll.addView(tv);
			}
		}
		else
		{
			ll.setVisibility(View.GONE);
			TextView tv = (TextView)findViewById(R.id.txtWrongsLabel);
			tv.setVisibility(View.GONE);
		}
		
	}
	private void setupStatsText() 
	{
		// Each of the four count and percentage fields gets half the screen width.
		int w = screen.x / 2;
		GameStats stats = GameStats.getInstance();
		corrects = stats.getCorrectWords();
		wrongs = stats.getIncorrectWords();
		// set corrects info.
		TextView tv = (TextView)findViewById(R.id.txtCorrects);
		tv.setWidth(w);
		tv.setText("Corrects Words: " + corrects.size());
		
		TextView tvCorrectPct = (TextView)findViewById(R.id.txtCorrectPct);
		tvCorrectPct.setWidth(w);
		// getPercentCorrect is treated as a fraction from 0 to 1, and the incorrect figure is its
		// complement: 0.75 prints 75.00 and 25.00. String.format uses the default locale, so the
		// decimal separator can differ.
		float pct = stats.getPercentCorrect() * 100.0f;
		String str = String.format("Percentage: %.2f", pct);
		tvCorrectPct.setText(str);
		
		// set wrongs info.
		TextView tv2 = (TextView)findViewById(R.id.txtWrongs);
		tv2.setWidth(w);
		tv2.setText("Incorrects: " + wrongs.size());
		
		TextView tvWrongPct = (TextView)findViewById(R.id.txtWrongPct);
		tvWrongPct.setWidth(w);
		pct = (1.0f - stats.getPercentCorrect()) * 100.0f;
		str = String.format("Percentage: %.2f", pct);
		tvWrongPct.setText(str);
		
		// set total info.
		TextView tvTotal = (TextView)findViewById(R.id.txtTotalWords);
		tvTotal.setText("Words Submitted: " + stats.getTotalCount());
	}
	
	private void updateBackgroundFromRegistry() {
		// Redraws only when the registry colour differs from the last one drawn, reusing the
		// cached stripes and the screen-sized ARGB bitmap.
		if (bgcolor != reg.getBackgroundColor()) {
			if (bmpStripes == null) {
				bmpStripes = BitmapFactory.decodeResource(getResources(),  R.drawable.stripes);
				bmpStripes = Utility.getResizedBitmap(bmpStripes, screen.x, screen.y);
			}
			if (bmpBackground == null) {
				bmpBackground = Bitmap.createBitmap(screen.x, screen.y, Bitmap.Config.ARGB_8888);
			}
			bgcolor = Registry.getInstance(this).getBackgroundColor();
			Canvas c = new Canvas(bmpBackground);
			// Fills the solid colour first and draws the stripes over it, so the colour shows
			// wherever the stripes are transparent.
			c.drawColor(bgcolor);
			c.drawBitmap(bmpStripes, 0, 0, null);
			RelativeLayout rl = (RelativeLayout)findViewById(R.id.rlStatMain);
			if (rl != null) {
				Drawable d = new BitmapDrawable(getResources(), bmpBackground);
				// setBackground exists from API 16; older devices use setBackgroundDrawable.
				if (android.os.Build.VERSION.SDK_INT >= 16) {
					rl.setBackground(d);
				}
				else {
					rl.setBackgroundDrawable(d);
				}
				rl.invalidate();
			}
		}
	}
	/**
	 * Created lazily in showDefinitionDialog; clearing dlgDefinition on cancel makes the next
	 * lookup inflate and show a new dialog.
	 */
	private DialogInterface.OnCancelListener onCancel;
	/**
	 * One shared instance opens the attribution page for the last word set by
	 * showDefinitionDialog; the page is only started if some app can handle the intent.
	 */
	class ClickWordnik implements View.OnClickListener {
		private String word;

		public ClickWordnik() {
		}
		public void setWord(String word) {
			this.word = word;
		}
		@Override
		public void onClick(View v) {
			String str = STR_WORDNIK_URL_ATTRIB + word;
			Intent i = new Intent(android.content.Intent.ACTION_VIEW);
			i.setData(Uri.parse(str.toLowerCase()));
			if (Utility.canHandleIntent(ActStat.this, i)) {
				startActivity(i);
			}
		}
	}
	private void showDefinitionDialog(final WordnikResult result) {
		showDefinitionDialog(result, false);
	}
	/**
	 * Serves both the spinner and the result. A tap first calls it with no result and showProgress
	 * true, which inflates the view and shows the dialog; the later result call finds
	 * dlgDefinition set, reuses vDefinition, hides the spinner and appends definition rows.
	 */
	private void showDefinitionDialog(final WordnikResult result, boolean showProgress) {
		if (onCancel == null) {
			onCancel = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dlgDefinition = null;
				}
			};
		}
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (dlgDefinition == null) {
			vDefinition = inflater.inflate(R.layout.dlg_definitions, null);
		}
		TextView tv = (TextView) vDefinition.findViewById(R.id.txtWordDefinition);
		tv.setText(strDefinitionRequest);
		ProgressBar pb = (ProgressBar)vDefinition.findViewById(R.id.progDefinition);
		ImageView iv = (ImageView)vDefinition.findViewById(R.id.imgWordnikAttribution);
		if (!showProgress) {
			// The attribution image is 5% of the screen height, e.g. 96 px on a 1920 px screen; it
			// is pulled up by that much with a negative top margin and the scroller gets the same
			// bottom margin to leave room for it.
			int height = (int)(screen.y * 0.05f);
			pb.setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
			if (result != null) {
				clickWordnik.setWord(result.word);
			}
			iv.setOnClickListener(clickWordnik);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
			rlp.topMargin = -height;
			iv.setLayoutParams(rlp);
			LinearLayout ll = (LinearLayout)vDefinition.findViewById(R.id.llDefinitionScroller);
			RelativeLayout.LayoutParams rlpScroller = (RelativeLayout.LayoutParams) ll.getLayoutParams();
			rlpScroller.bottomMargin = height;
			ll.setLayoutParams(rlpScroller);
		}
		else {
			pb.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
		}
		// Progress-only calls pass no result, so no rows are added.
		if (result != null) {
			LinearLayout ll = (LinearLayout)vDefinition.findViewById(R.id.llDefinitions);
			if ((result.result != null) && (result.result.size() > 0)) {
				for (WordnikDefinition def : result.result) {
					View vdef = inflater.inflate(R.layout.definition, null);
					TextView tvPos = (TextView)vdef.findViewById(R.id.txtPos);
					tvPos.setText(def.pos + ".");
					TextView tvDefinitionMessage = (TextView)vdef.findViewById(R.id.txtDefinitionMessage);
					tvDefinitionMessage.setText(def.text);
					TextView tvAttrib = (TextView)vdef.findViewById(R.id.txtAttrib);
					tvAttrib.setText("[" + def.attrib + "]");
					// A null attribution still sets the text to "[null]" but the view is hidden.
					tvAttrib.setVisibility(def.attrib == null ? View.GONE : View.VISIBLE);
					if (def.urlAttrib != null) {
						tvAttrib.setOnClickListener(new TextLinker(def.urlAttrib));
					}
					ll.addView(vdef);
				}
			}
			else {
				View vdef = inflater.inflate(R.layout.definition, null);
				((TextView)vdef.findViewById(R.id.txtPos)).setText("");
				((TextView)vdef.findViewById(R.id.txtDefinitionMessage)).setText("No definition found.");
				((TextView)vdef.findViewById(R.id.txtAttrib)).setVisibility(View.GONE);
				ll.addView(vdef);
			}
		}
		// The dialog is built and shown only while none is open; later calls only update its view.
		if (dlgDefinition == null) {
			AlertDialog.Builder bld;
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				// Holo light dialog theme from API 11; older versions use the default.
				bld = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			}
			else {
				bld = new AlertDialog.Builder(this);
			}
			bld.setCancelable(true);
			bld.setOnCancelListener(onCancel);
			bld.setView(vDefinition);
			dlgDefinition = bld.create();
			dlgDefinition.show();
		}
	}
	/**
	 * Each outcome is posted to the handler and clears worker, which lets taps start a new lookup;
	 * after destroy nothing is posted and worker is left set.
	 */
	private WordnikListener listenerWordnik = new WordnikListener() {

		@Override
		public void onRequestCompleted(String word, Vector<WordnikDefinition> result) {
			if (!destroy) {
				WordnikResult obj = new WordnikResult();
				obj.word = word;
				obj.result = result;
				Message msg = Message.obtain();
				msg.what = MSG_SHOW_DEFINITION;
				msg.obj = obj;
				handler.sendMessage(msg);
				worker = null;
			}
		}

		@Override
		public void onRequestError(String word, Exception ex) {
			ex.printStackTrace();
			if (!destroy) {
				WordnikResult obj = new WordnikResult();
				obj.word = word;
				obj.ex = ex;
				Message msg = Message.obtain();
				msg.what = MSG_SHOW_DEFINITION_ERROR;
				msg.obj = obj;
				handler.sendMessage(msg);
				worker = null;
			}
		}

		@Override
		public void onRequestCompleted(String word, String webpage) {
			if (!destroy) {
				Message msg = Message.obtain();
				msg.what = MSG_SHOW_DEFINITION;
				msg.obj = webpage;
				handler.sendMessage(msg);
				worker = null;
			}
		}
	};
	/**
	 * Carries a lookup outcome to the handler: result on success, ex on error, and the word in
	 * both.
	 */
	class WordnikResult {
		Vector<WordnikDefinition> result;
		Exception ex;
		String word;
	}
	/**
	 * Opens an attribution link from a definition row in a viewer app.
	 */
	class TextLinker implements View.OnClickListener
	{
		private String url;
		public TextLinker(final String url)
		{
			this.url = url;
		}
		@Override
		public void onClick(View v)
		{
			Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			startActivity(browserIntent);
		}
	}
	/**
	 * Runs on the main thread, so all dialog and view changes from background work are made here.
	 */
	class MessageHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg != null)
			{
				switch (msg.what)
				{
					// Stops the submit worker, closes its progress dialog and clears strRequest so
					// another submission can be offered.
					case MSG_CANCEL_REQUEST:
						stopAddWordRequest();
						dlgSubmitProgress.dismiss();
						dlgSubmitProgress = null;
						strRequest = null;
						Toaster.showToast(ActStat.this, "Request cancelled.", Toast.LENGTH_SHORT);
						break;
					// Arrives 1000 ms after the submit returns; the progress dialog is closed if
					// it is still open.
					case MSG_REQUEST_COMPLETE:
						if (dlgSubmitProgress != null)
						{
							dlgSubmitProgress.dismiss();
							dlgSubmitProgress = null;
						}
						SubmitWordRequest.SubmitWordResult result = (SubmitWordRequest.SubmitWordResult)msg.obj;
						if (result != null)
						{
							switch(result.result)
							{
							case SubmitWordRequest.RESULT_NOT_ALLOWED:
								Utility.showMessageDialog(ActStat.this, "Error Message", result.message);
								break;
							case SubmitWordRequest.RESULT_EXCEPTION:
								String str;
								// Text falls back from the result message to the exception's
								// message, then to a generic message.
								if (result.message == null){
									if (result.ex == null) {
										str = "An exception in the request has occured.";
									}
									else {
										str = result.ex.getMessage();
									}
								}
								else {
									str = result.message;
								}
								Utility.showMessageDialog(ActStat.this, "Error Message", str);
								break;
							case SubmitWordRequest.RESULT_REQUESTED:
								Utility.showMessageDialog(ActStat.this, "Request Complete", "The request has has been successfully submitted online.");
								break;
							case SubmitWordRequest.RESULT_DUPLICATE:
								Utility.showMessageDialog(ActStat.this, "Error Message", "The word has already been requested.");
								break;
							case SubmitWordRequest.RESULT_ERROR:
								str = result.message == null ? "There was an error in the request." : result.message;
								Utility.showMessageDialog(ActStat.this, "Error Message", str);
								break;
							}
						}
						// Clearing strRequest lets the next unknown-word tap prompt again.
						tRequest = null;
						strRequest = null;
						break;
					case MSG_SHOW_DEFINITION_ERROR:
					{
						// An error closes the pending spinner dialog so the next lookup builds a
						// fresh one.
						if (dlgDefinition != null) {
							dlgDefinition.dismiss();
						}
						dlgDefinition = null;
						WordnikResult wordnikResult = (WordnikResult)msg.obj;
						String errorText = "There was an error returned from the word definition request. Try again later.";
						if (wordnikResult != null) {
							Exception ex = wordnikResult.ex;
							if (ex != null) {
								errorText += "\n\n" + ex.getMessage();
							}
						}
						Utility.showMessageDialog(ActStat.this, "Request Error", errorText);
						break;
					}
					case MSG_SHOW_PROGRESS:
					{
						showDefinitionDialog(null, msg.arg1 != 0);
						break;
					}
					case MSG_SHOW_DEFINITION:
						if (msg.obj != null) {
							// A String means the server sent a page instead of definitions; the
							// user may open it via MSG_CHOICE_SHOW_WORDNIK_ERROR.
							if (msg.obj instanceof String) {
								if (dlgDefinition != null) {
									dlgDefinition.dismiss();
								}
								dlgDefinition = null;
								lastWebpage = (String)msg.obj;
								Utility.showChoiceMessageDialog(ActStat.this, "Error Message", 
										"Unexpected response received. Server might not be available. Show webpage?", "Show", "Close", 
										handler, MSG_CHOICE_SHOW_WORDNIK_ERROR, R.drawable.icon);
							}
							else {
								WordnikResult wordnikResult = (WordnikResult)msg.obj;
								if (wordnikResult.result == null) {
									if (dlgDefinition != null) {
										dlgDefinition.dismiss();
									}
									dlgDefinition = null;
									Utility.showMessageDialog(ActStat.this, "Error Message", "No response received. Please try again later.");
								}
								else {
									// The progress-off message is handled after the next call and
									// only reapplies the no-spinner layout, since it carries no
									// result.
									sendShowProgress(false);
									showDefinitionDialog(wordnikResult);
								}
							}
						}
						break;
					case MSG_CHOICE_SHOW_WORDNIK_ERROR:
						if (msg.arg1 == Utility.CHOICE_POSITIVE) {
							Intent i = new Intent(android.content.Intent.ACTION_VIEW);
							// Opens the page text kept from the unexpected response as a URI.
							i.setData(Uri.parse(lastWebpage));
							startActivity(i);
						}
						break;
					case MSG_REQUEST_WORD:
						// On confirmation the thread starts first and then the progress dialog
						// opens, whose cancel posts MSG_CANCEL_REQUEST; declining clears
						// strRequest.
						if (msg.arg1 == Utility.CHOICE_POSITIVE)
						{
							String progressText = "Submitting online request to add " + strRequest + " to the dictionary.\n\n";
							progressText += "Please wait.";
							startAddWordRequest(strRequest);
							dlgSubmitProgress = Utility.showProgressDialog(ActStat.this, "Progress",
								progressText, handler, MSG_CANCEL_REQUEST);
						}
						else
						{
							strRequest = null;
						}
						break;
					case MSG_NO_NETWORK:
						Utility.showMessageDialog(ActStat.this, "Network Error", 
								"Network not available. Please connect to the internet and try again.");
						break;
					case MSG_EXIT_STATS:
						finish();
						break;
				}
			}
		}
	}
	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// Taps are ignored while a lookup is pending or after destroy. Words in corrects or in
			// allwords (current words minus corrects) are looked up; other text, such as incorrect
			// guesses not among the current words, is offered for submission.
			if ((worker == null) && !destroy) {
				if (!Utility.isNetworkAvailable(ActStat.this)) {
					handler.sendEmptyMessage(MSG_NO_NETWORK);
				}
				else if (v instanceof TextView)
				{
					TextView tv = (TextView)v;
					String text = tv.getText().toString();
					strDefinitionRequest = text;
					if (corrects.contains(text) || allwords.contains(text))
					{
						// The spinner dialog is posted before the lookup starts, so it is normally
						// queued ahead of the result.
						sendShowProgress(true);
						worker = new WordnikHelper();
						worker.getWordDefinitionAsync(text, listenerWordnik);
					}
					else if (strRequest == null)
					{
						strRequest = text;
						Utility.showChoiceMessageDialog(ActStat.this, "Confirmation", 
							"Would you like to request this text to be added as a new word?", "Request", "Close", 
							handler, MSG_REQUEST_WORD, R.drawable.icon);
					}
				}
			}
		}
	};
	
	/**
	 * Runs one submission on its thread. stopped is read under the same lock that stop() takes, so
	 * once stop() returns no message is posted by this worker.
	 */
	class SubmitWordWorker implements Runnable {
		private String word;
		private boolean stopped;
		
		SubmitWordWorker(final String word) {
			this.word = word;
		}
		public void setWordToRequest(final String word) {
			this.word = word;
		}
		@Override
		public void run() {
			SubmitWordRequest req = new SubmitWordRequest();
			SubmitWordRequest.SubmitWordResult result = req.sendWordRequest(word);
			Message msg = Message.obtain();
			msg.what = MSG_REQUEST_COMPLETE;
			msg.obj = result;
			// The result is posted 1000 ms after the request returns, whatever its outcome, unless
			// the request was stopped.
			synchronized (this) {
				if (!stopped)
					handler.sendMessageDelayed(msg, 1000);
			}
		}
		public synchronized void stop() {
			stopped = true;
		}
		
	}
	/**
	 * Called only after the user confirms a submission in the MSG_REQUEST_WORD branch.
	 */
	private void startAddWordRequest(final String word) {
		if (workerRequest == null) {
			workerRequest = new SubmitWordWorker(word);
		}
		else {
			workerRequest.setWordToRequest(word);
		}
		// One Runnable is reused with the latest word until a request is stopped, but each request
		// gets a new Thread, since a Thread cannot be started twice.
		tRequest = new Thread(workerRequest);
		tRequest.start();
	}
	/**
	 * Called on user cancel and on destroy; does nothing when no worker exists.
	 */
	private void stopAddWordRequest() {
		if (workerRequest != null) {
			// The running submit thread is not waited for: once stopped it posts nothing, an
			// answer it has posted is removed, and the next request gets a new worker.
			workerRequest.stop();
			handler.removeMessages(MSG_REQUEST_COMPLETE);
			workerRequest = null;
			tRequest = null;
		}
	}
}
