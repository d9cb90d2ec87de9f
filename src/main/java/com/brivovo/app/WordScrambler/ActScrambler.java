/*
 * Runs the game's start screen: a splash view held up by a background thread for about three
 * seconds, then a fade into a main menu whose title and items slide in one after another, over a
 * surface where a worker thread draws AnimBall items on a colored, striped background. All view
 * work goes through MessageHandler, so the worker threads, dialog buttons, billing callbacks and
 * animation callbacks post message codes instead of touching views. Menu taps store the chosen id
 * in idSelectedMenuItem and post MSG_START_NEXT_ACTIVITY, which starts a game mode or the settings
 * screen, toggles sound, or exits. It also checks and sells a premium upgrade through
 * BillingHelper, hides the ad view once premium is stored, and offers rating, what's-new and
 * leaderboard prompts.
 */
package com.brivovo.app.WordScrambler;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.brivovo.Utils.Constants;
import com.brivovo.Utils.DropAnimation;
import com.brivovo.Utils.Registry;
import com.brivovo.Utils.Utility;
import com.brivovo.WordScrambler.R;
import com.brivovo.billing.BillingHelper;
import com.brivovo.billing.BuyingListener;
import com.brivovo.billing.CheckingListener;
import com.brivovo.billing.ConnectionListener;
import com.brivovo.billing.PurchaseData;
import com.brivovo.billing.PurchasesInfo;
import com.brivovo.lib.AdMobHelper;
import com.brivovo.lib.EncryptedRegistry;

import java.util.Vector;

public class ActScrambler extends BaseGameActivity {
	/**
	 * Message codes handled by MessageHandler. That switch also uses DropAnimation's codes as case
	 * labels, so these values must differ from those, because duplicate constant case labels do
	 * not compile.
	 */
	static final int MSG_SCRAMBLER_BASELINE = 100;
	static final int MSG_SPLASHDONE 		= 101;
	static final int MSG_LICENSE_AGREED		= 102;
	static final int MSG_LICENSE_DISAGREED 	= 103;
	static final int MSG_RESET_AGREED 		= 104;
	static final int MSG_RESET_DISAGREED 	= 105;
	static final int MSG_RESUME 			= 106;
	static final int MSG_UPDATE_ADWAIT_COUNTER = 107;
	static final int MSG_ANIMATE_MENUS   	= 108;
	static final int MSG_DROPOUT_MENUS   	= 109;
	static final int MSG_RATE_AGREED   		= 110;
	static final int MSG_RATE_DISAGREED   	= 111;
	static final int MSG_START_NEXT_ACTIVITY = 112;	
	static final int MSG_INVALID_INSTALL	= 113;
	static final int MSG_RESUME_BACKGROUND_ANIMATION = 114;
	static final int MSG_CHECK_ASK_PREMIUM 	= 115; 
	static final int MSG_BUY_PREMIUM 		= 116; 
	static final int MSG_PURCHASE_COMPLETE 	= 117; 
	static final int MSG_PREMIUM_INVALIDATED 	= 118; 
	public static final String MYTAG = "WordScrambler";
	
	/**
	 * Image buttons that get the same touch and click listeners as the menu rows in
	 * setupButtonHandlers. Each click ends up in startItemSelected keyed by these ids.
	 */
	static final int[] idImageButtons = { 
		R.id.btnSound, 
		R.id.btnExit,  
		R.id.btnPrevBg, 
		R.id.btnNextBg
	};
	
	/**
	 * Menu rows wired in setupButtonHandlers. Each id is also a case in startItemSelected and in
	 * the drop animation chains in MessageHandler.
	 */
	static final int[] idMenuItems   = { 
		R.id.llTimed,
		R.id.llSurvival,
		R.id.llWizard,	
		R.id.llScores,
		R.id.llContinue,
		R.id.llLeisure,
	};

	// keeps the splash screen up for a few seconds
	// before switching to the main menu
	class WaiterTask implements Runnable {
		/**
		 * Number of 100 ms ticks to sleep, not seconds.
		 */
		long wait;
		boolean bExit;
		
		public WaiterTask(long secs) {
			// For example, WaiterTask(3) gives 30 ticks, so about 3 seconds before MSG_SPLASHDONE
			// is posted.
			wait = secs * 10;
		}
		/**
		 * Only sets a flag. The running loop notices it on its next 100 ms tick, which is why
		 * stopWaiterTask can join with a short timeout.
		 */
		public void stop() {
			bExit = true;
		}
		public void run() {
			// The flag is cleared at the start of every run, so the single WaiterTask kept in the
			// waiter field can be started again by a later displaySplashScreen.
			bExit = false;
			for (int idx=0; idx<wait; idx++) {
				try {
					Thread.sleep(100);
					if (bExit)
						break;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A stopped waiter posts nothing, so the splash never switches to the menu after
			// stopWaiterTask has run.
			if (!bExit && handler != null) {
				Message msg = Message.obtain();
				msg.what = MSG_SPLASHDONE;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Created on the main thread in onCreate, so every case below runs on the main thread even
	 * when the message comes from the waiter thread, a billing callback or a dialog button. Shared
	 * fields such as billingConnected, isBuying and idSelectedMenuItem are read here.
	 */
	@SuppressLint("HandlerLeak")
	class MessageHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Drop-out chain: each DropAnimation reports its start with the view id in arg1, and
			// the handler then starts the next row. The order is title, Continue, Timed, Survival,
			// Wizard, Leisure, Scores. When Scores starts it posts MSG_START_NEXT_ACTIVITY.
			case DropAnimation.MSG_DROPOUTANIM_STARTED:
				int id = msg.arg1;
				switch (id) {
				case R.id.rlTitle:
					daContinue = new DropAnimation();
					daContinue.animateDropout(ActScrambler.this,  R.id.llContinue, DropAnimation.SIDE_LEFT, ANIMATION_LENGTH, false, handler);
					break;
				case R.id.llContinue:
					daTimed = new DropAnimation();
					daTimed.animateDropout(ActScrambler.this, R.id.llTimed, DropAnimation.SIDE_LEFT, ANIMATION_LENGTH, false, handler);
					break;
				case R.id.llTimed:
					daSurvival = new DropAnimation();
					daSurvival.animateDropout(ActScrambler.this, R.id.llSurvival, DropAnimation.SIDE_LEFT, ANIMATION_LENGTH, false, handler);
					break;
				case R.id.llSurvival:
					daWizard = new DropAnimation();
					daWizard.animateDropout(ActScrambler.this, R.id.llWizard, DropAnimation.SIDE_LEFT, ANIMATION_LENGTH, false, handler);
					break;
				case R.id.llWizard:
					daScores = new DropAnimation();
					daScores.animateDropout(ActScrambler.this,  R.id.llLeisure, DropAnimation.SIDE_LEFT, ANIMATION_LENGTH, false, handler);
					break;
				// Leisure and Scores both reuse the daScores field, so only the most recent of
				// those animations stays referenced.
				case R.id.llLeisure:
					daScores = new DropAnimation();
					daScores.animateDropout(ActScrambler.this,  R.id.llScores, DropAnimation.SIDE_LEFT, ANIMATION_LENGTH, false, handler);
					break;
				case R.id.llScores: 
					Message m = Message.obtain();
					m.what = MSG_START_NEXT_ACTIVITY;
					handler.sendMessage(m);
					break;
				}
				break;
			// Drop-in chain, started by MSG_ANIMATE_MENUS at Continue. Each row's start triggers
			// the next row sliding in from the right, in the same order as the drop-out chain.
			case DropAnimation.MSG_DROPANIM_STARTED:
				id = msg.arg1;
				switch (id) {
				case R.id.llContinue:
					daTimed = new DropAnimation();
					daTimed.animateDrop(ActScrambler.this,  R.id.llTimed, DropAnimation.SIDE_RIGHT, ANIMATION_LENGTH, false, handler);
					break;
				case R.id.llTimed:
					daSurvival = new DropAnimation();
					daSurvival.animateDrop(ActScrambler.this,  R.id.llSurvival, DropAnimation.SIDE_RIGHT, ANIMATION_LENGTH, false, handler);
					break;
				case R.id.llSurvival:
					daWizard = new DropAnimation();
					daWizard.animateDrop(ActScrambler.this,  R.id.llWizard, DropAnimation.SIDE_RIGHT, ANIMATION_LENGTH, false, handler);
					break;
				case R.id.llWizard:
					daScores = new DropAnimation();
					daScores.animateDrop(ActScrambler.this,  R.id.llLeisure, DropAnimation.SIDE_RIGHT, ANIMATION_LENGTH, false, handler);
					break;
				case R.id.llLeisure:
					daScores = new DropAnimation();
					// Passing a null handler means the Scores row reports nothing back, so the
					// drop-in chain ends here.
					daScores.animateDrop(ActScrambler.this,  R.id.llScores, DropAnimation.SIDE_RIGHT, ANIMATION_LENGTH, false, null);
					break;
				case R.id.llScores: 
					break;
				}
				break;
			// Order matters: the animation thread needs the SurfaceView from the flipper layout,
			// setMainWindow flips to the menu and wires the buttons, and only then is the license
			// or rating dialog shown.
			case MSG_SPLASHDONE:
				// start the animation thread
				startBackgroundAnimation();
				setMainWindow();

				// then show the license agreement
				displayLicenseAgreement();
				break;
			case MSG_INVALID_INSTALL:
				finish();
				break;
			// Stores the choice only; the menu is already up behind the dialog.
			case MSG_LICENSE_AGREED: 
				enableLicense(true);
				break;
			// Clearing the what's-new flag makes that dialog appear again on the next launch,
			// after the user has agreed.
			case MSG_LICENSE_DISAGREED: 
				enableLicense(false);
				resetWhatsNewDialog();
				finish();
				break;
			// After a registry reset, the sound icon and the Continue row are refreshed from the
			// new stored values.
			case MSG_RESET_AGREED: {
				Registry reg = Registry.getInstance(ActScrambler.this);
				reg.resetRegistry();
				updateSoundIcon();
				updateLoadGameText();
				Toast.makeText(ActScrambler.this, "Settings have been reset", Toast.LENGTH_SHORT).show(); 
				break; }
			// Posted 400 ms after onResume. It refreshes the Continue row and, when bRestartDropin
			// is set, replays the menu drop-in exactly once.
			case MSG_RESUME: {
				updateLoadGameText(); 
				
				if (bRestartDropin) {
					bRestartDropin = false;
					Message m = Message.obtain();
					m.what = MSG_ANIMATE_MENUS;
					handler.sendMessage(m);
				}			
				break; }
			// Menu bitmaps are assigned just before the rows slide in. The title animation gets no
			// handler so it starts no chain. The Continue animation gets the handler, which starts
			// the drop-in chain.
			case MSG_ANIMATE_MENUS: 
				setupMenuImages();
				ImageView iv = (ImageView)findViewById(R.id.imgHeader);
				iv.setImageBitmap(bmpTitle);
				iv.postInvalidate();
				daTitle.animateDrop(ActScrambler.this, R.id.rlTitle, DropAnimation.SIDE_TOP, ANIMATION_LENGTH, false, null);
				daContinue = new DropAnimation();
				daContinue.animateDrop(ActScrambler.this, R.id.llContinue, DropAnimation.SIDE_RIGHT, ANIMATION_LENGTH, false, handler);
				break;
			case MSG_DROPOUT_MENUS:
				daTitle.animateDropout(ActScrambler.this, R.id.rlTitle, DropAnimation.SIDE_TOP, ANIMATION_LENGTH, false, handler);				
				break;
			case MSG_RATE_AGREED: {
				Utility.rateThisApplication(ActScrambler.this, "com.brivovo.WordScrambler");				
				dlgRateUs = null;
				Registry reg = Registry.getInstance(ActScrambler.this);				
				reg.updateUsageCountRated();
				break; }
			case MSG_RATE_DISAGREED: 
				dlgRateUs = null;
				break;
			// Runs the action for the id stored by clickButton; msg.arg1 is not read here.
			case MSG_START_NEXT_ACTIVITY: 
				startItemSelected(idSelectedMenuItem);
				break;
			// The animator only unpauses if its thread is still looping, and it re-reads the
			// background color as it does.
			case MSG_RESUME_BACKGROUND_ANIMATION:			      
				if (animator != null && animator.isRunning()) {
					animator.resume();
				}
				break;					
			case MSG_CHECK_ASK_PREMIUM:
				checkAskToUpgradePremium();				
				break;
			case MSG_BUY_PREMIUM:
				// CHOICE_POSITIVE is the "Upgrade" choice of the upgrade dialog
				if (msg.arg1 == Utility.CHOICE_POSITIVE) {
					// billingConnected is set by the ConnectionListener in initAndConnectBilling.
					// If billing is not connected, the user gets an error and the helper is torn
					// down instead of starting a purchase.
					if (billingConnected) {
						if (!isBuying) {
							// isBuying, set by onBuyProcessStarted, blocks a second purchase flow
							// while one is in progress. It is cleared on error or when the
							// purchase result arrives.
							biller.buyProductAsync(ActScrambler.this, "premium_noads_1268264505", Utility.readEncryptedDeviceId(ActScrambler.this), buyinglistener); 
						} 
					} else {
						Utility.showMessageDialog(ActScrambler.this, "Error Message", 
								"Billing service is currently not connected. Please try again later.");
						disconnectBilling();
					}
				} else {
					Utility.showMessageDialog(ActScrambler.this, "Message", 
							"You can upgrade to premium anytime in the Settings menu.");
					disconnectBilling();
				}
				break;					
			// Premium is stored only when the returned product id matches the upgrade item.
			// Billing is disconnected in every case, including a null PurchaseData.
			case MSG_PURCHASE_COMPLETE:
				PurchaseData pd = (PurchaseData)msg.obj;
				if (pd != null) {
					if (pd.productid.equals("premium_noads_1268264505")) {
						SharedPreferences sp = reg.getHandle(); 
						EncryptedRegistry.setPremiumEnabled(sp, true);
						hideAdsIfPremiumEnabled();
					}
				}
				disconnectBilling();
				break;	
			// Sent after the purchase check has already cleared the stored premium flag, so
			// hideAdsIfPremiumEnabled now shows the ads again.
			case MSG_PREMIUM_INVALIDATED:
				hideAdsIfPremiumEnabled();
				String str = 
						"Premium edition validation error occured. " +
						"Please make sure that the account used to purchase the upgrade is the primary account in this device. " + 
						"Ads will be shown due to this validation issue.";
				Utility.showMessageDialog(ActScrambler.this, "Validation Error", str);				
				disconnectBilling();
				break;
			}			
		}
	}
	/**
	 * Must exist before any thread or listener posts to it; it is assigned in onCreate before the
	 * splash waiter starts.
	 */
	MessageHandler handler;
	
	static final int MIN_SURVIVAL = 5;
	static final int MIN_SHOOTER  = 10; 
	
	// application states
	static final int ST_INIT		  = 0;
	/**
	 * Stored in state by setMainWindow once the menu is shown; ST_INIT is set in onCreate.
	 */
	static final int ST_MAIN		  = 1;
	
	private static final String STR_RATEUS = 
			"Thank you for installing and using Word Scrambler. " +			
			"Would you like to rate Word Scrambler to help improve this application?";
	
	/**
	 * Duration passed to every DropAnimation, in milliseconds.
	 */
	private static final long ANIMATION_LENGTH = 250;
	/**
	 * Sleep between animation frames in milliseconds, which caps drawing at about 40 frames per
	 * second.
	 */
	private static final long ANIM_DELAY = 25;

	int state = 0;
	/**
	 * When true, the next MSG_RESUME replays the menu drop-in and clears the flag.
	 */
	boolean bRestartDropin;
	/**
	 * Blocks a second menu selection until onResume clears it, so a double tap on a menu row
	 * cannot start two activities.
	 */
	boolean bMenuSelected;
	ViewFlipper vf; 
	Bitmap bmpBackground;
	Bitmap bmpStripes;
	private Registry reg;
	AlertDialog dlgLicense;
	AlertDialog dlgRateUs;
	AlertDialog dlgResetConfirm;
	int idSelectedMenuItem;
	/**
	 * Records the last touched control; touch listeners set it before the click fires.
	 */
	int idCursel;
	/**
	 * Starts at 0. updateBackgroundFromRegistry rebuilds the background only when the stored color
	 * differs from this value.
	 */
	private int bgColor;
	private Point screen;
	private Thread tWaiter;
	private WaiterTask waiter;
	
	private AnimWorker animator;
	private SurfaceHolder holder;
	private Thread tAnimator;
	int curVolume;
	DropAnimation daTitle;
	DropAnimation daContinue;
	DropAnimation daTimed;
	DropAnimation daSurvival;
	DropAnimation daWizard;
	DropAnimation daScores;
	private AdView ad;
	private Bitmap bmpTitle;	
	MediaPlayer bgPlayer;
	/**
	 * Index-aligned with MENUIMAGES and bmpMenuitems, so entry i of each array refers to the same
	 * menu row. Reordering one array without the others puts the wrong picture on a row.
	 */
	private int[] MENUITEMS = {
		R.id.imgContinue,
		R.id.imgTimedMode,
		R.id.imgSurvivalMode,
		R.id.imgWizardMode,
		R.id.imgLeisureMode,
		R.id.imgScores,
	};
	private int[] MENUIMAGES = {
		R.drawable.menu_continue,
		R.drawable.menu_timed,
		R.drawable.menu_survival,
		R.drawable.menu_wizard,
		R.drawable.menu_practice,
		R.drawable.menu_settings,
	};
	/**
	 * Filled by loadMenuImages in onCreate and assigned to views by setupMenuImages during the
	 * drop-in.
	 */
	private Bitmap[] bmpMenuitems = new Bitmap[MENUIMAGES.length];
	/**
	 * Height of the scaled title bitmap. loadMenuImages subtracts it from the screen height, so
	 * loadTitleImage must run first.
	 */
	private int titleHeight;
	private BillingHelper biller;
	private boolean billingConnected;
	private AlertDialog dlgPurchaseUpgrade;
	/**
	 * True from onBuyProcessStarted until a buy error or a purchase result.
	 */
	private boolean isBuying;

	
	/**
	 * Order matters here: the handler, screen size and registry must exist before the images are
	 * scaled. The title must be scaled before the menu images because its height feeds their size.
	 * The splash layout must be set before billing runs, because hideAdsIfPremiumEnabled looks up
	 * the ad view in it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Utility.setFullscreenMode(this);
		super.onCreate(savedInstanceState);		
		
		// Game services do not sign in by themselves; sign-in starts only when a leaderboard is
		// requested.
		getGameHelper().setConnectOnStart(false);

		state = ST_INIT;
		curVolume = Utility.initMediaPlayer(this);		
		
		handler  = new MessageHandler();
		screen = Utility.getScreenDimension(ActScrambler.this);
		reg = Registry.getInstance(this);		
		
		loadTitleImage();
		loadMenuImages();
		displaySplashScreen();
		daTitle = new DropAnimation();
		// A launching intent that names a level goes straight into that game mode, while the
		// splash keeps running underneath.
		launchLevel(getIntent());
		showWhatsNewDialog();
		initAndConnectBilling();
	}
	
    /**
     * Billing is aborted and disconnected first, and the helper reference is dropped. The splash
     * waiter and animation threads are then stopped and joined before the bitmaps are recycled and
     * the music player is released.
     */
    public void onDestroy() {
    	if (biller != null) {
    		biller.abortAll();
    		biller.disconnect(this);
    		biller = null;
    	}
    	
		stopWaiterTask();
		stopBackgroundAnimation();
		if (isSignedIn()) {
			signOut();
		}
		
		Utility.resetMediaPlayer(this, curVolume);
		shutdownBackgroundMusic();
		if (dlgRateUs != null) {
			dlgRateUs.dismiss();
			dlgRateUs = null;
		}
		if (ad != null) {
			ad.destroy();
		}
		Utility.trimCache(this);
		super.onDestroy();
    }

	/**
	 * The animator thread keeps looping while paused but stops drawing, so no surface work happens
	 * while the activity is hidden.
	 */
	@Override
	public void onPause()  {
		if (ad != null) {
			ad.pause();
		}
		stopBackgroundMusic();
		if (animator != null && animator.isRunning()) {
			animator.pause();
		}
		super.onPause();
	}
	
	/**
	 * Ads, the sound icon and the background are refreshed because ActSettings or ActGame may have
	 * changed the stored values.
	 */
	@Override
	public void onResume() {
		super.onResume();
		hideAdsIfPremiumEnabled();
		
		if (ad != null) {
			ad.resume();
		}
		updateSoundIcon();
		updateBackgroundFromRegistry();
		// Clearing this lets the user pick a menu item again after returning from the activity
		// started earlier.
		if (bMenuSelected) {
			bMenuSelected = false;
		}

		// The resume refresh is delayed by 400 ms while the animation resume is posted at once, so
		// the surface animation restarts before the menu is refreshed.
		Message msg = Message.obtain();
		msg.what = MSG_RESUME;
		handler.sendMessageDelayed(msg, 400);
		handler.sendEmptyMessage(MSG_RESUME_BACKGROUND_ANIMATION);

		// restart the background music
		startBackgroundMusic();
	}
	/**
	 * Reconciles the stored premium flag with the purchases reported by the billing service. A
	 * missing purchase turns premium off; a found purchase turns it on and closes any pending
	 * upgrade prompt.
	 */
	private CheckingListener checkPurchasesListener = new CheckingListener() {

		@Override
		public void onCheckPurchaseError(Exception ex) {
		}

		@Override
		public void onCheckPurchaseDone(PurchasesInfo pi) {
			boolean purchaseValidated = false;
			// A null PurchasesInfo leaves purchaseValidated false, so it is handled like a missing
			// purchase and clears a stored premium flag.
			if (pi != null) {
				for (String s: pi.items) {
					if (s.equals("premium_noads_1268264505")) {
						purchaseValidated = true;
						break;
					}
				}
			}
			
			SharedPreferences sp = reg.getHandle();
			// MSG_PREMIUM_INVALIDATED is sent only when premium was actually on, so users without
			// premium get no warning.
			if (!purchaseValidated) {
				if (EncryptedRegistry.isPremiumEnabled(sp)) {
					EncryptedRegistry.setPremiumEnabled(sp, false);
					handler.sendEmptyMessage(MSG_PREMIUM_INVALIDATED);
				}
			} else {
				if (dlgPurchaseUpgrade != null) {
					dlgPurchaseUpgrade.dismiss();
				}
				if (!EncryptedRegistry.isPremiumEnabled(sp)) {
					EncryptedRegistry.setPremiumEnabled(sp, true);
					hideAdsIfPremiumEnabled();
				}
			}
		}
	};
	/**
	 * Tracks the purchase flow. onBuyError tears down billing, clears isBuying and shows the error
	 * text on the main thread.
	 */
	private BuyingListener buyinglistener = new BuyingListener() {
		@Override
		public void onBuyProcessStarted() {
			isBuying = true;
		}
		@Override
		public void onBuyError(Exception ex) {
			disconnectBilling();
			isBuying = false;
			final String str = "An error has occured during the upgrade process. Please try again later.\n\n" + 
					ex.getMessage();
			// called on the billing worker thread: the dialog needs the main thread
			runOnUiThread(new Runnable() {
				public void run() {
					Utility.showMessageDialog(ActScrambler.this, "Error Message", str);	
				}
			});
		}
	};
	int[] idImages = {
			R.id.imgHeader,
			R.id.imgContinue,
			R.id.imgTimedMode,
			R.id.imgSurvivalMode,
			R.id.imgWizardMode,
			R.id.imgScores,
	};
	/**
	 * Scale factors paired by index with idImages.
	 */
	float[] imgScales = {
			0.6f,
			0.3f,
			0.3f,
			0.3f,
			0.3f,
			0.3f,
	};
	
	/**
	 * BillingHelper.getInstance may return null, in which case no connection is made and only the
	 * ad visibility is updated. On connection, the premium check is posted through the handler so
	 * it runs on the main thread.
	 */
	private void initAndConnectBilling() {
		biller = BillingHelper.getInstance(getPackageName());
		if (biller != null) {
			biller.connect(this, new ConnectionListener() {
				@Override
				public void onServiceConnected() {
					billingConnected = true;
					handler.sendEmptyMessage(MSG_CHECK_ASK_PREMIUM);
				}

				@Override
				public void onServiceDisconnected() {
					billingConnected = false;
				}
			});
		}
		
		// if already paid, then ads are not shown
		hideAdsIfPremiumEnabled();
	}
	

	/**
	 * Aborts pending requests before disconnecting. The biller reference is kept, unlike in
	 * onDestroy.
	 */
	private void disconnectBilling() {
		if (biller != null) {
			biller.abortAll();
			biller.disconnect(this);
		}
	}
	/**
	 * The purchase query is started every time, even for premium users, so a purchase that is no
	 * longer reported gets revoked. Only non-premium users move the askPremium counter.
	 */
	private void checkAskToUpgradePremium() {
		SharedPreferences sp = reg.getHandle();
		// no need to solicit for upgrade if already premium!
		biller.getPurchasesAsync(checkPurchasesListener);
		if (!EncryptedRegistry.isPremiumEnabled(sp)) {
			int askPremiumCounter = sp.getInt("askPremium", 0);
	
			// The prompt appears on the 4th connection and then on every multiple of 8. For
			// example, a stored 3 becomes 4 and prompts, 7 becomes 8 and prompts, and 11 becomes
			// 12 and does not.
			if (++askPremiumCounter == 4 || askPremiumCounter % 8 == 0) { 
				dlgPurchaseUpgrade = Utility.showChoiceMessageDialog(this,
										"Premium Upgrade", 
										"Thank you for using Word Scrambler. " +
										"You can now upgrade to the premium edition with stats feature and no advertisements. " +
										"\n\nWould you like to upgrade now?",										
										"Upgrade", "Later", handler, MSG_BUY_PREMIUM, R.drawable.icon);
			}
			// The incremented counter is saved whether or not the prompt was shown.
			SharedPreferences.Editor ed = sp.edit();
			ed.putInt("askPremium", askPremiumCounter);
			ed.commit();
		} 
	}
	
	/**
	 * Requires the current layout to contain adView. Each call for a non-premium user requests a
	 * new ad and replaces the ad field that onPause, onResume and onDestroy use.
	 */
	private void hideAdsIfPremiumEnabled() {
		View v = findViewById(R.id.adView);
		SharedPreferences sp = reg.getHandle();
		if (EncryptedRegistry.isPremiumEnabled(sp)) {
			v.setVisibility(View.GONE); 
		} else {
			v.setVisibility(View.VISIBLE);
			ad = AdMobHelper.requestAdForLayout(this, R.id.adView);
		}
		v.invalidate();
	} 
	
	/**
	 * Runs once; the title bitmap is cached in bmpTitle and also published through
	 * Constants.bmpTitle.
	 */
	private void loadTitleImage() {
		if (bmpTitle == null) {
			float xmargin = screen.x * 0.9f;
			Resources res = getResources();
			BitmapFactory.Options info = Utility.loadBitmapInfo(res, R.drawable.splash);	
			// Width is 90% of the screen and height keeps the aspect ratio. For example, a 1080 px
			// screen and an 800x400 splash give pct 1.215, so the title is 972x486.
			float pct = xmargin / info.outWidth; 
			int w = (int)xmargin;
			int h = (int)(info.outHeight * pct);
			Bitmap tmp = Utility.loadScaledBitmap(res, R.drawable.splash, w, h);
			bmpTitle = Utility.getResizedBitmap(tmp, w, h);
			Constants.bmpTitle = bmpTitle;
			titleHeight = h;
		}
	}
	/**
	 * Every menu bitmap gets the size computed from the first image, MENUIMAGES[0], so all rows
	 * come out the same size.
	 */
	private void loadMenuImages() {
		// adjust width
		float xmargin = screen.x * 0.65f;
		Resources res = getResources();
		BitmapFactory.Options info = Utility.loadBitmapInfo(res, MENUIMAGES[0]);	
		float pct = xmargin / info.outWidth; 
		
		int w = (int)xmargin;
		int h = (int)(info.outHeight * pct);
		
		// adjust height
		int maxitems = MENUIMAGES.length+1;	
		int hAdmob = 0;
		boolean isPremium = EncryptedRegistry.isPremiumEnabled(reg.getHandle());
		if (!isPremium)
			hAdmob = 64;
		int totHeight = (h * maxitems)+titleHeight+hAdmob+10;
		// Example with a 1080x1920 screen, a 600x200 item and a 486 px title: h is 234, and the
		// total 234*7+486+64+10 = 2198 is over 1920. So ymargin = (1920-486-64)/7 ≈ 195.7 and pct
		// ≈ 0.979. The tall-screen rule gives ymargin ≈ 185.7, so h = 185 and w = 587.
		if (totHeight >= screen.y) {
			float ymargin = (float)(screen.y - titleHeight - hAdmob) / maxitems;
			pct = ymargin / info.outHeight;
			
			// reduce the item height on tall screens
			if (screen.y > 1600)
				ymargin -= 10;
			h = (int)ymargin; 
			w = (int)(info.outWidth * pct);
		}

		// Every row loses another 10 px after sizing, whichever branch ran. In the example above
		// the final height is 175.
		h -= 10;
		for (int idx=0; idx<MENUIMAGES.length; idx++) {
			Bitmap tmp = BitmapFactory.decodeResource(res, MENUIMAGES[idx]);
			bmpMenuitems[idx] = Utility.getResizedBitmap(tmp, w, h);
		}
	}
	/**
	 * Relies on bmpMenuitems being filled by loadMenuImages in onCreate.
	 */
	private void setupMenuImages() {
		for (int idx=0; idx<MENUITEMS.length; idx++) {
			ImageView iv = (ImageView)findViewById(MENUITEMS[idx]);
			iv.setImageBitmap(bmpMenuitems[idx]);
		}
	}
	
	/**
	 * Does nothing while the stored color equals bgColor. Because bgColor starts at 0, a stored
	 * color of 0 leaves bmpBackground unbuilt, and AnimWorker.animate draws nothing until a
	 * different color is stored.
	 */
	private void updateBackgroundFromRegistry() {
		int temp = reg.getBackgroundColor();
		if (bgColor != temp) {
			bgColor = temp;
			RelativeLayout rl = (RelativeLayout)findViewById(R.id.formMain);
			if (rl != null) {
				rl.setBackgroundColor(bgColor);
				rl.invalidate();
			}
			// draw stripes over backgound
			if (bmpStripes == null) {
				bmpStripes = BitmapFactory.decodeResource(getResources(), R.drawable.stripes);
				bmpStripes = Utility.getResizedBitmap(bmpStripes, screen.x, screen.y);
			}
			if (bmpBackground == null) {
				// The ARGB composite is created once at screen size and then redrawn in place. The
				// animation thread draws it every frame.
				bmpBackground = Bitmap.createBitmap(screen.x, screen.y, Bitmap.Config.ARGB_8888);
			} 
			Canvas c = new Canvas(bmpBackground); 
			// The color fill goes first so the stripes bitmap is layered over it.
			c.drawColor(bgColor);
			c.drawBitmap(bmpStripes, 0, 0, null);
			
			// update form not related to mainform contained in formflipper
			LinearLayout ll = (LinearLayout)findViewById(R.id.formSplashAndAbout);
			if (ll != null) {
				ll.setBackgroundColor(bgColor);
				ll.invalidate();
			}
		}
	}
	/**
	 * The flag is saved before the dialog shows, so the notes appear once per install until
	 * resetWhatsNewDialog clears the flag.
	 */
	private void showWhatsNewDialog() {
		Registry reg = Registry.getInstance(ActScrambler.this);
		SharedPreferences sp = reg.getHandle();
		boolean bWhatsNewShown = sp.getBoolean("whatsnew_shown", false);
		if (!bWhatsNewShown) {
			SharedPreferences.Editor ed = sp.edit();
			ed.putBoolean("whatsnew_shown", true);
			ed.commit();
			
			String str = getResources().getString(R.string.whats_new);
			Utility.showMessageDialog(this, "What's New", str);
		}
	}
	private void resetWhatsNewDialog() {
		Registry reg = Registry.getInstance(ActScrambler.this);
		SharedPreferences sp = reg.getHandle();
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("whatsnew_shown", false);
		ed.commit();
	}
	
	/**
	 * Fades from the splash to the main menu inside the flipper. The end of the fade-out posts
	 * MSG_ANIMATE_MENUS, so the menu rows start sliding in only after the splash is gone.
	 */
	private void animateNextView() {
		ViewFlipper vf = (ViewFlipper)findViewById(R.id.myFlipper);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fadein);		
		vf.setInAnimation(anim);
		
		anim = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Message msg = Message.obtain();
				msg.what = MSG_ANIMATE_MENUS;
				handler.sendMessage(msg);
			}
		});
		vf.setOutAnimation(anim);
		vf.showNext();
	}
	
	/**
	 * The flipper layout holds both the splash and the main menu. Views looked up later, such as
	 * adView, btnSound and the SurfaceView, come from it.
	 */
	public void displaySplashScreen()  {
		setContentView(R.layout.vflipper);

		ImageView iv = (ImageView)findViewById(R.id.imgTitle);
		iv.setImageBitmap(bmpTitle);

		// The same WaiterTask is reused, but each call starts a new thread on it.
		if (waiter == null) {
			waiter = new WaiterTask(3); 
		}
		tWaiter = new Thread(waiter);
		tWaiter.start();
	}
	
	/**
	 * Joins for at most 1200 ms. Since the waiter checks its flag every 100 ms, it normally ends
	 * well within that.
	 */
	private void stopWaiterTask() {
		if (waiter != null) { 
			waiter.stop();
			if (tWaiter != null && tWaiter.isAlive()) {
				try {
					tWaiter.join(1200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
			}
			tWaiter = null;
		}
	}
	
	/**
	 * Flips to the menu, then wires the buttons, so clicks are only handled once the menu is
	 * shown.
	 */
	protected void setMainWindow() {
		animateNextView();
		state = ST_MAIN;
		
		// allow the screen to be clicked
		setupButtonHandlers();

		updateSoundIcon();
		updateLoadGameText();
		
	}

	/**
	 * Flips the stored sound flag. Music is paused before turning off, and started only after the
	 * commit, because startBackgroundMusic reads the stored flag.
	 */
	private void toggleSound() {
		Registry reg = Registry.getInstance(this);
		SharedPreferences sp = reg.getHandle();
		boolean bSounded = sp.getBoolean("sound", false); 
		
		if (bSounded) {
			bSounded = false;
			stopBackgroundMusic();
		} else {
			bSounded = true;
		}
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("sound", bSounded);
		ed.commit();
		if (bSounded) {
			startBackgroundMusic();
		}
	}	
	/**
	 * Shows the speaker icon when sound is on and speaker0 when off; a missing key counts as off.
	 */
	private void updateSoundIcon() {
		ImageButton btnSound = (ImageButton)findViewById(R.id.btnSound);
		Registry reg = Registry.getInstance(this);
		SharedPreferences sp = reg.getHandle();
		boolean bSounded = sp.getBoolean("sound", false);
		
		if (bSounded) {
			btnSound.setBackgroundResource(R.drawable.speaker);
		} else {
			btnSound.setBackgroundResource(R.drawable.speaker0);
		}
		btnSound.invalidate();
	}

	/**
	 * Each control gets a touch listener that records idCursel and a click listener that calls
	 * clickButton with that control's id.
	 */
	protected void setupButtonHandlers() {
		for (int idx = 0; idx<idMenuItems.length; idx++) {
			LinearLayout ll = (LinearLayout)findViewById(idMenuItems[idx]);
			ll.setOnTouchListener(new MyTouchListener(idMenuItems[idx])); 
			ll.setOnClickListener(new MyClickListener(idMenuItems[idx]));
		}
		
		// also setup the image buttons handler
		for (int idx=0; idx<idImageButtons.length; idx++) {
			ImageButton btn = (ImageButton)findViewById(idImageButtons[idx]);
			btn.setOnTouchListener(new MyTouchListener(idImageButtons[idx]));
			btn.setOnClickListener(new MyClickListener(idImageButtons[idx]));
		}
	}
	/**
	 * Without a saved game, the Continue text is drawn in the disabled color and its image is
	 * removed from layout.
	 */
	private void updateLoadGameText() {
		int color;
		TextView tv = (TextView)findViewById(R.id.txtContinue);
		if (tv != null) {
			boolean bEnable = Registry.getInstance(this).isGameSaved(); 
			if (bEnable) {
				color = Constants.FONT_COLOR_DEFAULT;
			} else {
				color = Constants.FONT_COLOR_DISABLED;			
			}
			tv.setTextColor(color);
			
		    ImageView iv = (ImageView)findViewById(R.id.imgContinue);
		    if (bEnable) {
		    	iv.setVisibility(View.VISIBLE);
		    } else {
		    	iv.setVisibility(View.GONE);
		    }
		}
	}
	
	private void setPlayMode(int mode) {
		Registry reg = Registry.getInstance(this);
		SharedPreferences sp = reg.getHandle();
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("mode", mode);
		ed.commit();
	}
	/**
	 * The mode is passed to ActGame only through the "mode" preference, because the intent carries
	 * no extras, so the write must come first.
	 */
	private void startGame(int mode) {
		// stop the background music
		stopBackgroundMusic();
		// then simply switch to the game
		setPlayMode(mode);
		Intent intent = new  Intent(this, ActGame.class);
		startActivity(intent);
	}
	
	class MyTouchListener implements View.OnTouchListener {
		int idButton;
		public MyTouchListener(int idButton) {
			this.idButton = idButton;
		}
		/**
		 * Returning false leaves the event unconsumed, so the click listener still fires.
		 */
		public boolean onTouch(View view, MotionEvent event) {
			idCursel = idButton;
			return false;
		}
	}
	class MyClickListener implements View.OnClickListener {
		int idButton;
		public MyClickListener(int idButton) {
			this.idButton = idButton;
		}
		public void onClick(View view) {
			clickButton(idButton, view);
		}		
	}
	/**
	 * The sound and background buttons act on every tap. Menu rows and btnExit fall to the default
	 * branch, which lets only one selection through until onResume. Continue is ignored when no
	 * game is saved.
	 */
	public void clickButton(int id, View v) {
		idSelectedMenuItem = id;
		switch (idSelectedMenuItem) {
		case R.id.btnSound:
			sendAnimationCompleteMessage();
			break;
		case R.id.btnPrevBg:			
			sendAnimationCompleteMessage();
			break;
		case R.id.btnNextBg:
			sendAnimationCompleteMessage();
			break;
		default:
			// disable loadgame if no save found
			boolean bContinue = true;
			if (idSelectedMenuItem == R.id.llContinue) {
				bContinue = Registry.getInstance(this).isGameSaved();
			}
			if (!bMenuSelected && bContinue) {
				bMenuSelected = true;				
				sendAnimationCompleteMessage();
			}
			break;
		}
	}
	
	/**
	 * Posts the action message at once and plays the select sound; the drop-out chain is not used
	 * on this path.
	 */
	private void sendAnimationCompleteMessage() {
		Message msg = Message.obtain();
		msg.what = MSG_START_NEXT_ACTIVITY;
		msg.arg1 = R.id.llScores;
		handler.sendMessage(msg);
		Utility.playSoundByResource(this, R.raw.select, false);
	}
	
	/**
	 * Sound toggles in place. The game rows count a usage and start ActGame in their mode,
	 * Continue only when a save exists. The llScores row opens ActSettings.
	 */
	public void startItemSelected(int id) {
		switch (id) {
		case R.id.btnSound:
			toggleSound();
			updateSoundIcon();
			break;
		case R.id.btnExit:
			finish();
			break;
		case R.id.llContinue: 
			if (Registry.getInstance(this).isGameSaved()) {
				incrementGameUsageCount();
				startGame(Registry.MODE_LOAD);
			}
			break;
		case R.id.llTimed:
			incrementGameUsageCount();
			startGame(Registry.MODE_TIMED);
			break;
		case R.id.llSurvival:
			incrementGameUsageCount();
			startGame(Registry.MODE_SURVIVAL);
			break;
		case R.id.llWizard:
			incrementGameUsageCount();
			startGame(Registry.MODE_SHARPSHOOTER);
			break;
		case R.id.llLeisure:
			incrementGameUsageCount();
			startGame(Registry.MODE_LEISURE);
			break;
		case R.id.llScores: {
			
			Intent intent = new  Intent(this, ActSettings.class);
			startActivity(intent);
			
			}break;
		default:
			break;
		}
		
	}
	
	/**
	 * The agreement dialog cannot be cancelled, so the user must pick Agree or Disagree. Otherwise
	 * a rating request may be shown, and canDisplayRatingRequest counts one use every time this
	 * branch runs.
	 */
	private void displayLicenseAgreement() {
		Registry reg = Registry.getInstance(this);
		reg.setLicensed(true);
		if (!reg.isLicensed()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					dlgLicense = new AlertDialog.Builder(
						    new ContextThemeWrapper(this,
						        android.R.style.Theme_Holo_Light_Dialog)).create();

				} else {
					dlgLicense = new AlertDialog.Builder(this).create();
				}
			
			dlgLicense.setTitle("End User License Agreement");
			dlgLicense.setMessage(
				  "END-USER LICENSE AGREEMENT FOR \"Word Scrambler\" " +
				  "IMPORTANT PLEASE READ THE TERMS AND CONDITIONS OF THIS LICENSE AGREEMENT CAREFULLY BEFORE USING THIS PRODUCT: " +
				  "This End-User License Agreement (\"EULA\") is a legal agreement between you (either an individual or a single entity) and " +
				   "Example Studio Ltd., (referred to as \"DEVELOPER\"), " +
				   "for the software product(s) identified above which may include associated software components, media, printed materials, " +
				   "and \"online\" or electronic data and documentation (referred to as \"SOFTWARE PRODUCT\"). " +
				   "By installing, copying, or otherwise using the SOFTWARE PRODUCT, you agree to be bound by the terms of this EULA. " +
				   "This license agreement represents the entire agreement concerning the program between you and the DEVELOPER and " +
				   "it supersedes any prior proposal, representation, or understanding between the parties. If you do not agree to the terms of this EULA, do not install or use the SOFTWARE PRODUCT.\n" +
				   "\n" +
				   "The SOFTWARE PRODUCT is protected by copyright laws and international copyright treaties, as well as other intellectual " +
				   "property laws and treaties." + 
				   "\n\n" + 
				   "1. GRANT OF LICENSE. \n" + 
				   "The SOFTWARE PRODUCT is licensed as follows: \n" + 
				   "(a) Installation and Use.\n" + 
				   "DEVELOPER grants you the right to install and use a copy of the SOFTWARE PRODUCT on your mobile device running a validly " +  
				   "licensed copy of the operating system for which the SOFTWARE PRODUCT was designed [e.g. Android 1.0, Android 1.5].\n" + 
				   "(b) Backup Copies.\n" +
				   "You may NOT make copies of the SOFTWARE PRODUCT for any purpose." +
				   "\n\n" + 
				   "2. DESCRIPTION OF OTHER RIGHTS AND LIMITATIONS.\n" +
				   "(a) Maintenance of Copyright Notices.\n" +
				   "You must not remove or alter any copyright notices on any and all copies of the SOFTWARE PRODUCT.\n" +
				   "(b) Distribution.\n" +
				   "You may not distribute copies of the SOFTWARE PRODUCT to third parties.\n" +				   
				   "(c) Prohibition on Reverse Engineering, Decompilation, and Disassembly.\n" +
				   "You may not reverse engineer, decompile, or disassemble the SOFTWARE PRODUCT, except and only to the extent that such " +
				   "activity is expressly permitted by applicable law notwithstanding this limitation. \n" +
				   "(d) Derivative Works.\n" +
				   "You may not create derivative works based upon the SOFTWARE PRODUCT. \n" +
				   "(e) Trademarks.\n" +
				   "This EULA does not grant you any right to use any trademarks or service marks of the DEVELOPER. \n" +
				   "(f) Export.\n" +
				   "You acknowledge that the laws and regulations of the United States and Canada restrict the export and re-export of the SOFTWARE PRODUCT to restricted " +
				   "countries and agree not to export or re-export the SOFTWARE PRODUCT to restricted countries without the appropriate approval of the United States and/or Canadian governments. \n" +
				   "(g) Rental.\n" +
				   "You may not rent, lease, or lend the SOFTWARE PRODUCT.\n" +
				   "(h) Product Updates and Upgrades.\n" +
				   "The DEVELOPER may provide updates to the SOFTWARE PRODUCT (\"Support Services\") for new features and defect resolutions. " +
		           "These new versions of the SOFTWARE PRODUCT may be purchased separately and is not part of this SOFTWARE PRODUCT and agreement. \n" +
		           "(i) Compliance with Applicable Laws.\n" +
				   "You must comply with all applicable laws regarding use of the SOFTWARE PRODUCT." +
				   "\n\n" + 
				   "3. INTERNET USAGE \n" + 
				   "This product connects to the internet to retrieve advertisements and webpages from sponsors. It is the user's responsibility to pay any incurred internet and data usage costs." + 
				   "\n\n" + 
				   "4. TERMINATION \n" + 
				   "Without prejudice to any other rights, the DEVELOPER may terminate this EULA if you fail to comply with the terms and conditions of this EULA. " +
				   "In such event, you must destroy all copies of the SOFTWARE PRODUCT in your possession." +
				   "\n\n" + 
				   "5. COPYRIGHT\n" + 
				   "All title, including but not limited to copyrights, in and to the SOFTWARE PRODUCT and any copies thereof are owned by the DEVELOPER or its suppliers. " +
				   "All title and intellectual property rights in and to the content which may be accessed through use of the SOFTWARE PRODUCT is the property of the respective content owner " +
				   "and may be protected by applicable copyright or other intellectual property laws and treaties. This EULA grants you no rights to use such content. All rights not expressly " +
				   "granted are reserved by the DEVELOPER" +
		 		   "\n\n" + 
				   "6. NO WARRANTIES\n" + 
				   "The DEVELOPER expressly disclaims any warranty for the SOFTWARE PRODUCT. The SOFTWARE PRODUCT is provided 'As Is' without any express or implied warranty " +
		 		   "of any kind, including but not limited to any warranties of merchantability, noninfringement, or fitness of a particular purpose. The DEVELOPER does not warrant " +
				   "or assume responsibility for the accuracy or completeness of any information, text, graphics, links or other items contained within the SOFTWARE PRODUCT. " +  
		 		   "The DEVELOPER makes no warranties respecting any harm that may be caused by the transmission of a computer virus, worm, malware, or " + 
				   "other such computer program. The DEVELOPER further expressly disclaims any warranty or representation to Authorized Users " +  
		 		   "or to any third party." + 				   
		 		   "\n\n" + 
				   "7. LIMITATION OF LIABILITY\n" +
				   "In no event shall the DEVELOPER be liable for any damages (including, without limitation, lost profits, work stoppage, business interruption, " +
		 		   "malfunction, lost information, or for any and all other damages or losses) rising out of 'Authorized Users' use of or inability to use the SOFTWARE PRODUCT, " +  
				   "even if the DEVELOPER has been advised of the possibility of such damages. In no event will the DEVELOPER be liable for loss of data or for indirect, special, " +
		 		   "incidental, consequential (including lost profit), or other damages based in contract, tort or otherwise. " + 
		 		   "The DEVELOPER shall have no liability with respect to the content of the SOFTWARE PRODUCT or any part thereof, including but not limited to errors or omissions " + 
				   "contained therein, libel, infringements of rights of publicity, privacy, trademark rights, business interruption, personal injury, loss of privacy, moral rights or " + 
		 		   "the disclosure of confidential information." +  				   
		 		   "\n\n" + 
				   "8. NO ASSIGNMENT\n" + 
				   "Neither this Agreement nor any interest in this Agreement may be assigned by Licensee without the prior express written approval of the DEVELOPER" +				   
		 		   "\n\n" + 
				   "9. SEVERABILITY\n" +
				   "If any term of this Agreement is held by a court of competent jurisdiction to be invalid or unenforceable, then this Agreement, including all of the remaining terms, " +
				   "will remain in full force and effect as if such invalid or unenforceable term had never been included." +				   
		 		   "\n\n" + 
				   "10. GOVERNING LAW\n" +
				   "This agreement shall be governed by and construed in accordance with the laws of the Province of Ontario and the laws of Canada applicable therein." + 				   
		 		   "\n\n" + 
				   "11. FINAL AGEEMENT\n" + 
				   "This Agreement terminates and supersedes all prior understandings or agreements on the subject matter hereof. " +
				   "This Agreement may be modified only by a further writing that is duly executed by both parties." +
		 		   "\n\n");
			// Back cannot dismiss the agreement, so every exit goes through one of the two buttons
			// and their messages.
			dlgLicense.setCancelable(false);
			dlgLicense.setButton(AlertDialog.BUTTON_POSITIVE, "Agree", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();		
					Message msg = Message.obtain();
					msg.what = MSG_LICENSE_AGREED;
					handler.sendMessage(msg);
				}
			});
			dlgLicense.setButton(AlertDialog.BUTTON_NEGATIVE, "Disagree", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();		
					Message msg = Message.obtain();
					msg.what = MSG_LICENSE_DISAGREED;
					handler.sendMessage(msg);
				}
			});
			dlgLicense.show(); 			
 		}
		else {
			// show a rating request every 10 times
			if (canDisplayRatingRequest()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					dlgRateUs = new AlertDialog.Builder(
						    new ContextThemeWrapper(this,
						        android.R.style.Theme_Holo_Light_Dialog)).create();

				} else {
					dlgRateUs = new AlertDialog.Builder(this).create();
				}
				
				dlgRateUs.setTitle("Rate Word Scrambler");
				dlgRateUs.setMessage(STR_RATEUS);				
				// The rating dialog may be cancelled; cancelling posts MSG_RATE_DISAGREED just
				// like Not Now, so dlgRateUs is cleared either way.
				dlgRateUs.setCancelable(true);
				dlgRateUs.setButton(AlertDialog.BUTTON_POSITIVE, "Rate Now", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();		
						Message msg = Message.obtain();
						msg.what = MSG_RATE_AGREED;
						handler.sendMessage(msg);
					}
				});
				dlgRateUs.setButton(AlertDialog.BUTTON_NEGATIVE, "Not Now", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();		
						Message msg = Message.obtain();
						msg.what = MSG_RATE_DISAGREED;
						handler.sendMessage(msg);
					}
				});
				dlgRateUs.setOnCancelListener(new DialogInterface.OnCancelListener() {					
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();		
						Message msg = Message.obtain();
						msg.what = MSG_RATE_DISAGREED;
						handler.sendMessage(msg);						
					}
				});
				dlgRateUs.show(); 			
			}
		}
	}
	/* the threshold for showing rate this app */
	private boolean canDisplayRatingRequest() {
		boolean ret = false;
		Registry reg = Registry.getInstance(this);
		// The usage count is incremented on every call, before the check.
		reg.incrementUsageCount();		
		// For example, counts 10, 20 and 30 allow a rating request, and 11 does not.
		int count = reg.getUsageCount();
		// -2 marks an already rated application
		if (count != Registry.APP_RATED && (count % 10) == 0) {
			ret = true;
		}
		return ret;
	}
	/**
	 * Stores the user's answer; disagreeing leads to finish in the handler.
	 */
	private void enableLicense(boolean bEnable) {
		Registry reg = Registry.getInstance(this);
		reg.setLicensed(bEnable);
	}
	
	private void startBackgroundMusic() {
		// play only if sounds are enabled
		if (bgPlayer == null) {
			// Created once. Later calls reuse the player, so pausing keeps the playback position.
			bgPlayer = Utility.playSoundByResource(this, R.raw.background, true);
		}
		if (bgPlayer != null) {
			// Locking on the player keeps start, pause and release from overlapping.
			synchronized (bgPlayer) {
				Registry reg = Registry.getInstance(this); 
				// The player may exist while sound is off; it starts only when the stored flag is
				// on.
				if (reg.getHandle().getBoolean("sound", false)) {
					if (!bgPlayer.isPlaying()) {
						bgPlayer.start();
					}
				}
			}
		}
	}
	
	/**
	 * Pauses rather than stops, so startBackgroundMusic can resume the same player.
	 */
	private void stopBackgroundMusic() {
		if (bgPlayer != null) {
			synchronized (bgPlayer) {
				if (bgPlayer.isPlaying()) {
					bgPlayer.pause();
				}
			}
		}
	}
	
	/**
	 * stop, reset and release run in this order, and the field is cleared so a later start would
	 * create a new player.
	 */
	private void shutdownBackgroundMusic() {
		if (bgPlayer != null) {
			synchronized (bgPlayer) {
				bgPlayer.stop();
				bgPlayer.reset();
				bgPlayer.release();
				bgPlayer = null;
			}
		}
	}
	
	private void incrementGameUsageCount() {
		Registry reg = Registry.getInstance(this);
		reg.incrementGameUsageCount();
	}
	
	/**
	 * Only the three level strings that map to timed, survival or wizard modes start a game; other
	 * values and intents without "level" are ignored.
	 */
	public void launchLevel(Intent intent) {
		if (intent != null && intent.hasExtra("level")) {
			String levelId = intent.getStringExtra("level");
			int mode = HeyZapHelper.getGameModeFromLevelIdString(levelId);
			switch (mode) {
			case HeyZapHelper.GAME_TIMED:
				startGame(Registry.MODE_TIMED);
				break;
			case HeyZapHelper.GAME_SURVIVAL:
				startGame(Registry.MODE_SURVIVAL);
				break;
			case HeyZapHelper.GAME_WIZARD:
				startGame(Registry.MODE_SHARPSHOOTER);
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onNewIntent(Intent intent) {
		/* handle game mode from backgrounded gameplay */
		launchLevel(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the sign-in activity's result goes to the base game activity
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with GAME_RETURN_CODE and data are read here. A leaderboard request starts
		// sign-in when needed and sets a flag that onSignInSucceeded checks.
		if (requestCode == Constants.GAME_RETURN_CODE  && 
			data != null) {
			if (data.hasExtra("level")) {
				launchLevel(data);
			} else if (data.hasExtra("show_leaderboard")) {
				if (!isSignedIn()) {
					bShowLeaderboards = true;
					beginUserInitiatedSignIn();
				} else {
					displayOnlineScoreboard();
				}
			}
		}
		// handle purchase with billing
		handleBillingPurchaseResult(requestCode, resultCode, data);
	}
	/**
	 * Handles only request code 336755. Missing data leaves responseCode at 5555, which reaches
	 * the default error text. Because of this, the data.hasExtra call in case 0 can only run with
	 * data present.
	 */
	private void handleBillingPurchaseResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 336755) {
			int responseCode = 5555;
			if (data != null) {
				responseCode = data.getIntExtra("RESPONSE_CODE", 5555);
			}
			String strTitle;
			String strMessage;
			switch (responseCode) {
			case 0:
				// A successful code without INAPP_PURCHASE_DATA is reported as an error and leaves
				// premium unchanged.
				if (data.hasExtra("INAPP_PURCHASE_DATA")) {
					String str = data.getStringExtra("INAPP_PURCHASE_DATA");
					PurchaseData pd = biller.parseBuyProcessResponse(str);	
					Message msg = Message.obtain();
					msg.what = MSG_PURCHASE_COMPLETE;
					msg.obj = pd;
					handler.sendMessage(msg);					
					strTitle = "Billing Complete";
					strMessage = "Thank you for upgrading to the Premium Edition of Word Scrambler.\n\n" +
								 "Advertisements should now be removed and statistics feature after each game now available.";					
				} else {
					strTitle = "Billing Error";
					strMessage = "The billing process did not receive the expected data. Please try again later.\n\n" +
								 "The upgrade option is also available from the Settings menu.";										
				}
				break;
			case 1: 
				strTitle = "Billing Message";
				strMessage = "The billing process was cancelled.\n\n" +
						 	 "The upgrade option is also available from the Settings menu.";										
				break;
			case 2:
			case 3:
			case 4: 
				strTitle = "Billing Error";
				strMessage = "Billing, item or service is currently unavailable.\n\n" +
					 	 	 "The upgrade option is also available from the Settings menu.";										

				break;
			case 5:
				strTitle = "Billing Error";
				strMessage = "Developer error encountered.\n\n" +
						 	 "The upgrade option is also available from the Settings menu.";										
				break;
			case 6: 
				strTitle = "Billing Error";
				strMessage = "Fatal error during the API action.\n\n" +
						 	 "The upgrade option is also available from the Settings menu.";										
				break;
			case 7: 
				strTitle = "Billing Message";
				strMessage = "This item is already owned no need to re-purchase.\n\n" +
						 	 "The upgrade option is also available from the Settings menu.";										
				break;
			case 8: 
				strTitle = "Billing Error";
				strMessage = "Failure to consume since item is not owned.\n\n" +
						 	 "The upgrade option is also available from the Settings menu.";										
				break;
			default:
				strTitle = "Billing Error";
				strMessage = "An error has occured in the billing process. Please try again later.\n\n" +
				 	 		 "The upgrade option is also available from the Settings menu.";										
				break;						
			}
			// Billing is torn down and isBuying cleared for every response code, so the upgrade
			// can be tried again later.
			disconnectBilling();
			isBuying = false;
			if (strTitle != null && strMessage != null) {
				Utility.showMessageDialog(this, strTitle, strMessage);
			}
		}
	}

	/**
	 * Set when a leaderboard request has to sign in first; both sign-in callbacks clear it.
	 */
	private boolean bShowLeaderboards;
	@Override
	public void onSignInFailed() {
		bShowLeaderboards = false;
	}

	@Override
	public void onSignInSucceeded() {
		if (bShowLeaderboards) {
			displayOnlineScoreboard();
			bShowLeaderboards = false;
		}
	}
	
	private GoogleApiClient gac;
	private void displayOnlineScoreboard() {
		initGoogleApiClient();
		// show the leaderboards
		startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gac),
				Constants.REQUEST_LEADERBOARDS);
		
	}	
	/**
	 * The API client is taken from the game helper once and cached.
	 */
	private void initGoogleApiClient() {
		if (gac == null)  
			gac = getGameHelper().getApiClient(); 
	}
	
	/**
	 * isRunning is set by the worker thread itself, so it becomes true only once that thread runs.
	 * The SurfaceHolder is fetched before the thread starts because animate() uses it.
	 */
	private void startBackgroundAnimation() {
		if (animator == null) {
			animator = new AnimWorker();
		}
		if (!animator.isRunning()) {
			SurfaceView sv = (SurfaceView)findViewById(R.id.anim);
			holder = sv.getHolder();
			
			// start the animation worker
			tAnimator = new Thread(animator);
			tAnimator.start();			
		}
	}
	/**
	 * Waits at most 500 ms for the worker to exit before recycling the bitmaps, which stay null
	 * until updateBackgroundFromRegistry rebuilds them.
	 */
	private void stopBackgroundAnimation() {
		if (animator != null) { 
			animator.stop();
			if (tAnimator != null && tAnimator.isAlive()) {
				try {
					tAnimator.join(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
			}
			if (bmpBackground != null) {
				bmpBackground.recycle();
				bmpBackground = null;
			}
			if (bmpStripes != null) {
				bmpStripes.recycle();
				bmpStripes = null;
			}
			tAnimator = null;
		}
	}
	/**
	 * Draws frames on the SurfaceView from its own thread until stopped. exit, running and paused
	 * are plain fields set from the main thread and read by this thread.
	 */
	class AnimWorker implements Runnable {
		private boolean exit;
		private boolean running;
		private Paint p;
		private boolean paused;
		private int bgcolor;
		public boolean isRunning() {
			return running;
		}
		public void stop() {
			exit = true;
		}
		public void pause() {
			paused = true;
		}
		/**
		 * Re-reads the stored background color and clears paused, so the next loop pass draws
		 * again.
		 */
		public void resume() {
			int bgnew = reg.getBackgroundColor();
			if (bgnew != bgcolor) {
				bgcolor = bgnew;
			}
			paused = false;
		}
		public void run() {
			// Ten AnimBall items are created for the screen size, and the loop keeps the count at
			// ten by replacing each finished item.
			running = true;
			exit = false;
			bgcolor = reg.getBackgroundColor();
			p = new Paint();
			p.setColor(0xFFFFFFFF);
					
			// randomly place a certain number items on the screen
			items = new Vector<AnimBall>(); 			
			for (int i=0; i<10; i++) {
				items.add(new AnimBall(screen));
			}
			
			// While paused, the loop keeps sleeping ANIM_DELAY without drawing, so resume takes
			// effect within one delay.
			while (!exit) {
				// if paused, then don't draw just wait
				if (!paused) {
					if (!exit) {
						
						// update the canvas
						animate();
						
					}
				}
				try {
					Thread.sleep(ANIM_DELAY);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			running = false;
		}
		private Vector<AnimBall> items;
		/**
		 * Skips the frame until a holder and background exist. Each frame redraws the whole
		 * background, then updates and draws every item.
		 */
		private void animate() {
			if (holder != null && bmpBackground != null) {
				// Locking on the holder keeps two frames from drawing on the canvas at once.
				synchronized (holder) {
					Canvas c = holder.lockCanvas();
					if (c != null) {
						c.drawBitmap(bmpBackground, 0, 0, null);
						
						for (AnimBall ab: items) {
							ab.update();
							ab.draw(c);
						}
						// Walking backward keeps removal from shifting items not yet checked. A
						// replacement is appended at the end, past the current index, so it is not
						// checked again in this frame.
						for (int idx = items.size()-1; idx>=0; idx--) {
							AnimBall ab = items.elementAt(idx);
							if (ab.isDone()) {
								items.removeElementAt(idx);
								ab.destroy();
								items.add(new AnimBall(screen));
							}
						}
						// The canvas is posted only when lockCanvas returned one; a null canvas
						// skips the frame.
						holder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}
	
}
