/*
 * Shows the locally stored high scores in three sets of per-mode columns, and lets the player open
 * Google Play Games leaderboards or post every local score to them. Each step goes as a message
 * through one Handler that switches on arg1. onCreate queues the load, and when loading finishes
 * the Export button is enabled. Button taps queue leaderboard or export requests. When sign-in is
 * needed, the bShowLeaderboards and bPostAllScores flags record what is pending so the sign-in
 * callbacks can resume it. The export runs on a worker thread over the loaded score list and
 * reports back through the same handler.
 */
package com.brivovo.app.WordScrambler;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.example.games.basegameutils.GameHelper;
import com.brivovo.Utils.Constants;
import com.brivovo.Utils.Registry;
import com.brivovo.Utils.Utility;
import com.brivovo.WordScrambler.R;
import com.brivovo.lib.AdMobHelper;
import com.brivovo.lib.EncryptedRegistry;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class ActScores extends BaseGameActivity {
	
	/**
	 * Positions within each row of idModeCols; loadScores uses the same indexes to pick the name,
	 * level and score layouts.
	 */
	static final int IDX_NAME = 0;
	static final int IDX_LEVEL = 1;
	static final int IDX_SCORE = 2;
	static final int SCORE_TEXT_SIZE = 16;
	
	/**
	 * One row per game mode, indexed by the stored mode value, each holding that mode's name,
	 * level and score column layouts.
	 */
	final static int idModeCols[][] = {
		{R.id.colTimedName, R.id.colTimedLevel, R.id.colTimedScore},
		{R.id.colSurvivalName, R.id.colSurvivalLevel, R.id.colSurvivalScore},
		{R.id.colSharpName, R.id.colSharpLevel, R.id.colSharpScore},
	};
	
	/**
	 * The codes travel in arg1 rather than what, so the handler switches on arg1; only
	 * MSG_EXPORT_DONE also uses arg2, to report cancellation.
	 */
	static final int MSG_SCORES_BASELINE = 300;
	static final int MSG_LOAD_SCORES = MSG_SCORES_BASELINE + 1;
	static final int MSG_LOADING_DONE = MSG_SCORES_BASELINE + 2;
	static final int MSG_SHOW_LEADERBOARD = MSG_SCORES_BASELINE + 3;
	static final int MSG_EXPORT_SCORES = MSG_SCORES_BASELINE + 4;
	static final int MSG_EXPORT_CANCEL = MSG_SCORES_BASELINE + 5;
	static final int MSG_EXPORT_DONE = MSG_SCORES_BASELINE + 6;
	
    private Registry reg;
    private int bgcolor;
    private Vector<ScoreInfo> scores;
    private MessageHandler handler;
    /**
     * False until scores are loaded and while an export is in progress; the Export button's
     * enabled state and the export guard both follow it.
     */
    private boolean bCanExportScores;
    private GoogleApiClient gac;
    
    private AdView ad;
    
    /**
     * Set when a tap needs sign-in first, so onSignInSucceeded knows whether to open the
     * leaderboards or start the export.
     */
    private boolean bShowLeaderboards;
    private boolean bPostAllScores;

    private AlertDialog dlgExportProgress;
    private ScoreExporter scorer;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utility.setFullscreenMode(this);

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.highscore);
        // Sign-in waits until the player asks for leaderboards or an export.
        getGameHelper().setConnectOnStart(false);
        
        // Posting the load instead of calling it makes it run on a later loop pass, after onCreate
        // has finished building the screen.
        handler = new MessageHandler();
        Message msg = Message.obtain();
        bCanExportScores = false;
        msg.arg1 = MSG_LOAD_SCORES;
        handler.sendMessage(msg);

        if (Constants.bmpTitle != null) {
	        ImageView iv = (ImageView) findViewById(R.id.imgTitle);
	        iv.setImageBitmap(Constants.bmpTitle);        	
        }

        reg = Registry.getInstance(this);
        // hideAdsIfPremiumEnabled reads reg, so it must come after the assignment above.
        hideAdsIfPremiumEnabled();

        setupTextViews();
    }
    
    public void onResume() {
    	super.onResume();
    	
    	// Checked again on each resume so that a change in premium state takes effect when the
    	// screen returns.
    	hideAdsIfPremiumEnabled();
    	if(ad!=null){
    		ad.resume();
    	}
    	updateBackgroundFromRegistry();
    }
    
    public void onPause() {
    	if(ad!=null){
    		ad.pause();
    	}
    	super.onPause();
    }
    
    public void onDestroy() {
    	if(ad!=null) {
    		ad.destroy();
    	}
    	super.onDestroy();
    }
    
    /**
     * With premium on, the banner is hidden and the AdView reference dropped, so the lifecycle
     * methods skip pause, resume and destroy; otherwise an ad is requested into the same layout
     * slot.
     */
    private void hideAdsIfPremiumEnabled(){
    	View v = findViewById(R.id.adView);
    	SharedPreferences sp = reg.getHandle();
    	if(EncryptedRegistry.isPremiumEnabled(sp)){
    		v.setVisibility(View.GONE);
    		ad = null;
    	}else{
    		v.setVisibility(View.VISIBLE);
    		ad = AdMobHelper.requestAdForLayout(this, R.id.adView);
    	}
    	v.invalidate();    	
    }
    
    private void updateBackgroundFromRegistry() {
    	// bgcolor starts at 0, so the first call repaints unless the stored color is also 0; after
    	// that it repaints only when the setting changed.
    	if(bgcolor != reg.getBackgroundColor()){
    		LinearLayout ll = (LinearLayout) findViewById(R.id.formScoreScreen);
    		if(ll!=null){
    			bgcolor = Registry.getInstance(this).getBackgroundColor();
    			ll.setBackgroundColor(bgcolor);
    			ll.invalidate();
    		}
    	}
    }
    
    private void setupTextViews() {
    	Point screen = Utility.getScreenDimension(this);
    	DisplayMetrics dm = Utility.getScreenDensity(this);
    	Typeface font = Utility.getFont(this, "twentyeight.ttf");
    	// Text size follows screen width in dp: a 1080 px wide screen at density 3.0 gives 1080 *
    	// 0.07 / 3 = 25.2 sp.
    	float size = screen.x * 0.07f / dm.density;
    	
    	TextView tv = (TextView) findViewById(R.id.txtExport);
    	tv.setTypeface(font);
    	tv.setTextSize(size);
		// At this point the queued load has not run yet, so Export starts disabled until
		// MSG_LOADING_DONE enables it.
		if(!this.bCanExportScores){
			tv.setEnabled(false);
		}
    	tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	        	Message msg = Message.obtain();
	        	msg.arg1 = MSG_EXPORT_SCORES;
	        	handler.sendMessage(msg);
			}
		});
    	
    	tv = (TextView) findViewById(R.id.txtLeaders);
    	tv.setTypeface(font);
    	tv.setTextSize(size);
    	tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	        	Message msg = Message.obtain();
	        	msg.arg1 = MSG_SHOW_LEADERBOARD;
	        	handler.sendMessage(msg);
			}
		});
    }
    
    class MessageHandler extends Handler {
    	
    	public void handleMessage(Message msg) {
    		switch(msg.arg1) {
    		case MSG_LOAD_SCORES:
    			loadScores();
    			break;
    		case MSG_LOADING_DONE:
    			// Export is allowed only from here, because postAllScoresOnline hands the loaded
    			// scores vector to the exporter.
    			bCanExportScores = true;
    			TextView tv = (TextView)findViewById(R.id.txtExport);
    			tv.setEnabled(true);
    			break;
    		case MSG_SHOW_LEADERBOARD:
    			if(Utility.isNetworkAvailable(ActScores.this)) {
    				finishToShowLeaderboard();
    			}else{
        			Utility.showMessageDialog(ActScores.this, "Leaderboard", "The network is not available. Please enable data network and try again.");
    			}
    			break;
    		case MSG_EXPORT_SCORES:
    			// The flag doubles as a guard against starting a second export. It is cleared here
    			// and set again on the no-network path, on a failed sign-in or after MSG_EXPORT_DONE.
    			if(ActScores.this.bCanExportScores) {
    				ActScores.this.bCanExportScores = false;
    				if(Utility.isNetworkAvailable(ActScores.this)) {
    					if(!isSignedIn()) {
    						bPostAllScores = true;
    						beginUserInitiatedSignIn();
    					}else{
    						postAllScoresOnline();
    					}
    				}else{
    					Utility.showMessageDialog(ActScores.this, "Export Score", "The network is not available. Please enable data network and try again.");
    					ActScores.this.bCanExportScores = true;
    				}
    			}
    			break;
    		case MSG_EXPORT_CANCEL:
    			if(scorer!=null){
    				scorer.cancel();
    			}
    			break;
    		case MSG_EXPORT_DONE:
    			// arg2 is 1 when the exporter saw a cancel request and 0 when it went through the
    			// whole list.
    			if(msg.arg2==0){
	    			Utility.showMessageDialog(ActScores.this, "Export Score", "Scoreboard has been posted online and should be visible through the Leaderboard.");    				
    			}else{
	    			Utility.showMessageDialog(ActScores.this, "Export Score", "Scoreboard posting has been cancelled.");
    			}    			
    			// Clearing the dialog reference and setting the flag again lets a new export
    			// start.
    			dlgExportProgress.dismiss();
    			dlgExportProgress = null;
    			ActScores.this.bCanExportScores = true;
    			break;
    		}
    	}
    }
    
    /**
     * Rebuilds the list from the preference keys hsname, hslevel, hsscore and hsmode suffixed 0 to
     * hscount-1; missing entries fall back to Anonymous, level 1, score 0 and mode 0. When hscount
     * is absent or zero nothing is drawn, but MSG_LOADING_DONE is still sent, so export is enabled
     * with an empty list.
     */
    protected void loadScores() {
    	LinearLayout llCols[][] = new LinearLayout[Registry.MODE_COUNT][];
    	scores = new Vector<ScoreInfo>();
    	
    	Registry reg = Registry.getInstance(this);
    	SharedPreferences sp = reg.getHandle();
    	String name;
    	int level, score, mode;

    	int count = sp.getInt("hscount", -1);
    	if(count>0) {
    		for(int idx=0;idx<count;idx++) {
    			name = sp.getString("hsname"+idx, "Anonymous");
    			level = sp.getInt("hslevel"+idx, 1);
    			score = sp.getInt("hsscore"+idx, 0);
    			mode = sp.getInt("hsmode"+idx, 0);
    			scores.add(new ScoreInfo(idx, name, level, score, mode));
    		}
    		
    		if(scores.size()>0){
        		sortCurrentScores(scores);
    			// All three modes' columns are fetched and reset before any row is added, because
    			// a row can go to any mode's columns.
    			for(int ii=0;ii<Registry.MODE_COUNT;ii++){
    				int idCols[] = idModeCols[ii];
   					LinearLayout llName = (LinearLayout)findViewById(idCols[IDX_NAME]);
   					LinearLayout llLevel = (LinearLayout)findViewById(idCols[IDX_LEVEL]);
   					LinearLayout llScore = (LinearLayout)findViewById(idCols[IDX_SCORE]);

   					resetColumns(llName, llLevel, llScore);
   					llCols[ii] = new LinearLayout[]{ llName, llLevel, llScore};
    			}

				// Walk the ascending list from the end so the highest scores are listed first.
				int idxRecord = count - 1;
				for(int idx=0; idx<count; idx++) {
    					ScoreInfo si = scores.elementAt(idxRecord--);
    					name = si.name;
    					level = si.level;
    					score = si.score;
    					mode = si.mode;
    				
    					// The stored mode picks the column set, so it has to lie between 0 and
    					// MODE_COUNT-1.
    					LinearLayout ln = llCols[mode][IDX_NAME];
    					LinearLayout ll = llCols[mode][IDX_LEVEL];
    					LinearLayout ls = llCols[mode][IDX_SCORE];

    					TextView tv = createColumnTextView(name);
    					tv.setGravity(Gravity.LEFT);
    					tv.setTextSize(SCORE_TEXT_SIZE);
    					ln.addView(tv);
    				
    					tv = createColumnTextView(String.valueOf(level));
    					tv.setGravity(Gravity.CENTER_HORIZONTAL);
    					tv.setTextSize(SCORE_TEXT_SIZE);
    					ll.addView(tv);
    				
    					tv = createColumnTextView(String.valueOf(score));
    					tv.setGravity(Gravity.RIGHT);
    					tv.setTextSize(SCORE_TEXT_SIZE);
    					ls.addView(tv);
				}
    		}
    	}
    	
    	Message msg = Message.obtain();
    	msg.arg1 = MSG_LOADING_DONE;
    	handler.sendMessage(msg);
    }
    
    private void sortCurrentScores(Vector<ScoreInfo> scores) {
		ScoreComparator comparator = new ScoreComparator();
		Collections.sort(scores, comparator);
    }
    
    private TextView createColumnTextView(String text){
    	TextView tv = new TextView(ActScores.this);
    	tv.setText(text);
    	tv.setTextColor(Color.BLACK);
    	return tv;
    }
    
    private void resetColumns(LinearLayout llName, LinearLayout llLevel, LinearLayout llScore) {
    	int max = llName.getChildCount();
    	for(int ii=1;ii<max;ii++)
    		llName.removeViewAt(ii);
    	max = llName.getChildCount();
    	for(int ii=1;ii<max;ii++)
    		llName.removeViewAt(ii);
    	max = llName.getChildCount();
    	for(int ii=1;ii<max;ii++)
    		llName.removeViewAt(ii);
    }
    
    /**
     * Without a session the request is recorded and sign-in starts; onSignInSucceeded then opens
     * the leaderboards.
     */
    private void finishToShowLeaderboard() {
    	if(!isSignedIn()){
    		bShowLeaderboards = true;
    		beginUserInitiatedSignIn();
    	} else {
    		displayOnlineScoreboard();
    	}
    }

	@Override
	public void onSignInFailed() {
		// A failed sign-in drops any pending leaderboard request.
		bShowLeaderboards = false;
		// an export that waited for sign-in is dropped, and Export works again
		if(bPostAllScores) {
			bPostAllScores = false;
			bCanExportScores = true;
		}
	}

	@Override
	public void onSignInSucceeded() {
		if(bShowLeaderboards){
			displayOnlineScoreboard();
			bShowLeaderboards = false;
		}
		if(bPostAllScores) {
			postAllScoresOnline();
			bPostAllScores = false;
		}
	}
    
	/**
	 * Lazily takes the client from the game helper, then starts the Play Games activity that lists
	 * all leaderboards.
	 */
	private void displayOnlineScoreboard() {
		initGoogleApiClient();
		startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gac), Constants.REQUEST_LEADERBOARDS);
	}
	
	private void postAllScoresOnline() {
		// The dialog receives handler and MSG_EXPORT_CANCEL, the code the handler answers by
		// cancelling scorer; MSG_EXPORT_DONE later dismisses it.
		dlgExportProgress = Utility.showProgressDialog(this, "Export Scores", "Scoreboard is being posted. Please wait.", handler, MSG_EXPORT_CANCEL);
		// The exporter reads the same vector that loadScores filled, in sorted order.
		scorer = new ScoreExporter(scores);
		Thread t = new Thread(scorer);
		t.start();
	}
	
	private void initGoogleApiClient() {
		if(gac == null) {
			GameHelper gh = getGameHelper();
			gac = gh.getApiClient();
		}
	}

	/**
	 * Runs off the main thread and reaches the UI only by posting to handler, so all view changes
	 * happen on the main thread.
	 */
	class ScoreExporter implements Runnable {
		private Vector<ScoreInfo> scores;
		/**
		 * volatile so that a cancel set on the main thread is seen by the worker loop.
		 */
		private volatile boolean bCancel;
		
		public ScoreExporter(Vector<ScoreInfo> scoreList) {
			this.scores = scoreList;
			bCancel = false;
		}
		
		@Override
		public void run() {
			initGoogleApiClient();

			for(ScoreInfo si : scores) {
				String strid = OnlineScoresHelper.getStringByMode(getResources(), si.mode);
				// Scores for a mode with no leaderboard id are skipped.
				if(strid!=null){
					Games.Leaderboards.submitScore(gac, strid, si.score);
				}
				// Cancel is checked after each submission, so a score already being sent when the
				// request arrives is still submitted.
				if(bCancel) 
					break;
			}
			
			Message msg = Message.obtain();
			msg.arg1 = MSG_EXPORT_DONE;
			msg.arg2 = bCancel?1:0;
			handler.sendMessage(msg);
		}
		
		public void cancel(){
			bCancel = true;
		}
	}
	
	/**
	 * Orders by score ascending with ties as equal; Collections.sort is stable, so ties keep their
	 * stored order. For example, 50, 120, 80 sort to 50, 80, 120, and loadScores then lists 120,
	 * 80, 50.
	 */
	class ScoreComparator implements Comparator<ScoreInfo> {

		@Override
		public int compare(ScoreInfo object1, ScoreInfo object2) {
			int retval = 0;
			if(object1.score > object2.score)
			    retval  = 1;
			else if (object1.score < object2.score)
			    retval = -1;
			else
			    retval = 0;
			
			return retval;            
		}
	}
}
