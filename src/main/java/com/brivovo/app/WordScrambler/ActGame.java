/*
 * Runs one play session of a six-letter word-unscramble game. The player taps letter buttons into
 * blanks, submitted guesses are matched against the level's word list, and in timed modes a
 * one-second timer counts down. Almost every state change goes through MessageHandler, which runs
 * on the UI thread and dispatches on msg.arg1. Timer ticks, save and load worker threads, button
 * listeners and animation callbacks mostly post messages to it instead of changing views
 * themselves. A level is built through GameMaster, either new or restored from shared preferences.
 * When MSG_LOADING_DONE arrives, the word views are laid out and the timer starts; MSG_GAME_ENDED
 * then shows the end-of-level panel, and MSG_GAMEEND_DIALOG_DONE either starts the next level or
 * exits through the high-score dialog.
 */
package com.brivovo.app.WordScrambler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.brivovo.Utils.Constants;
import com.brivovo.Utils.Registry;
import com.brivovo.Utils.Utility;
import com.brivovo.WordScrambler.R;
import com.brivovo.lib.AdMobHelper;
import com.brivovo.lib.EncryptedRegistry;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Extends BaseGameActivity so that the game-services sign-in callbacks onSignInSucceeded and
 * onSignInFailed are delivered to this activity and can finish a pending online score post.
 */
public class ActGame extends BaseGameActivity {

	/**
	 * Added once in timed mode by submitNewWordGuess when the last word is found; this is separate
	 * from the bonus that displayAllWords adds.
	 */
	final static int BONUS_SCORE = 1000;
	/**
	 * Equals the number of letter buttons and blanks. Filling every blank submits the word
	 * automatically, and screen width is divided by this count to size the buttons.
	 */
	final static int MAX_WORD_LENGTH = 6;

	private final static int FONTSIZE_MODE_LEVEL = 24;
	private final static int FONTSIZE_SCORE_TIME = 34;

	/**
	 * These codes travel in msg.arg1, not msg.what; MSG_ADMOB_EVENT is the only one that
	 * MessageHandler compares against msg.what.
	 */
	final static int MSG_GAME_BASELINE = 200;
	final static int MSG_LOADING_DONE = MSG_GAME_BASELINE + 1;
	final static int MSG_GAME_ENDED = MSG_GAME_BASELINE + 2;
	final static int MSG_TIMER_UPDATE = MSG_GAME_BASELINE + 3;
	final static int MSG_SUBMIT_WORD = MSG_GAME_BASELINE + 4;
	final static int MSG_GAMEEND_DIALOG_DONE = MSG_GAME_BASELINE + 5;
	final static int MSG_GAME_EXIT = MSG_GAME_BASELINE + 6;
	final static int MSG_GAME_SAVE_DONE = MSG_GAME_BASELINE + 7;
	final static int MSG_CREATE_GAME = MSG_GAME_BASELINE + 8;
	final static int MSG_GAME_LOAD_DONE = MSG_GAME_BASELINE + 9;
	final static int MSG_HIGHSCORE_SUBMIT = MSG_GAME_BASELINE + 10;
	final static int MSG_REMOVE_HIGHLIGHT = MSG_GAME_BASELINE + 11;
	final static int MSG_ADMOB_DONE = MSG_GAME_BASELINE + 12;
	final static int MSG_EXIT_FROM_SUBMIT_ONLINE = MSG_GAME_BASELINE + 13;
	final static int MSG_ADMOB_EVENT = MSG_GAME_BASELINE + 14;
	final static int MSG_SHOW_GAME_STATS = MSG_GAME_BASELINE + 15;
	final static int MSG_BONUS_SHOWN = MSG_GAME_BASELINE + 16;

	/**
	 * Put in arg2 of MSG_LOADING_DONE when the words were already restored from a saved game, so
	 * the suggested time and addWords are both skipped.
	 */
	final static int LOADWORDS_COMPLETED = 5237;

	/**
	 * Put in arg2 of MSG_HIGHSCORE_SUBMIT to also post the score to the online leaderboard after
	 * storing it locally.
	 */
	final static int SUBMIT_ONLINE = 111;
	
	/**
	 * All game times are counted in seconds, matching the one-second timer tick.
	 */
	static final int THIRTY_SECONDS = 30;
	static final int TWO_MINUTES = 2 * 60;
	static final int FIVE_MINUTES = 5 * 60;
	
	static final int[] idButtonBg = {
		R.drawable.roundbutton,
		R.drawable.roundbutton2,

	};

	/**
	 * Parallel arrays: letter button i and blank i share index i, and gm.letters must hold at
	 * least as many characters as there are buttons.
	 */
	static final int[] idButtons = { R.id.btn1, R.id.btn2, R.id.btn3,
			R.id.btn4, R.id.btn5, R.id.btn6 };
	static final int[] idBlanks = { R.id.btnAlpha1, R.id.btnAlpha2,
			R.id.btnAlpha3, R.id.btnAlpha4, R.id.btnAlpha5, R.id.btnAlpha6 };

	GameMaster gm;
	Timer timerGame;
	TickHandler taskTimer;
	MediaPlayer mpWarn, mpSubmit, mpGameEnd;
	/**
	 * Number of letters placed so far, which is also the index of the next blank to fill;
	 * currentWord holds those letters in order.
	 */
	int idxCurrentWord;
	String currentWord;
	LetterListener listenerLetters = new LetterListener();
	ProgressDialog dlgLoading;
	Point screenSize;
	
	MessageHandler handler;
	/**
	 * Cleared when a submission is queued and set again only after MSG_SUBMIT_WORD is handled, so
	 * a double tap cannot queue two submissions of the same word.
	 */
	boolean bCanSubmitWord;
	boolean bCanEndLevel;
	/**
	 * True only while onCreate runs; initGameForm uses it so a saved game is loaded only when the
	 * activity is first created.
	 */
	boolean bCreatingGame;
	/**
	 * Gates letter, shuffle, clear and backspace taps, the back-key dialog, and restarting the
	 * timer in onResume.
	 */
	boolean bGameStarted;
	Vector<WordContainer> currentWords;
	int wordsLeftToGuess;
	AlertDialog dlgAlertLoadGame;
	/**
	 * Sound resource chosen by submitNewWordGuess and read by the playSubmit thread that it
	 * starts.
	 */
	int idSubmit;
	boolean bLevelPassed;
	int curVolume;
	int maxVolume;
	/**
	 * Each sound runnable is started on its own thread and keeps the MediaPlayer it gets back in a
	 * field.
	 */
	private Runnable playWarning = new Runnable() {
		public void run() {
			int id = R.raw.warn;
			mpWarn = Utility.playSoundByResource(ActGame.this, id, false);
		}
	};
	private Runnable playSubmit = new Runnable() {
		public void run() {
			mpSubmit = Utility.playSoundByResource(ActGame.this, idSubmit,
					false);
		}
	};

	MyExitListener exitListener = new MyExitListener(this);
	AlertDialog dlgExitConfirmation;
	ProgressDialog dlgSave;
	ProgressDialog dlgLoad;
	Dialog dlgHighScoreName;
	int exitCode;

	/**
	 * Computed once in onCreate; each button group scales it by its own factor before passing it
	 * to setTextSize.
	 */
	private float basefontSize;
	private int bgcolor;

	private Runnable playGameEnd = new Runnable() {
		public void run() {
			int id = R.raw.levelend;
			mpGameEnd = Utility.playSoundByResource(ActGame.this, id, false);
		}
	};

	private Point screen;
	
	private Registry reg;
	
	/**
	 * Time value that setCurrentTime shows as "--:--"; updateTimer pins gm.time to it in leisure
	 * mode.
	 */
	private final static int TIME_LEISURE = -1;

	private GoogleApiClient gac;
	/**
	 * Makes the first tap on the name field clear its preset text once per dialog; the flag is
	 * reset whenever the dialog closes through a button.
	 */
	private boolean clickedHighscoreName;
	private AlphaAnimation animFadeout;
	private AlphaAnimation animFadein;
	/**
	 * Set when the bonus fade-in starts, so hideBonusText fades the panel out instead of hiding it
	 * at once.
	 */
	private boolean bonusShown;

	private AdMobHelper admob;
	boolean bAdShown;
	boolean bAdAvailable;
	/**
	 * True during initAdMobInterstitialAd, which makes showAdMobInterstitialAd skip the in-house
	 * ad branch while ads are still being set up.
	 */
	private boolean bAdIniting;
	/**
	 * Set when an online post has to wait for user sign-in; the sign-in callbacks then post the
	 * score and finish the activity.
	 */
	private boolean bPostScore;

	/**
	 * Created in initGameForm on the UI thread, so its messages are handled on that thread after
	 * the current callback returns. Every initGameForm call replaces the handler field.
	 */
	@SuppressLint("HandlerLeak")
	class MessageHandler extends Handler {
		public void handleMessage(Message msg) {
			if (msg == null)
				return;
			
			if (msg.what == MSG_ADMOB_EVENT)
			{
				handleAdMobEvent(msg);
				return;
			}
				
			// Ad events have already returned above, so every remaining message is dispatched on
			// arg1.
			switch (msg.arg1) {
			case MSG_LOADING_DONE:
				// The suggested time applies only to a new game in timed mode and is raised to at
				// least two minutes: a suggestion of 90 becomes 120, while 200 stays 200.
				if (gm.suggestedTime > 0 && msg.arg2 != LOADWORDS_COMPLETED)
				{
					// use the suggested time, at least two minutes
					if (getGameMode() == Registry.MODE_TIMED)
					{
						gm.time = gm.suggestedTime;
						if (gm.time < TWO_MINUTES)
							gm.time = TWO_MINUTES;
					}
				}
				// Letters and buttons are set up before the words, and the loading dialog is
				// dismissed before startGame resets the stats and starts the timer.
				resetGoogleAdSense();
				initGuiButtons();
				initGameButtons();
				// A restored game already called addWords in continueLoadingPreviousGame, so
				// adding the words again would duplicate them.
				if (msg.arg2 != LOADWORDS_COMPLETED)
					addWords();
				updateEndLevelButton();
				if (dlgLoading != null && dlgLoading.isShowing()) {
					dlgLoading.dismiss();
				}
				startGame();
				break;

			case MSG_GAME_ENDED:
				// Input is blocked and the timer stopped before the end sound, the remaining words
				// and the end panel are shown.
				bGameStarted = false;
				stopGameTimer();
				Thread t = new Thread(playGameEnd);
				t.start();
								
				displayAllWords();
				// updateLevelPassed has to run before displayTimeUp, because the panel title and
				// text are chosen from bLevelPassed.
				updateLevelPassed();
				displayTimeUp();
				break;
				
			case MSG_TIMER_UPDATE:
				updateTimer();
				break;
			case MSG_SUBMIT_WORD:
				submitNewWordGuess();
				restoreGuiButtons();
				updateEndLevelButton();
				// Once every word is found, the ending depends on the mode. Timed mode goes
				// through MSG_GAME_ENDED and its panel, survival skips the panel and goes straight
				// to the next-level decision, and sharpshooter builds a fresh level at once with
				// the default time.
				if (wordsLeftToGuess <= 0) {
					int mode = getGameMode();
					switch(mode)
					{
						case Registry.MODE_TIMED:
							sendLevelCompleteMessage();
							break;
						case Registry.MODE_SURVIVAL:
							{
								// go straight to the end-of-level handling
								Message message = Message.obtain();
								message.arg1 = MSG_GAMEEND_DIALOG_DONE;
								updateLevelPassed();
								handler.sendMessage(message);
							}
							break;
						case Registry.MODE_SHARPSHOOTER:
							removeAllWordsLayout();
							// Passing -1 asks for the default time rather than carrying the
							// current remainder over.
							createNewGame(-1);
							break;
					}
				}
				// Submission is enabled again only after the guess is scored and the blanks are
				// cleared.
				bCanSubmitWord = true;
				break;
			case MSG_GAMEEND_DIALOG_DONE:
				hideBonusText();
				if (bLevelPassed) {
					// Only survival carries the remaining seconds into the next level; the other
					// modes pass -1 for the default time.
					int time = -1;
					if (getGameMode() == Registry.MODE_SURVIVAL)
					{
						time = gm.time;
					}
					
					initGameForm(bCreatingGame, time);
				} else {
					// A failed level exits with arg2 0, so MSG_GAME_EXIT still checks for a high
					// score.
					showAdMobInterstitialAd();
					sendExitGameMessage(0);
				}
				break;
			case MSG_GAME_EXIT:
				bGameStarted = false;
				stopGameTimer();
				// arg2 1 marks an exit after saving, which skips the high-score dialog; leisure
				// mode never records a high score and simply finishes.
				if (isHighScore(gm) && msg.arg2 != 1)
				{
					if (getGameMode() != Registry.MODE_LEISURE)
						displayHighScoreDialog();
					else
						finish();
				} else
					finish();
				
				break;
			case MSG_GAME_SAVE_DONE:
				stopSaveProgresDialog();
								
				showAdMobInterstitialAd();
				sendExitGameMessage(1);
				break;
			// By this point the saved words are restored on screen; MSG_LOADING_DONE is then sent
			// with LOADWORDS_COMPLETED so the usual start path runs without rebuilding the words.
			case MSG_GAME_LOAD_DONE:
				continueLoadingPreviousGame();
				stopLoadProgresDialog();
				// start game.
				Message m = Message.obtain();
				m.arg1 = MSG_LOADING_DONE;
				m.arg2 = LOADWORDS_COMPLETED;
				handler.sendMessage(m);
				break;
				
			case MSG_HIGHSCORE_SUBMIT:
				String name = (String)msg.obj;
				// A null or empty name is stored as "Anonymous"; the score is always saved locally
				// before any online post.
				if (name == null || name.equalsIgnoreCase("")) name = "Anonymous";
				setNewHighScore(name, gm.gameLevel, gm.score, getGameMode());
				
				if (msg.arg2 == SUBMIT_ONLINE)
				{
					if ( Utility.isNetworkAvailable(ActGame.this))
					{
						if ( !isSignedIn() )
						{
							// The post waits for sign-in, and onSignInSucceeded or onSignInFailed
							// will finish the activity.
							bPostScore = true;
							beginUserInitiatedSignIn();
						} else
						{
							postCurrentScore();
						}
						
						// The short delay lets the post start before the activity finishes. A post
						// that waits for sign-in finishes the activity from the sign-in callbacks.
						if (!bPostScore) {
							Message m2 = Message.obtain();
							m2.arg1 = MSG_EXIT_FROM_SUBMIT_ONLINE;
							handler.sendMessageDelayed(m2, 100);
						}
					} else
					{
						String title = "Post Score";
						String str = "The network is not available. Your score cannot be posted at this time. Scores can also be posted from the Scoreboard screen.";
						// The dialog posts MSG_EXIT_FROM_SUBMIT_ONLINE once it closes, so the
						// activity still finishes without network.
						Utility.showMessageDialog(ActGame.this,title,str, handler, MSG_EXIT_FROM_SUBMIT_ONLINE);
					}
				} else
				{
					// Local-only submissions finish straight away through the same exit message.
					Message m2 = Message.obtain();
					m2.arg1 = MSG_EXIT_FROM_SUBMIT_ONLINE;
					handler.sendMessage(m2);
				}
				
				break;
			case MSG_REMOVE_HIGHLIGHT:
				{
					// A WordContainer posts its own button here to clear its highlight, and the
					// button goes back to the underscore background.
					Button btn = (Button)msg.obj;
					if (btn != null)
					{
						btn.setBackgroundResource(R.drawable.wordunderscore);
						btn.invalidate();
					}
				}
				break;
			case MSG_ADMOB_DONE:
				sendExitGameMessage(msg.arg2);
				break;
			case MSG_EXIT_FROM_SUBMIT_ONLINE:
				finish();
				break;
			case MSG_SHOW_GAME_STATS:
				{
					SharedPreferences sp = reg.getHandle();
					boolean premium = EncryptedRegistry.isPremiumEnabled(sp);
					if (premium)
						showGameStats();
					else
					{
						// Trace: a stored counter of 9 is raised to 10 and the stats are shown; on
						// the next request the counter is 10, so only the upgrade message appears.
						int counter = EncryptedRegistry.getShowStatCounter(sp);
						// Without premium, each preview raises the stored counter. Once ten
						// previews are counted, the upgrade message is shown instead.
						if (counter < 10)
						{
							counter++;
							EncryptedRegistry.setShowStatCounter(sp, counter);
							
							showGameStats();
						} else
						{
							String title = "Upgrade Message";
							String msg2 = "Game stats preview has expired. To remove ads and view stats, please upgrade to Premium Edition.\n\nThis upgrade is available in the Settings menu.";
							Utility.showMessageDialog(ActGame.this,title,msg2);
						}
					}
				}
				break;
			case MSG_BONUS_SHOWN:
				// Sent when the fade-in ends; the bonus panel is kept visible until hideBonusText
				// fades it out.
				LinearLayout ll = (LinearLayout)findViewById(R.id.llBonusScore);
				ll.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		// Fullscreen mode is set before super.onCreate, and game-services sign-in is turned off at
		// start so it happens only when the player asks to post online.
		Utility.setFullscreenMode(this);
		super.onCreate(savedInstanceState);
		
		getGameHelper().setConnectOnStart(false);
		
		bCreatingGame = true;
		bGameStarted = false;
		setContentView(R.layout.game);

		// screen must be set before calculateFontSize and every sizing method that reads it.
		screen = Utility.getScreenDimension(this);
		basefontSize = this.calculateFontSize();
		// This builds the handler and animations that later steps use; initAdMobInterstitialAd
		// needs the handler.
		initGameForm(bCreatingGame);
		initButtons();
		initGoogleAdSense();
		bCreatingGame = false;
		screenSize = Utility.getScreenDimension(this);
		bAdShown = false;
		
		reg = Registry.getInstance(this);
		
		initAdMobInterstitialAd();
		
		setupGuiButtonsSize();
		
		// stats is assigned after initGameForm, but it is first read in startGame, which runs from
		// a queued message after onCreate returns.
		stats = GameStats.getInstance();
		
		// bonusShown is still false here, so the bonus panel is simply set to GONE.
		hideBonusText();
	}

	/**
	 * Calculate the font size for textboxes on group buttons
	 * 
	 * @return the font size of baseline buttons.
	 */
	private float calculateFontSize() {
		// Scales with physical screen width in inches and is passed to setTextSize as sp. Example:
		// 720 px at 320 dpi gives 720 * 16 / 320 = 36.
		DisplayMetrics dm = Utility.getScreenDensity(this);

		float f = (screen.x * 16) / ((float) dm.densityDpi);
		return f;
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Stopping the timer keeps the clock from running while the activity is hidden; onResume
	 * starts a new one whose first tick comes one second later.
	 */
	public void onPause() {
		// stop the timer.
		if (bGameStarted)
			stopGameTimer();
		super.onPause();
	}

	public void onResume() {
		// refresh the background and restart the timer.
		updateBackgroundFromRegistry();
		if (bGameStarted)
			startGameTimer();
		super.onResume();
	}

	public void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		// Heights are read only after focus returns, when the views have been laid out and getTop
		// gives real positions.
		if (hasFocus)
			updateWordListHeight();
	}
	
	private void updateBackgroundFromRegistry()
	{
		// The registry background colour is applied to the btnBackspace layout when it differs
		// from the stored bgcolor.
		if (bgcolor != reg.getBackgroundColor())
		{
			LinearLayout ll = (LinearLayout)findViewById(R.id.btnBackspace);
			if (ll != null)
			{
				Registry reg =Registry.getInstance(this);
				ll.setBackgroundColor(reg.getBackgroundColor());
				ll.invalidate();
			}
		}
	}

	/**
	 * This overload alone builds the bonus animations; the two-argument overload, which the
	 * level-end path calls, keeps the existing ones.
	 */
	protected void initGameForm(boolean bCreation) {
		initGameForm(bCreation, -1);
		
		initAnimation();
	}
	
	private void initAnimation() {
		// The fade-in fills before and after, so the panel stays fully opaque once it ends, and
		// its end callback posts MSG_BONUS_SHOWN.
		animFadein = new AlphaAnimation(0.0f, 1.0f);
		animFadein.setFillEnabled(true);
		animFadein.setFillBefore(true);
		animFadein.setFillAfter(true);
		animFadein.setDuration(500);
		animFadein.setAnimationListener(new Animation.AnimationListener() {	
			
			public void onAnimationStart(Animation animation) {
				}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				Message m = Message.obtain();
				m.arg1 = MSG_BONUS_SHOWN;
				handler.sendMessage(m);
			}
		});
		
		
		// The fade-out keeps its final alpha of 0, so the panel stays invisible even though its
		// visibility is not changed.
		animFadeout = new AlphaAnimation(1.0f, 0.0f);
		animFadeout.setFillEnabled(true);
		animFadeout.setFillBefore(false);
		animFadeout.setFillAfter(true);
		animFadeout.setDuration(500);
	}

	protected void initGameForm(boolean bCreation, int continueTime) {
		// Each level gets a new MessageHandler and empty word columns; continueTime -1 means
		// GameMaster picks the time.
		bCanSubmitWord = true;
		removeAllWordsLayout();

		handler = new MessageHandler();
		boolean bCreateNewGame = true;
		boolean bLoadGame = false;
		// mode 4 continues a saved game
		if (bCreation && getGameMode() == Registry.MODE_LOAD) {
			Registry reg = Registry.getInstance(this);
			if (reg.isGameSaved()) {
				bLoadGame = true;
			}
			else
			{
				// Load mode with no saved game exits at once, before anything is built.
				Message msg = Message.obtain();
				msg.arg1 = MSG_GAME_EXIT;
				handler.sendMessage(msg);
			}
			bCreateNewGame = false;
		}
		
		if (bCreateNewGame)
		{
			createNewGame(continueTime);
		}
		
		if (bLoadGame) {
			loadPreviousGame();
		}
	}

	private void createNewGame(int continueTime) {
		// The progress dialog is dismissed only by MSG_LOADING_DONE handling.
		if (Build.VERSION.SDK_INT >= 11)
			dlgLoading = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
		else
			dlgLoading = new ProgressDialog(this);
		
		dlgLoading.setTitle("Creating Game Words");
		dlgLoading.setMessage("Creating new game words. Please wait.");
		dlgLoading.show();

		// The same GameMaster is reused across levels rather than replaced.
		if (gm == null)
			gm = new GameMaster(this);
		gm.createNewGame(continueTime);
		initScoreAndTime();
		initHighScoreAndCurrentLevel();
	}

	protected void removeAllWordsLayout() {
		// All three columns are cleared even when addWords fills only two of them.
		int[] idColumns = { R.id.col1, R.id.col2, R.id.col3 };
		for (int idx = 0; idx < 3; idx++) {
			LinearLayout ll = (LinearLayout) findViewById(idColumns[idx]);
			ll.removeAllViews();
		}
		// adjust the padding weights.
		ImageView img1 = (ImageView) findViewById(R.id.imgPadding1);
		ImageView img2 = (ImageView) findViewById(R.id.imgPadding2);
		// GONE padding takes no space, so the single sharpshooter column can widen; INVISIBLE
		// padding keeps the three-column spacing.
		if (getGameMode() == Registry.MODE_SHARPSHOOTER) {
			img1.setVisibility(ImageView.GONE);
			img2.setVisibility(ImageView.GONE);
		} else {
			img1.setVisibility(ImageView.INVISIBLE);
			img2.setVisibility(ImageView.INVISIBLE);
		}
	}

	/**
	 * Sets the word list's height to the gap between its top and the game buttons' top as given by
	 * getTop; for example, tops of 100 and 700 give a height of 600.
	 */
	protected void updateWordListHeight() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.llCurrentWordList);
		rl.setVisibility(RelativeLayout.VISIBLE);

		int[] loc1 = new int[2];
		rl.getLocationOnScreen(loc1);
		int top1 = rl.getTop();

		ViewGroup.LayoutParams lp1 = rl.getLayoutParams();

		LinearLayout ll = (LinearLayout) findViewById(R.id.formMainGameButtons);
		int[] loc2 = new int[2];
		ll.getLocationOnScreen(loc2);
		int top2 = ll.getTop();

		// get the location.
		// get the height.
		int x = loc2[1] - loc1[1];
		int y = top2 - top1;

		// set the new height.
		lp1.height = y;
		rl.setLayoutParams(lp1);

		rl.invalidate();

	}

	protected void initScoreAndTime() {
		// Score and time labels get the larger font only when Utility.getScreenSize returns 3 or
		// more; otherwise the layout's size is kept.
		int size = Utility.getScreenSize(this);

		TextView tv = (TextView) findViewById(R.id.txtScore);
		int num = FONTSIZE_SCORE_TIME;
		if (size >= 3) {
			tv.setTextSize(num);
		}

		tv.setText(String.valueOf(gm.getScore()));
		
		tv = (TextView) findViewById(R.id.txtScoreStatic);
		num = FONTSIZE_SCORE_TIME;
		if (size >= 3) {
			tv.setTextSize(num);
		}

		tv = (TextView) findViewById(R.id.txtTime);
		num = FONTSIZE_SCORE_TIME;
		if (size >= 3) {
			tv.setTextSize(num);
		}

		setCurrentTime(tv, gm.getTime());
		
		tv = (TextView) findViewById(R.id.txtTimeStatic);
		num = FONTSIZE_SCORE_TIME;
		if (size >= 3) {
			tv.setTextSize(num);
		}
	}
	
	protected void initHighScoreAndCurrentLevel() {
		int size = Utility.getScreenSize(this);
		
		Registry reg = Registry.getInstance(this);

		// The stored mode, defaulting to 0, is used directly as an index into Registry.strModes.
		int idx = reg.getHandle().getInt("mode", 0);

		TextView tv = (TextView) findViewById(R.id.txtMode);
		int num = FONTSIZE_MODE_LEVEL;
		if (size >= 3) {
			tv.setTextSize(num);
		}

		tv.setText(Registry.strModes[idx]);
		tv = (TextView) findViewById(R.id.txtModeStatic);
		num = FONTSIZE_MODE_LEVEL;
		if (size >= 3) {
			tv.setTextSize(num);
		}

		tv = (TextView) findViewById(R.id.txtLevel);
		num = FONTSIZE_MODE_LEVEL;
		if (size >= 3) {
			tv.setTextSize(num);
		}

		tv.setText(String.valueOf(gm.getGameLevel()));
		tv = (TextView) findViewById(R.id.txtLevelStatic);
		num = FONTSIZE_MODE_LEVEL;
		if (size >= 3) {
			tv.setTextSize(num);
		}
	}

	protected void updateTimer() {
		// Leisure mode pins the time at -1 so the label shows "--:--"; other modes lose one second
		// per tick.
		if (getGameMode() == Registry.MODE_LEISURE)
			gm.time = -1;
		else
			gm.time--;
		updateTimer(gm.time);
	}

	protected void updateTimer(int remaining) {
		TextView tv = (TextView) findViewById(R.id.txtTime);
		// set the time.
		gm.time = remaining;
		// when ten seconds remain
		// play warning sound.
		if (gm.time == 10) {
			Thread t = new Thread(playWarning);
			t.start();
		}
		setCurrentTime(tv, gm.getTime());
	}

	protected void updateScoreInfo() {
		TextView tv = (TextView) findViewById(R.id.txtScore);
		tv.setText(String.valueOf(gm.getScore()));
	}

	protected void setCurrentTime(TextView tv, int time) {
		// Example: 125 gives minutes 2 and seconds 5, which format as "02:05"; 600 gives "10:00".
		// For -1 both parts give "00", and the label is then replaced by "--:--".
		int minutes = time / 60;
		int seconds;
		seconds = time % 60;

		String strTime = "";
		if (minutes > 9)
			strTime += minutes;
		else if (minutes > 0)
			strTime += "0" + minutes;
		else
			strTime += "00";
		strTime += ":";
		if (seconds > 9)
			strTime += seconds;
		else if (seconds > 0)
			strTime += "0" + seconds;
		else
			strTime += "00";

		if (time == TIME_LEISURE)
			strTime = "--:--";
		tv.setText(strTime);
		
		// Only the last ten seconds, from 1 to 10, are shown in yellow.
		if (time <= 10 && time > 0)
			tv.setTextColor(Color.YELLOW);
		else
			tv.setTextColor(Color.WHITE);
		
		tv.invalidate();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed even when no game is running, so it never leaves the activity directly;
		// during a game it opens the save, quit or next dialog instead.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (bGameStarted) {
				if (Build.VERSION.SDK_INT >= 11)
					{
						dlgExitConfirmation = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog)).create();
					}
				else
				{
					dlgExitConfirmation = new AlertDialog.Builder(this).create();
				}
				
				dlgExitConfirmation.setTitle("Confirm Exit");
				dlgExitConfirmation
						.setMessage("This action will save and/or quit the current game. Please select an action?");

				dlgExitConfirmation.setButton(AlertDialog.BUTTON_POSITIVE,
						"Save",
						exitListener);
				
				String s = "Quit";
				// Once the level is passed, the neutral button ends the level instead of quitting.
				if (gm.isLevelPassed())
					s = "Next";
				dlgExitConfirmation.setButton(AlertDialog.BUTTON_NEUTRAL,
						s,
						exitListener);
				dlgExitConfirmation.setButton(AlertDialog.BUTTON_NEGATIVE,
						"Cancel",
						exitListener);

				dlgExitConfirmation.show();
			}
			return true;
		}

		return false;
	}

	protected void initGuiButtons() {
		// Letters are shuffled before labelling, so each new level starts in a random order; the
		// blanks are emptied and set to black.
		shuffleLetters(gm.letters);

		for (int idx = 0; idx < idButtons.length; idx++) {
			Button btn = (Button) findViewById(idButtons[idx]);
			if (btn != null) {
				btn.setText(String.valueOf(gm.letters[idx]));
				btn.setOnClickListener(listenerLetters);

				btn = (Button) findViewById(idBlanks[idx]);
				btn.setText("");
				btn.setTextColor(Color.BLACK);
			}
		}
		
		setupGuiButtonsSize();
	}
	
	private void setupGuiButtonsSize()
	{
		float f = (0.04691358f * screen.x) * 1.5f;
		float size = this.basefontSize;

		int count = idButtons.length;
		// Example on a 720 px wide screen: blanks are 720 / 6 - 10 = 110 px and letters are 720 /
		// 6 - 2 = 118 px wide.
		int wBlanks = screen.x / MAX_WORD_LENGTH - 10;
		int wLetters = screen.x / MAX_WORD_LENGTH - 2;
		for (int idx = 0; idx < count; idx++) {
			Button b = (Button) findViewById(idButtons[idx]);
			if (b != null) {
				b.setTextSize(size);
				b.setWidth(wLetters);
				b.invalidate();
			}
			
			b = (Button) findViewById(idBlanks[idx]);
			if (b != null) {
				b.setTextSize(size);
				b.setWidth(wBlanks);
				b.invalidate();
			}
		}
	}

	protected void initGameButtons() {
		// find word buttons
		// find other buttons
		// set their size.
		float size = this.basefontSize * 0.45f;

		Button btn = (Button) findViewById(R.id.btnShuffle);
		btn.setTextSize(size);
		int width = (int) (screen.x * .20f);
		int height = (int) (screen.y * .10f);
		if (height < 48)
			height = 48;
		btn.setWidth(width);
		btn.setHeight(height);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bGameStarted) {
					shuffleLetters(gm.letters);
					restoreGuiButtons();
				}
			}
		});

		btn = (Button) findViewById(R.id.btnSubmit);
		btn.setTextColor(0xFF2E8839);
		btn.setTextSize(size);
		width = (int) (screen.x * .35f);
		btn.setWidth(width);
		btn.setHeight(height);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both flags must be set, so a tap while a submission is still pending is dropped.
				if (bGameStarted && bCanSubmitWord) {
					bCanSubmitWord = false;
					Message msg = Message.obtain();
					msg.arg1 = MSG_SUBMIT_WORD;
					handler.sendMessage(msg);
				}
			}
		});

		btn = (Button) findViewById(R.id.btnClear);
		btn.setTextSize(size);
		width = (int) (screen.x * .25f);
		btn.setWidth(width);
		btn.setHeight(height);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bGameStarted) {
					restoreGuiButtons();
				}
			}
		});

		btn = (Button) findViewById(R.id.btnBack);
		btn.setTextSize(size);
		width = (int) (screen.x * .1f);
		btn.setWidth(width);
		btn.setHeight(height);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bGameStarted) {
					backspaceGuiButtons();
				}
			}
		});

	}
	
	/**
	 * Wires image-view versions of the shuffle, submit and clear controls with the same handlers
	 * as initGameButtons.
	 */
	protected void initGameButtons_Old() {
		ImageView iv = (ImageView) findViewById(R.id.imgShuffle);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bGameStarted) {
					shuffleLetters(gm.letters);
					restoreGuiButtons();
				}
			}
		});

		iv = (ImageView) findViewById(R.id.imgSubmit);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bGameStarted && bCanSubmitWord) {
					bCanSubmitWord = false;
					Message msg = Message.obtain();
					msg.arg1 = MSG_SUBMIT_WORD;
					handler.sendMessage(msg);
				}
			}
		});

		iv = (ImageView) findViewById(R.id.imgClear);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bGameStarted) {
					restoreGuiButtons();
				}
			}
		});
	}
	
	private void updateEndLevelButton()
	{
	}

	protected void backspaceGuiButtons() {
		// With no letters placed there is nothing to undo.
		if (idxCurrentWord == 0)
			return;
		idxCurrentWord--;
		currentWord = currentWord.substring(0, idxCurrentWord);

		// find the appropriate button and put it blank again.
		Button btn = (Button) findViewById(idBlanks[idxCurrentWord]);
		String str = btn.getText().toString();

		// clear the button.
		btn.setText("");

		// put the letter back on the first empty letter button holding it.
		for (int idx = 0; idx < idButtons.length; idx++) {
			if (gm.letters[idx] == str.charAt(0)) {
				btn = (Button) findViewById(idButtons[idx]);
				String ltr = btn.getText().toString();
				if (ltr.length() == 0) {
					btn.setText(String.valueOf(gm.letters[idx]));
					break;
				}
			}
		}
	}

	protected void restoreGuiButtons() {
		// Every letter is restored in the current gm.letters order and all blanks are cleared,
		// which also empties the current word.
		for (int idx = 0; idx < idButtons.length; idx++) {
			Button btn = (Button) findViewById(idButtons[idx]);
			btn.setText(String.valueOf(gm.letters[idx]));
			btn.setOnClickListener(listenerLetters);

			btn = (Button) findViewById(idBlanks[idx]);
			btn.setText("");
			btn.setTextColor(Color.BLACK);
		}
		idxCurrentWord = 0;
		currentWord = "";
	}

	/**
	 * Each letter button empties itself when used, so at most MAX_WORD_LENGTH letters can be
	 * placed and the idBlanks index stays in range.
	 */
	class LetterListener implements View.OnClickListener {

		public void onClick(View v) {
			if (!bGameStarted)
				return;

			if (v == null)
				return;

			Button b;

			for (int idx = 0; idx < idButtons.length; idx++) {
				b = (Button) findViewById(idButtons[idx]);
				if (b == v) {
					String ch = b.getText().toString();

					// An empty button has already been used in the current word, so the tap is
					// ignored.
					if (ch == null || ch.equals(""))
						break;

					b.setText("");

					b = (Button) findViewById(idBlanks[idxCurrentWord]);

					b.setText(ch);

					if (idxCurrentWord == 0)
						currentWord = ch;
					else
						currentWord += ch;
					idxCurrentWord++;

					// all letters used: submit the word.
					if (idxCurrentWord >= MAX_WORD_LENGTH) {
						bCanSubmitWord = false;
						Message msg = Message.obtain();
						msg.arg1 = MSG_SUBMIT_WORD;
						handler.sendMessage(msg);
					}
					break;
				}
			}
		}
	}

	/**
	 * Swaps each position with a random position anywhere in the array, seeding the generator with
	 * the current time.
	 */
	protected void shuffleLetters(char[] letters) {
		Random r = new Random(System.currentTimeMillis());

		for (int idx = 0; idx < letters.length; idx++) {
			int idxSwap = r.nextInt(letters.length);
			char temp = letters[idx];
			letters[idx] = letters[idxSwap];
			letters[idxSwap] = temp;
		}
	}

	private int numberOfColumns;

	protected void addWords() {
		// Screens 320 px wide or less use two columns. Example: 14 words on three columns give
		// max1 = 4 + 1 = 5 and max2 = 10, so indices 0-4 go to col1, 5-9 to col2 and 10-13 to
		// col3.
		if (screenSize.x <= 320) {
			numberOfColumns = 2;
		} else
			numberOfColumns = 3;

		LinearLayout[] ll = {
				(LinearLayout) findViewById(R.id.col1),
				(LinearLayout) findViewById(R.id.col2),
				(LinearLayout) findViewById(R.id.col3) };

		int count = gm.vWords.size();
		wordsLeftToGuess = count;
		currentWords = new Vector<WordContainer>();

		int max1 = (count / numberOfColumns);
		int max2;

		// Rounds up so the first columns take the extra words; on two columns 14 words give max1 =
		// 7, with indices 0-6 in col1 and 7-13 in col3.
		if ((count % numberOfColumns) > 0)
			max1 += 1;
		max2 = 2 * max1;

		if (getGameMode() == Registry.MODE_SHARPSHOOTER)
			max1 = count;

		for (int idx = 0; idx < count; idx++) {
			LinearLayout llTemp = null;

			// in mode 2 all words go to the middle column
			if (getGameMode() == Registry.MODE_SHARPSHOOTER) {
				llTemp = ll[1];
			} else if (numberOfColumns == 3) {
				if (idx >= 0 && idx < max1) {
					llTemp = ll[0];
				} else if (idx >= max1 && idx < max2) {
					llTemp = ll[1];
				} else if (idx >= max2) {
					llTemp = ll[2];
				}
			} else {
				if (idx >= 0 && idx < max1) {
					llTemp = ll[0];
				} else {
					llTemp = ll[2];
				}
			}

			// Each word's score is added to the game's maximum score as its view is created.
			WordContainer wc = new WordContainer(this, gm.vWords.elementAt(idx), handler, MSG_REMOVE_HIGHLIGHT );
			// add to maximum score.
			gm.addToMaxScore(wc.getWordScore());
			llTemp.addView(wc.ll);
			currentWords.add(wc);
		}
	}

	/**
	 * Read from preferences on every call, so a mode written by loadGameInformation takes effect
	 * at once; -1 means no mode is stored.
	 */
	private int getGameMode() {
		Registry reg = Registry.getInstance(this);
		return reg.getHandle().getInt("mode", -1);
	}
	
	private GameStats stats;

	protected void submitNewWordGuess() {
		// The first word matching the guess, ignoring case, decides the outcome; a word that is
		// already shown counts as a duplicate and scores nothing.
		if (currentWord == null)
			return;

		boolean correct = false;
		int id = R.raw.noscore;

		// check if the word is one of the current words.
		for (int idx = 0; idx < this.currentWords.size(); idx++) {
			WordContainer wc = currentWords.elementAt(idx);
			if (currentWord.equalsIgnoreCase(wc.word)) {
				correct = true;
				if (wc.isDisplayed() == false) {
					// add word as correct.
					stats.addWordCorrect(wc.word);
					
					// if 6 ltrs
					if (wc.word.length() == MAX_WORD_LENGTH)
						id = R.raw.good;
					else
						id = R.raw.score;

					wc.showWord(true);

					if (getGameMode() == Registry.MODE_SHARPSHOOTER) {
						// Sharpshooter gives a fixed 515 points for every word, whatever its own
						// score.
						gm.score += 515;
					} else
						gm.score += wc.getWordScore();
					
					wordsLeftToGuess--;
					int modeGame = getGameMode(); 
					if (modeGame == Registry.MODE_TIMED)
					{
						if (wordsLeftToGuess <= 0)
							gm.score += BONUS_SCORE;
					} else if (modeGame == Registry.MODE_SURVIVAL)
					{
						// Survival adds (length - 2) * 5 + 1 seconds, capped at five minutes: a
						// 5-letter word adds 16, so 290 becomes 306 and is cut to 300.
						int extra =wc.word.length();
						extra -= 2;
						extra *= 5;
						gm.time += extra;
						extra = FIVE_MINUTES;
						gm.time++;
						if (gm.time > extra)
							gm.time = extra;
					} else if (modeGame == Registry.MODE_SHARPSHOOTER)
					{
						// Sharpshooter adds 31 seconds, capped at 300, except for the last word,
						// after which MSG_SUBMIT_WORD starts a new level.
						if (wordsLeftToGuess > 0 )
						{
							gm.time += THIRTY_SECONDS;
							int extra = FIVE_MINUTES;
							gm.time++;
							if (gm.time > extra)
								gm.time = extra;
						}
					}

					updateScoreInfo();
				} else {
					id = R.raw.duplicate;
					wc.showWordDuplicate();
				}
				break;
			}
		}

		// Only a non-empty guess that matched no word is recorded as incorrect; duplicates are
		// not.
		if (!correct && currentWord != null && currentWord.length() > 0) {
			stats.addWordIncorrect(currentWord);
		}

		idSubmit = id;
		Thread t = new Thread(playSubmit);
		t.start();
	}

	protected void displayAllWords() {
		int unknown = 0;
		// Words the player did not find are revealed in black, and unknown counts them.
		for (int idx = 0; idx < currentWords.size(); idx++) {
			if (currentWords.elementAt(idx).isDisplayed() == false) {
				currentWords.elementAt(idx).showWord(true, Color.BLACK, true);
				unknown++;
			}
		}
		
		// show bonus message
		int modeGame = getGameMode();
		// The timed bonus is given only when every word was found: 500 points, plus 20 per word
		// when there are more than 10, so 15 words give 800 and 10 give 500.
		if (modeGame == Registry.MODE_TIMED && unknown == 0)
		{
			int count = currentWords.size();
			int bonus = 500;
			if (count > 10) bonus += (count * 20);
			
			TextView tv = (TextView)findViewById(R.id.txtBonusScore);
			tv.setText("+" + bonus + " points"); 
			
			LinearLayout ll = (LinearLayout)findViewById(R.id.llBonusScore);
			ll.setVisibility(View.VISIBLE);
			ll.startAnimation(animFadein);
			
			gm.score += bonus;
			bonusShown = true;

			updateScoreInfo();
		}
	}

	protected void updateLevelPassed() {
		// A mode with no case here leaves bLevelPassed as it was; startGame sets it to false at
		// the start of each level.
		switch (getGameMode()) {
		case Registry.MODE_TIMED:
			bLevelPassed = gm.isLevelPassed();
			break;
		case Registry.MODE_SURVIVAL:
			bLevelPassed = gm.time > 0;
			break;
		case Registry.MODE_SHARPSHOOTER:
			bLevelPassed = gm.time > 0;
			break;
		case Registry.MODE_LEISURE:
			bLevelPassed = true;
			break;
		}
	}

	protected void displayTimeUp() {
		String title;
		if (bLevelPassed)
			title = getString(R.string.title_nextlevel);
		else
			title = getString(R.string.title_gameover);
		
		showGameOverMessage(
				true,
				title,
				bLevelPassed ? getString(R.string.next_level) : getString(R.string.game_over));
	}

	protected void startGame() {
		// Hides the end panel and bonus, resets the stats, then starts the timer before enabling
		// input.
		showGameOverMessage(false, null, null);
		
		// reset the stats
		stats.reset();
		
		// set level passed as false.
		bLevelPassed = false;
		
		startGameTimer();
		bGameStarted = true;
		idxCurrentWord = 0;
	}

	private void startGameTimer() {
		// A TimerTask can be scheduled only once, so each start makes a new task; any old timer is
		// cancelled first, so only one ticks at a time.
		taskTimer = new TickHandler();
		if (timerGame != null) timerGame.cancel();
		timerGame = new Timer();
		timerGame.scheduleAtFixedRate(taskTimer, 1000, 1000);
	}

	private void initButtons() {
		// End-panel buttons use 55% of the base font size and only post messages to the handler.
		float size = this.basefontSize * 0.55f;

		Button btn = (Button) findViewById(R.id.btnGameOverContinue);
		btn.setTextSize(size);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message msg = Message.obtain();
				msg.arg1 = MSG_GAMEEND_DIALOG_DONE;
				handler.sendMessage(msg);
			}
		});
		
		btn = (Button)findViewById(R.id.btnStats);
		btn.setTextSize(size);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message msg = Message.obtain();
				msg.arg1 = MSG_SHOW_GAME_STATS;
				handler.sendMessage(msg);
			}
		});
	}

	protected void showGameOverMessage(boolean bOver, String title, String str) {
		LinearLayout llGame = (LinearLayout) findViewById(R.id.formMainGameButtons);
		LinearLayout llOver = (LinearLayout) findViewById(R.id.formGameOver);
			
		if (bOver) {
			llGame.setVisibility(View.INVISIBLE);
			llOver.setVisibility(View.VISIBLE);

			// A null title or message keeps the text already on the panel.
			if (title != null) {
				TextView tv = (TextView) findViewById(R.id.txtLevelDone);
				tv.setText(title);
			}
			
			if (str != null) {
				TextView tv = (TextView) findViewById(R.id.txtGameOverMessage);
				tv.setText(str);			
			}
		} else {
			llGame.setVisibility(View.VISIBLE);
			
			llOver.setVisibility(View.INVISIBLE);
			hideBonusText();
		}
		
		showStatsButton(bOver);
	}
	
	private void showStatsButton(boolean gameover) {
		Button btn = (Button)findViewById(R.id.btnStats);
		// Stats are shown on the end panel and, during play, only in timed mode.
		btn.setVisibility(Button.GONE);
		if (gameover)
			btn.setVisibility(Button.VISIBLE);
		else if (getGameMode() == Registry.MODE_TIMED)
			btn.setVisibility(Button.VISIBLE);
			
		btn.invalidate();
	}

	protected void stopGameTimer() {
		// Clearing the fields lets startGameTimer and later calls tell that no timer is running.
		if (timerGame != null) {
			timerGame.cancel();
			timerGame = null;
			taskTimer = null;
		}
	}

	/**
	 * Runs on the Timer thread. While time is positive it posts a tick; in leisure mode the first
	 * tick sets time to -1, after which nothing is posted.
	 */
	class TickHandler extends TimerTask {
		public void run() {
			if (gm.time > 0) {
				Message msg = Message.obtain();
				msg.arg1 = MSG_TIMER_UPDATE;
				handler.sendMessage(msg);
			}

			// time is up, unless the mode has no timer
			if (gm.time <= 0 && (getGameMode() != Registry.MODE_LEISURE)) {
				// At zero or below it posts MSG_GAME_ENDED every tick until that message's
				// handling stops the timer, closing any open exit dialog first.
				if (dlgExitConfirmation != null
						&& dlgExitConfirmation.isShowing())
					dlgExitConfirmation.cancel();
				sendLevelCompleteMessage();
			}
		}
	}

	private void sendLevelCompleteMessage() {
		Message msg = Message.obtain();
		msg.arg1 = MSG_GAME_ENDED;
		handler.sendMessage(msg);
	}

	/**
	 * arg2 is 1 after a save, which makes MSG_GAME_EXIT skip the high-score check, and 0
	 * otherwise.
	 */
	private void sendExitGameMessage(int bSaving) {
		Message msg = Message.obtain();
		msg.arg1 = MSG_GAME_EXIT;
		msg.arg2 = bSaving;
		handler.sendMessage(msg);
	}

	private void sendGameSaveDoneMessage() {
		Message msg = Message.obtain();
		msg.arg1 = MSG_GAME_SAVE_DONE;
		handler.sendMessage(msg);
	}

	class MyExitListener implements DialogInterface.OnClickListener {
		Activity act;

		public MyExitListener(Activity act) {
			this.act = act;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Save writes the game and exits. Quit on an unpassed level deletes any saved game and
			// exits. Next on a passed level either ends a leisure level at once or sets the time
			// to 0 so the next tick ends it. Any other button leaves the game running.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				dialog.dismiss();
				saveCurrentGame();
			} else if (which == DialogInterface.BUTTON_NEUTRAL) {
				if (gm.isLevelPassed() == false) {
					Registry reg = Registry.getInstance(ActGame.this);
					SharedPreferences sp = reg.getHandle();
					clearSavedGame(sp, sp.edit());
					dialog.dismiss();
					showAdMobInterstitialAd();
					sendExitGameMessage(0);
				} else 
				{
					if (getGameMode() == Registry.MODE_LEISURE)
					{
						sendLevelCompleteMessage();
						
						Registry reg = Registry.getInstance(ActGame.this);
						reg.incrementGameUsageCount();
						showAdMobInterstitialAd();
					}else
					{
						updateTimer(0);
					}
				}
			} else {
				dialog.cancel();
			}
		}
	}

	private void saveCurrentGame() {
		// The timer is stopped inside startSaveProgressDialog, so the time cannot change while the
		// worker thread writes it.
		startSaveProgressDialog();

		SaveGameTask gameSaver = new SaveGameTask(this);
		Thread t = new Thread(gameSaver);
		t.start();
	}

	private void startSaveProgressDialog() {
		// Stop the game timer. prevent the save problems.
		stopGameTimer();
		
		if (dlgSave != null) {
			stopSaveProgresDialog();
		}
		
		if (Build.VERSION.SDK_INT >= 11)
			dlgSave = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		else
			dlgSave = new ProgressDialog(this);
		dlgSave.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dlgSave.setTitle("Save Game");
		dlgSave.setMessage("Saving current game. Please wait.");
		dlgSave.show();
	}

	private void stopSaveProgresDialog() {
		if (dlgSave != null) {
			dlgSave.dismiss();
			dlgSave = null;
		}
	}

	class SaveGameTask implements Runnable {
		ActGame act;

		public SaveGameTask(ActGame act) {
			this.act = act;
		}

		/**
		 * The two-second sleep keeps the save dialog on screen before MSG_GAME_SAVE_DONE is
		 * posted.
		 */
		public void run() {
			saveGameInformation();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			sendGameSaveDoneMessage();
		}
	}

	// write game to shared preferences
	private void saveGameInformation() {
		// Runs on the save thread. Earlier guessed-word keys are removed first so that no entries
		// remain from a longer earlier save.
		Registry reg = Registry.getInstance(this);
		SharedPreferences sp = reg.getHandle();

		SharedPreferences.Editor ed = sp.edit();

		// clearout previous settings.
		clearSavedGame(sp, ed);

		// set all new properties.
		int count = currentWords.size();
		int countGuessed = 0;
		int keyIndex = 0;
		// Only words already found are saved, under contiguous keys save_guessed0 ..
		// save_guessed(countGuessed - 1).
		for (int idx = 0; idx < count; idx++) {
			WordContainer wc = currentWords.elementAt(idx);
			if (wc != null && wc.isDisplayed()) {
				String strKey = "save_guessed" + String.valueOf(keyIndex);
				keyIndex++;
				ed.putString(strKey, wc.word);
				countGuessed++;
			}
		}

		// set save flag.
		ed.putBoolean("save_saved", true);
		ed.putInt("save_wordcount", countGuessed);
		ed.putInt("save_mode", getGameMode());
		ed.putInt("save_level", gm.gameLevel);
		ed.putInt("save_time", gm.time);
		ed.putInt("save_score", gm.score);
		ed.putInt("save_maxscore", gm.maxScore);
		ed.putInt("save_passing", gm.passingScore);
		ed.putString("save_word", gm.strMainWord);
		String strLetters = String.valueOf(gm.letters);
		ed.putString("save_letters", strLetters);
		ed.commit();
	}

	private void clearSavedGame(SharedPreferences sp, SharedPreferences.Editor ed) {
		// clearout previous settings.
		int count = sp.getInt("save_wordcount", 0);
		for (int idx = 0; idx < count; idx++) {
			ed.remove("save_guessed" + String.valueOf(idx));
		}

		// clear save flag.
		ed.putInt("save_wordcount", 0);
		ed.putBoolean("save_saved", false);
		ed.commit();
	}

	class ListenerLoadGame implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// BUTTON1 is the positive button, which loads the saved game; any other button deletes
			// the save and starts a new game.
			if (which == DialogInterface.BUTTON1) {
				loadPreviousGame();
			} else {
				Registry reg = Registry.getInstance(ActGame.this);
				SharedPreferences sp = reg.getHandle();
				clearSavedGame(sp, sp.edit());
				createNewGame(-1);
			}
		}
	}

	private void loadPreviousGame() {
		startLoadProgressDialog();

		LoadGameTask gameLoader = new LoadGameTask(this);
		Thread t = new Thread(gameLoader);
		t.start();
	}

	private void startLoadProgressDialog() {
		if (dlgLoad != null) {
			stopLoadProgresDialog();
		}
		
		if (Build.VERSION.SDK_INT >= 11)
			dlgLoad = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		else
			dlgLoad = new ProgressDialog(this);
		
		
		dlgLoad.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dlgLoad.setTitle("Load Game");
		dlgLoad.setMessage("Loading saved game. Please wait.");
		dlgLoad.show();
	}

	private void stopLoadProgresDialog() {
		if (dlgLoad != null) {
			dlgLoad.dismiss();
			dlgLoad = null;
		}

	}

	class LoadGameTask implements Runnable {
		ActGame act;

		public LoadGameTask(ActGame act) {
			this.act = act;
		}

		/**
		 * Posts nothing itself; loadGameInformation passes MSG_GAME_LOAD_DONE to
		 * gm.createNewLoadedGame, and the sleep only delays this worker thread's end.
		 */
		public void run() {
			loadGameInformation();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadGameInformation() {
		Registry reg = Registry.getInstance(this);
		SharedPreferences sp = reg.getHandle();

		// make the saved mode the current mode.
		int mode = sp.getInt("save_mode", 0);
		
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("mode", mode);
		ed.commit();

		// set all new properties.
		boolean bSaved = sp.getBoolean("save_saved", false);

		if (bSaved) {

			if (gm == null)
				gm = new GameMaster(this);

			String strWord = sp.getString("save_word", "");
			int level = sp.getInt("save_level", 1);

			// With no stored time the game resumes with two minutes.
			int time = sp.getInt("save_time", TWO_MINUTES);
			int levelscore = sp.getInt("save_score", 0);
			int maxscore = sp.getInt("save_maxscore", 0);
			int passingscore = sp.getInt("save_passing", 0);

			gm.letters = new char[MAX_WORD_LENGTH];
			// Letters fall back to the saved main word, and the loop below needs at least
			// MAX_WORD_LENGTH characters in whichever string is used.
			String str = sp.getString("save_letters", strWord);
			
			for (int idx = 0; idx < MAX_WORD_LENGTH; idx++) {
				gm.letters[idx] = str.charAt(idx);
			}
			gm.createNewLoadedGame(strWord, MSG_GAME_LOAD_DONE, level, time,
					levelscore, maxscore, passingscore);
		}
	}

	private void continueLoadingPreviousGame() {
		Registry reg = Registry.getInstance(this);
		SharedPreferences sp = reg.getHandle();

		int count = sp.getInt("save_wordcount", 0);
		// Rebuilds every word view, then reveals each still-hidden container whose word matches a
		// saved guess, lowering wordsLeftToGuess for each one.
		addWords();
		wordsLeftToGuess = currentWords.size();

		int numWords = currentWords.size();

		for (int idx = 0; idx < count; idx++) {
			String strKey = "save_guessed" + String.valueOf(idx);
			String strCurrentGuess = sp.getString(strKey, null);

			for (int idx2 = 0; idx2 < numWords; idx2++) {
				WordContainer wc = currentWords.elementAt(idx2);
				if (wc != null && strCurrentGuess != null
						&& wc.isDisplayed() == false) {
					if (wc.word.equalsIgnoreCase(strCurrentGuess)) {
						wc.showWord(true);
						wordsLeftToGuess--;
					}
				}
			}
		}

		initScoreAndTime();
		initHighScoreAndCurrentLevel();
		// The save is deleted once restored, so the same game is not offered for loading again.
		clearSavedGame(sp, sp.edit());
	}

	private boolean isHighScore(GameMaster gm) {
		boolean ret = false;

		Registry reg = Registry.getInstance(this);

		// The score counts as high when it is at least any stored score for the same mode; with no
		// entry for the mode, or no mode stored, it is not.
		Vector<ScoreInfo> scores = reg.loadAndSortScores();
		int count = scores.size();
		int mode = reg.getHandle().getInt("mode", -1);

		if (mode == -1)
			return false;
		// check if its in the top scores for its mode.
		if (count > 0) {
			for (int idx = 0; idx < count; idx++) {
				ScoreInfo si = scores.elementAt(idx);
				if (si.mode == mode) {
					if (gm.score >= si.score) {
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}

	private void displayHighScoreDialog() {
		// Any dialog still showing is closed first, so only one name dialog is open at a time.
		if (dlgHighScoreName != null && dlgHighScoreName.isShowing())
			dlgHighScoreName.dismiss();
		
		if (Build.VERSION.SDK_INT >= 11)
		{
			dlgHighScoreName = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog);
		}
		else
			dlgHighScoreName = new Dialog(this);

		dlgHighScoreName.setTitle("New High Score");
		dlgHighScoreName.setContentView(R.layout.nameentry);
		
		EditText et = (EditText)dlgHighScoreName.findViewById(R.id.editName);
		if (et != null)
		{
			et.selectAll();
			et.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (clickedHighscoreName == false)
					{
						clickedHighscoreName = true;
						((EditText)v).setText("");
					}
				}
			});
		}
		
		// Each button posts MSG_HIGHSCORE_SUBMIT, whose handling finishes the activity; Cancel
		// sends a null name, which is stored as "Anonymous".
		Button btn = (Button)dlgHighScoreName.findViewById(R.id.btnSubmitScore);	
		btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// get text from name and submit as new high score.
				EditText et = (EditText)dlgHighScoreName.findViewById(R.id.editName);
				
				String name = new String(et.getText().toString());
				sendSubmitHighScoreMessage(name);
				Utility.showVirtualKeyboard(ActGame.this, et, false);
				dlgHighScoreName.dismiss();
				clickedHighscoreName = false;
			}
		});
		
		btn = (Button)dlgHighScoreName.findViewById(R.id.btnOnline);	
		btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// get text from name and submit as new high score.
				EditText et = (EditText)dlgHighScoreName.findViewById(R.id.editName);
				
				String name = new String(et.getText().toString());
				sendSubmitHighScoreMessage(name, SUBMIT_ONLINE);
				Utility.showVirtualKeyboard(ActGame.this, et, false);
				dlgHighScoreName.dismiss();
				clickedHighscoreName = false;
			}
		});
		
		btn = (Button)dlgHighScoreName.findViewById(R.id.btnCancel);	
		btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// submit without a name.
				EditText et = (EditText)dlgHighScoreName.findViewById(R.id.editName);
				
				sendSubmitHighScoreMessage(null);
				Utility.showVirtualKeyboard(ActGame.this, et, false);
				dlgHighScoreName.dismiss();
				clickedHighscoreName = false;
			}
		});
		
		dlgHighScoreName.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// submit without a name.
				EditText et = (EditText)dlgHighScoreName.findViewById(R.id.editName);
				
				sendSubmitHighScoreMessage(null);
				Utility.showVirtualKeyboard(ActGame.this, et, false);
				dlgHighScoreName.dismiss();
				clickedHighscoreName = false;
				dlgHighScoreName = null;
			}
		});
		// Not cancelable, so the back key cannot close it; the cancel listener runs only if
		// cancel() is called.
		dlgHighScoreName.setCancelable(false);
		
		dlgHighScoreName.show();
	}

	public void sendSubmitHighScoreMessage(String name)
	{
		sendSubmitHighScoreMessage(name, 0);
	}
	
	public void sendSubmitHighScoreMessage(String name, int online) {
		Message msg = Message.obtain();
		msg.arg1 = MSG_HIGHSCORE_SUBMIT;
		msg.obj = name;
		msg.arg2 = online;
		handler.sendMessage(msg);
	}

	/**
	 * Overwrites the lowest stored score for the mode, with ties going to the later entry: for
	 * scores 500, 300, 300 the last 300 is replaced. With no entry for the mode nothing is
	 * written.
	 */
	private void setNewHighScore(String name, int level, int score, int mode) {
		Registry reg = Registry.getInstance(this);

		Vector<ScoreInfo> scores = reg.loadAndSortScores();
		int size = scores.size();

		if (size > 0) {
			int idxReplace = -1;
			int lowScore = 0;
			for (int idx = 0; idx < size; idx++) {
				ScoreInfo si = scores.elementAt(idx);
				if (mode == si.mode) {
					// lowScore 0 stands for no candidate yet, so the first matching entry, or any
					// entry after one scoring 0, is taken.
					if (lowScore == 0) {
						lowScore = si.score;
						idxReplace = idx;
					} else if (si.score <= lowScore) {
						lowScore = si.score;
						idxReplace = idx;
					}
				}
			}

			if (idxReplace >= 0) {
				ScoreInfo si = scores.elementAt(idxReplace);
				int index = si.index;
				SharedPreferences sp = reg.getHandle();

				SharedPreferences.Editor ed = sp.edit();
				// The ScoreInfo index, not its position in the sorted list, picks the preference
				// keys to overwrite.
				ed.putString("hsname" + index, name);
				ed.putInt("hslevel" + index, level);
				ed.putInt("hsscore" + index, score);
				ed.putInt("hsmode" + index, mode);
				ed.commit();
			}
		}
	}
	
	private void initGoogleAdSense() {
	}
	
	private void resetGoogleAdSense()
	{
	}
	
	// AdMob events.
	private void initAdMobInterstitialAd()
	{
		// Premium users get no ad helper, so showAdMobInterstitialAd returns at once; ads are also
		// loaded only when getInstalledFromGooglePlay does not return 1.
		bAdIniting = true;
		if ( isPremiumEnabled() )
		{
			admob = null;
			bAdIniting = false;
		} else
		{
			if (reg.getInstalledFromGooglePlay(this) != 1)
			{
				bAdAvailable = false;
				admob = AdMobHelper.getInstance();
				admob.load(this, handler, MSG_ADMOB_EVENT);
				showAdMobInterstitialAd();
			}
			
			bAdIniting = false;
		}
	}
	
	
	private boolean isPremiumEnabled()
	{
		boolean ret = false;
		
		SharedPreferences sp = reg.getHandle();
		if (EncryptedRegistry.isPremiumEnabled(sp))
		{
			ret = true;
		}
		
		return ret;
	}
	
	private void handleAdMobEvent(Message msg) {
		switch(msg.arg1) {
		}
	}
		
	private void showGameStats() {
		// GameStats is shared through getInstance, so the current words are handed over before
		// ActStat opens.
		stats.setCurrentWords(this.currentWords);
		
		Intent i = new Intent(ActGame.this, ActStat.class);
		startActivity(i);
	}
	
	/**
	 * Ad Mob
	 */
	private void showAdMobInterstitialAd() {
		// Ads wait until the game usage count reaches its threshold. Once the separate ad counter
		// reaches its own threshold, an in-house ad is shown and both counts are reset. Until then
		// each allowed call raises that counter and shows a ready interstitial, then loads the
		// next one.
		if (admob == null) return;
		
		boolean bCanShowAdFromUsageCount = false;

		Registry reg = Registry.getInstance(this);
		int c = reg.getGameUsageCount();
		if (c >= Registry.GAME_USAGE_COUNT_THRESHOLD)
		{
			bCanShowAdFromUsageCount = true;
		}
		
		int myAdCounter = reg.getMyAdCounter();
		if (myAdCounter >= Constants.MY_AD_COUNTER_THRESHOLD) {
			if (bCanShowAdFromUsageCount && !bAdIniting) {
				reg.setMyAdCounter( 0);
				showBrivovoAd();
				reg.resetGameUsageCount();
			}
		} else {
		
			if (bCanShowAdFromUsageCount)
				reg.setMyAdCounter( myAdCounter + 1);
			
			if (admob.isRadyToShow())
			{
				if (bCanShowAdFromUsageCount)
				{
					admob.showInterstitialAd();
					reg.resetGameUsageCount();
					admob.load(this, handler, MSG_ADMOB_EVENT);
				}
			} else if (!admob.isLoadingInterstitialAd())
				admob.load(this, handler, MSG_ADMOB_EVENT);
		}
	}
	
	private void showBrivovoAd()
	{
		// Opens ActShowMyAd only for non-premium users.
		if (!isPremiumEnabled())
		{
			Intent i = new Intent(this, ActShowMyAd.class);
			startActivity(i);
		}
	}

	private void hideBonusText()
	{
		LinearLayout ll = (LinearLayout)findViewById(R.id.llBonusScore);
		// After a shown bonus the panel fades out; otherwise it is removed from the layout at
		// once.
		if (bonusShown)
		{
			bonusShown = false;
			ll.startAnimation(animFadeout);
		}
		else
			ll.setVisibility(View.GONE);
	}

	@Override
	public void onSignInFailed() {
		// A failed sign-in ends the activity only when a score post was waiting; otherwise it just
		// clears the flag.
		if (bPostScore) finish();
		bPostScore = false;
	}

	@Override
	public void onSignInSucceeded() {
		// Posts the waiting score, then finishes, which completes the exit that
		// MSG_HIGHSCORE_SUBMIT handling left pending.
		if (bPostScore) {
			postCurrentScore();
			bPostScore = false;
			finish();
		}
	}
	
	private void postCurrentScore() {
		initGoogleApiClient();
		// The leaderboard is chosen by game mode; submitScore returns nothing here, so the toast
		// is shown without waiting for a result.
		String strid = OnlineScoresHelper.getStringByMode(getResources(), getGameMode());
		Games.Leaderboards.submitScore(gac, strid, gm.score);
		
		Toast.makeText(this, "Score posted online.", Toast.LENGTH_SHORT).show();
	}

	private void initGoogleApiClient() {
		// The API client is taken from the game helper on first use and kept for later posts.
		if (gac == null) 
			gac = getGameHelper().getApiClient();
	}
}
