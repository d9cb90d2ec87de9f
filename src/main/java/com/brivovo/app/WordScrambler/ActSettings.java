/*
 * Runs the settings screen of a word game. It scales and shows a column of menu icons, checks a
 * typed word against built-in word arrays, lets the user add or ignore words, and manages sound,
 * background colour, reset, new-word submission and a premium upgrade through in-app billing.
 * Click listeners, dialogs, the billing callbacks and the background search thread do no work
 * themselves: each posts a Message code to MessageHandler, which acts on it on the thread that
 * created the handler in onCreate. State shared across these steps includes bCanSearch, the last
 * searchContainer, isUpgrading and billingConnected, while lasting state lives in Registry's
 * SharedPreferences.
 */
package com.brivovo.app.WordScrambler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.brivovo.Utils.Constants;
import com.brivovo.Utils.Registry;
import com.brivovo.Utils.Utility;
import com.brivovo.WordScrambler.R;
import com.brivovo.billing.BillingHelper;
import com.brivovo.billing.BuyingListener;
import com.brivovo.billing.ConnectionListener;
import com.brivovo.billing.PurchaseData;
import com.brivovo.lib.AdMobHelper;
import com.brivovo.lib.EncryptedRegistry;

import java.util.Vector;

public class ActSettings extends Activity {
    
    /**
     * Inclusive length bounds for a search, which match the word arrays SearchWorker can choose:
     * lengths 3 and 4 share one array, and 5 and 6 have one each.
     */
    private static final int MIN_LENGTH = 3;
    private static final int MAX_LENGTH = 6;
    
    /**
     * Every code below is this base plus an offset. MessageHandler's switch also takes
     * SubmitWordHelper's codes, and Java needs every case label in a switch to be distinct, so a
     * clash here would not compile.
     */
    private static final int MSG_SETTINGS_BASELINE = 3000;
    private static final int MSG_SEARCH = MSG_SETTINGS_BASELINE+1;
    private static final int MSG_ADDWORD = MSG_SETTINGS_BASELINE+2;
    private static final int MSG_IGNOREWORD = MSG_SETTINGS_BASELINE+3;
    private static final int MSG_RESET = MSG_SETTINGS_BASELINE+4;
    private static final int MSG_SEARCH_COMPLETE = MSG_SETTINGS_BASELINE+5;
    private static final int MSG_SEARCH_CANCEL = MSG_SETTINGS_BASELINE+6;
    private static final int MSG_REMOVE_ADDEDWORD = MSG_SETTINGS_BASELINE+7;
    private static final int MSG_REMOVE_IGNOREDWORD = MSG_SETTINGS_BASELINE+8;
    private static final int MSG_RESET_AGREED = MSG_SETTINGS_BASELINE+9;
    private static final int MSG_RESET_DISAGREED = MSG_SETTINGS_BASELINE+10;
    private static final int MSG_SAVEDGAME_CLEAR = MSG_SETTINGS_BASELINE+11;
    private static final int MSG_ITEM_SELECTED = MSG_SETTINGS_BASELINE+12;
    private static final int MSG_BILLING_CANCEL = MSG_SETTINGS_BASELINE+13;
    private static final int MSG_BILLING_CONNECTED = MSG_SETTINGS_BASELINE+14;
    private static final int MSG_BILLING_ERROR = MSG_SETTINGS_BASELINE+15;
    private static final int MSG_PURCHASE_COMPLETE = MSG_SETTINGS_BASELINE+16;
    private static final int MSG_START_UPGRADE = MSG_SETTINGS_BASELINE+17;

    /**
     * Index of set_sound_on in MENUIMAGES and bmpMenuitems; it must move with that entry if the
     * arrays are reordered.
     */
    private static final int ITEM_SOUND_ON = 4;
    private static final String strResetMessage = "This action will revert all application settings to default values. This includes the clearing of all High score information and removal of saved games. Please confirm your choice below.";

    private static final String STR_SAVEDGAME_MESSAGE = "The dictionary cannot be modified if a saved game exists. Please continue the game to completion or erase the saved game before modifying the dictionary.\n\nWould you like to remove the saved game?";
    
    /**
     * Created in onCreate before setupUI, because the listeners and adapters built there capture
     * it.
     */
    Handler handler;
    private Point screen;
    private MediaPlayer mpSelect;
    /**
     * Set and cleared only by the ConnectionListener in showUpgrade; paired with
     * biller.isConnected() before a purchase is started.
     */
    private boolean billingConnected;
    private BillingHelper biller;
    /**
     * Guards against starting a second purchase flow; cleared by the billing result,
     * MSG_BILLING_ERROR and MSG_BILLING_CANCEL.
     */
    private boolean isUpgrading;
    /**
     * Read once in setupUI; it drives the ad height reserved in loadMenuImages, the upgrade button
     * and whether successful submissions are counted.
     */
    private boolean isPremium;
    /**
     * Null while premium is enabled, so the lifecycle methods check it before calling pause,
     * resume or destroy.
     */
    private AdView ad;

    /**
     * Matches MENUIMAGES and bmpMenuitems index for index; setupMenuImages pairs view and bitmap
     * by position.
     */
    private int[] MENUITEMS = { 
        R.id.imgUpgrade,
        R.id.imgLeaderboard,
        R.id.imgReset,
        R.id.imgBackground,
        R.id.imgSound,
        R.id.imgNewWord,
        R.id.imgAbout,
    };

    private int[] MENUIMAGES = { 
            R.drawable.set_upgrade,
            R.drawable.set_leaderboard,
            R.drawable.set_reset,
            R.drawable.set_background,
            R.drawable.set_sound_on,
            R.drawable.set_newword,
            R.drawable.set_about,
    };
 
    /**
     * Filled by loadMenuImages with every icon scaled to one common width and height.
     */
    private Bitmap[] bmpMenuitems = new Bitmap[MENUIMAGES.length];
    /**
     * Scaled to the same size as the menu icons, so switching the sound icon does not change the
     * layout.
     */
    private Bitmap bmpSoundOff; 

    /**
     * Passed to each WordListAdapter constructor; the lists' contents then come from initValues
     * with the words loaded from Registry.
     */
    String[] empty = {"Empty List"};
    WordListAdapter adapterAdded, adapterIgnored;
    
    SearchWorker searcher;
    AlertDialog dlgNotice, dlgResetConfirm, dlgAddWord;
    private AlertDialog dlgSubmitNewWord;
    ProgressDialog dlgProgress;
    /**
     * Result of the latest search; MSG_ADDWORD and MSG_IGNOREWORD read its word and flags after
     * the user answers the prompt.
     */
    SearchContainer searchContainer;
    /**
     * Gate against overlapping searches. processSearchRequest closes it, and the notice dialogs,
     * add/ignore handling and search cancel open it again.
     */
    boolean bCanSearch;
    
    private SubmitWordHelper submitter;

    private Registry reg;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registry is fetched before setupUI because setupUI reads the premium flag from its
        // handle.
        super.onCreate(savedInstanceState);
        Utility.setFullscreenMode(this);
        setContentView(R.layout.settings);

        handler = new MessageHandler();
        reg = Registry.getInstance(this);
        
        setupUI();
        
        hideAdsIfPremiumEnabled();
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume, so ads and the upgrade button follow any change to the
        // stored premium flag.
        hideAdsIfPremiumEnabled();
        if (ad != null)
            ad.resume();
        // On the first resume this paints the background whenever the stored colour differs from
        // the field's starting value of 0.
        updateBackgroundFromRegistry();
    }
    
    @Override
    public void onPause() {
        // The ad is paused before super.onPause() and destroyed before super.onDestroy().
        if (ad != null)
            ad.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (ad != null)
            ad.destroy();
        // Releases the billing connection if one was made in showUpgrade.
        disconnectBilling();
        super.onDestroy();
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to the billing handler, which ignores request codes other
		// than its own; the leaderboard's result gets no handling here.
		handleBillingPurchaseResult(requestCode, resultCode, data);
	}

    /**
     * Handles only request code 336755. A missing RESPONSE_CODE becomes 5555, which falls into the
     * default branch. Each branch sets a title and message for the dialog, and code 0 with
     * purchase data also posts MSG_PURCHASE_COMPLETE. In every case billing is then disconnected
     * and isUpgrading is cleared, so the upgrade can be tried again.
     */
    private void handleBillingPurchaseResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 336755) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 5555);
            
            String strTitle = null, strMessage = null;
            
    		switch (responseCode) {
        		case 0:
        			if (data.hasExtra("INAPP_PURCHASE_DATA")) {
            			String str = data.getStringExtra("INAPP_PURCHASE_DATA");
            			// Relies on biller having been set by showUpgrade before the purchase
            			// screen was opened.
            			PurchaseData pd = biller.parseBuyProcessResponse(str);
    
                        // Premium is enabled later, when MessageHandler processes this message,
                        // not within this method.
                        Message msg = Message.obtain();
                		msg.what = MSG_PURCHASE_COMPLETE;
                		msg.obj = pd;
                		handler.sendMessage(msg);

                		strTitle = "Billing Complete";
                		strMessage = "Thank you for upgrading to the Premium Edition of Word Scrambler.\n\nAdvertisements should now be removed and statistics feature after each game now available.";
        			}
        			else {
        				strTitle = "Billing Error";
        				strMessage = "The billing process did not receive the expected data. Please try again later.\n\nThe upgrade option is also available from the Settings menu.";
        			}
    				break;
        		case 1:
        			strTitle = "Billing Message";
        			strMessage = "The billing process was cancelled.\n\nThe upgrade option is also available from the Settings menu.";
        			break;
        		case 2:
        		case 3:
        		case 4:
        			strTitle = "Billing Error";
        			strMessage = "Billing, item or service is currently unavailable.\n\nThe upgrade option is also available from the Settings menu.";
        			break;
        		case 5:
        			strTitle = "Billing Error";
        			strMessage = "Developer error encountered.\n\nThe upgrade option is also available from the Settings menu.";
        			break;
        		case 6:
        			strTitle = "Billing Error";
        			strMessage = "Fatal error during the API action.\n\nThe upgrade option is also available from the Settings menu.";
        			break;
        		case 7:
        			strTitle = "Billing Message";
        			strMessage = "This item is already owned no need to re-purchase.\n\nThe upgrade option is also available from the Settings menu.";
        			break;
        		case 8:
        			strTitle = "Billing Error";
        			strMessage = "Failure to consume since item is not owned.\n\nThe upgrade option is also available from the Settings menu.";
        			break;
        		default:
        			strTitle = "Billing Error";
        			strMessage = "An error has occured in the billing process. Please try again later.\n\nThe upgrade option is also available from the Settings menu.";
        			break;
        	}
    
    		if (strTitle != null && strMessage != null) {
    			Utility.showMessageDialog(this, strTitle, strMessage);
    		}
            
    		// Runs after every handled response, whether it succeeded or failed.
    		disconnectBilling();
    		isUpgrading = false;
        }
    }

    /**
     * Scales all menu icons to one size, using the first image's proportions for all of them. The
     * width starts at 70% of the screen width. If seven icons stacked with the title and the ad
     * reserve would reach the screen height, the size is recomputed from the height instead.
     * Example: screen 720x1280, first image 400x100, title 200: width 504, height 126, ad 112,
     * total 126*7+200+112 = 1194, which fits. With a screen height of 1000 instead, the space is
     * 1000-200-112 = 688, so ymargin is 98.28, height is 98-10 = 88 and width is (int)(0.9828*400)
     * = 393.
     */
    private void loadMenuImages() {
        screen = Utility.getScreenDimension(this);
        final float xmargin = .7f * (float)screen.x;
        Resources res = this.getResources();
        // Reads only the bounds of the first image; the other icons are assumed to share its size.
        BitmapFactory.Options info = Utility.loadBitmapInfo(res, MENUIMAGES[0]);
        float pct = xmargin / info.outWidth;
        int width = (int) xmargin;
        int height = (int)(pct * info.outHeight);
        
        int titleHeight = Constants.bmpTitle!=null?Constants.bmpTitle.getHeight():(0);
        // Height reserved for the ad banner as a fraction of the screen width, e.g. 720 * .15625 =
        // 112.5, truncated to 112.
        int hAdmob = (int)(.15625f*screen.x);
        if (isPremium)
        	hAdmob = 0;     // Premium; no ads
        int maxitems = MENUIMAGES.length;
        int totHeight = (height * maxitems) + titleHeight + hAdmob;
        if (totHeight >= screen.y) {
            int avgSpacing = screen.y - titleHeight - hAdmob;
            float ymargin = ((float)avgSpacing)/maxitems;
            pct = ymargin/info.outHeight;
            // Each icon is 10 pixels shorter than its share of the height, leaving a gap between
            // rows.
            height = (int) ymargin - 10;
            width = (int) (pct * info.outWidth);
        }
        for (int idx=0;idx<MENUIMAGES.length;idx++) {
        	Bitmap tmp = BitmapFactory.decodeResource(res, MENUIMAGES[idx]);
        	bmpMenuitems[idx] = Utility.getResizedBitmap(tmp, width, height);
        }
        // The muted icon is not in MENUIMAGES, so it is scaled on its own to the same size.
        Bitmap tmp = BitmapFactory.decodeResource(res, R.drawable.set_sound_off);
    	bmpSoundOff = Utility.getResizedBitmap(tmp, width, height);
    }
    
    private void setupMenuImages() {
        // Uses the shared index of MENUITEMS and bmpMenuitems, so both arrays must have the same
        // order and length.
        for (int idx=0;idx<MENUITEMS.length;idx++) {
            ImageView iv = (ImageView) findViewById(MENUITEMS[idx]);
            iv.setImageBitmap(bmpMenuitems[idx]);
        }
        updateUpgradeButton();
    }
    
    private void updateUpgradeButton() {
    	// GONE rather than INVISIBLE, so the hidden upgrade icon takes no space in the layout.
    	int visibility = isPremium?View.GONE:View.VISIBLE;
        ImageView iv = (ImageView)findViewById(R.id.imgUpgrade);
        iv.setVisibility(visibility);
        iv.invalidate();
    }
    
    /**
     * Full-screen bitmaps, created once and reused each time the colour changes; bgcolor holds the
     * colour last painted.
     */
    private Bitmap bmpStripes, bmpBackground;
    private int bgcolor;
    
	/**
	 * Repaints only when the stored colour differs from the last painted one. It creates the
	 * stripe overlay and the target bitmap on first use, fills the target with the colour and then
	 * draws the stripes over it. screen must already be set by setupUI.
	 */
	private void updateBackgroundFromRegistry() {
		if (bgcolor != reg.getBackgroundColor()) {
			if (bmpStripes == null) {
				bmpStripes = BitmapFactory.decodeResource(getResources(), R.drawable.stripes);
				bmpStripes = Utility.getResizedBitmap(bmpStripes, screen.x, screen.y);
			}
			if (bmpBackground == null)
				bmpBackground = Bitmap.createBitmap(screen.x, screen.y, Bitmap.Config.ARGB_8888);
			bgcolor = Registry.getInstance(this).getBackgroundColor();
			Canvas canvas = new Canvas(bmpBackground);
			canvas.drawColor(bgcolor);
			// Drawn after the fill, so the stripes lie on top of the chosen colour.
			canvas.drawBitmap(bmpStripes, 0, 0, null);
			
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.formWordSettings);
			if (rl != null){
				Drawable background = new BitmapDrawable(getResources(), bmpBackground);
				// setBackground exists from API 16; older versions use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= 16)
					rl.setBackground(background);
				else
					rl.setBackgroundDrawable(background);
				rl.invalidate();
			}
		}
	}
    
    /**
     * screen and isPremium are set first because loadMenuImages uses both, and the bitmaps it
     * makes are needed by updateSoundLabel and setupMenuImages later on.
     */
    private void setupUI() {
        screen = Utility.getScreenDimension(this);
        isPremium = EncryptedRegistry.isPremiumEnabled(reg.getHandle());

        // The first search is allowed; after that the gate is managed by the search and dialog
        // flow.
        bCanSearch = true;
        
        loadMenuImages();
        initTitle();
        initSearch();
        initReset();
        initWordsAdded();
        initWordsIgnored();
        setupMenuClickListeners();
        
        updateSoundLabel();
        
        setupMenuImages();
    }
    
    private void initTitle() {
        if (Constants.bmpTitle != null) {
            ImageView iv = (ImageView)findViewById(R.id.imgTitle);
            iv.setImageBitmap(Constants.bmpTitle);
        }
    }
    
    private void initSearch() {
        ImageView iv = (ImageView)findViewById(R.id.imgSearch);
        // Posts MSG_SEARCH instead of searching at once, so the handler can first check for a
        // saved game.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.what = MSG_SEARCH;
                handler.sendMessage(msg);
            }
        });
    }
    
    private void setupMenuClickListeners() {
        // Each listener carries its view id, which MSG_ITEM_SELECTED passes on to
        // handleItemSelected's switch.
        for (int id : MENUITEMS) {
            ImageView iv = (ImageView)findViewById(id);
            iv.setOnClickListener(new MyClickListener(id));
        }
    }
    
    /**
     * Shows the stored sound setting as both the label text and the icon, using
     * bmpMenuitems[ITEM_SOUND_ON] or bmpSoundOff.
     */
    private void updateSoundLabel() {
        ImageView iv = (ImageView)findViewById(R.id.imgSound);
        TextView tv = (TextView) findViewById(R.id.txtMuteAudio);
        String str = "Sound ";
        Registry reg = Registry.getInstance(this);
        if (reg.isSoundEnabled()) {
            str += "Enabled";
            iv.setImageBitmap(bmpMenuitems[ITEM_SOUND_ON]);
        }
        else {
            str += "Muted";
            iv.setImageBitmap(bmpSoundOff);
        }
        tv.setText(str);
    }
    
    /**
     * Loads the added words from Registry into a new adapter and sets the ListView's height to the
     * adapter's total row height so every row gets space. Also called after a reset to rebuild the
     * list from the reset registry.
     */
    private void initWordsAdded() {
        adapterAdded = new WordListAdapter(this, empty);
        adapterAdded.initValues(Registry.getInstance(this).loadAddedWords());
        
        final ListView lv = (ListView) findViewById(R.id.listAdded);
        adapterAdded.initRowHeight(lv);
        // The adapter posts this code with the word to remove; MessageHandler then removes it from
        // Registry and from the adapter.
        adapterAdded.setHandler(handler, MSG_REMOVE_ADDEDWORD);
        
        ViewGroup.LayoutParams lp = lv.getLayoutParams();
        lp.height = adapterAdded.getTotalHeight(lv);
        lv.setLayoutParams(lp);
        
        lv.setAdapter(adapterAdded);
        lv.invalidate();
    }
    
    /**
     * Called after the added list changes; the height must be measured again, or a list fixed at
     * its old height would cut off or pad rows.
     */
    private void updateAddedListHeight() {
    	adapterAdded.notifyDataSetChanged();
    	
    	final ListView lv = (ListView) findViewById(R.id.listAdded);
    	
    	ViewGroup.LayoutParams lp = lv.getLayoutParams();
    	lp.height = adapterAdded.getTotalHeight(lv);
    	lv.setLayoutParams(lp);
    	
    	lv.invalidate();
    }
    
    /**
     * Same setup as initWordsAdded for the ignored list, which posts MSG_REMOVE_IGNOREDWORD for
     * removals.
     */
    private void initWordsIgnored() {
        adapterIgnored = new WordListAdapter(this, empty);
        adapterIgnored.initValues(Registry.getInstance(this).loadIgnoredWords());
        
        final ListView lv = (ListView) findViewById(R.id.listIgnored);
        adapterIgnored.initRowHeight(lv);
        adapterIgnored.setHandler(handler, MSG_REMOVE_IGNOREDWORD);
        
        ViewGroup.LayoutParams lp = lv.getLayoutParams();
        lp.height = adapterIgnored.getTotalHeight(lv);
        lv.setLayoutParams(lp);
        
        lv.setAdapter(adapterIgnored);
    }
    
    /**
     * Same notify-and-resize step as updateAddedListHeight, for the ignored list.
     */
    private void updateIgnoredListHeight() {
    	adapterIgnored.notifyDataSetChanged();

    	final ListView lv = (ListView) findViewById(R.id.listIgnored);
    	
    	ViewGroup.LayoutParams lp = lv.getLayoutParams();
    	lp.height = adapterIgnored.getTotalHeight(lv);
    	lv.setLayoutParams(lp);
    	
    	lv.invalidate();
    }
    
    private void initReset() {
        TextView btn = (TextView)findViewById(R.id.txtResetSettings);
        // Goes through MSG_RESET, which opens the same confirmation as the reset icon.
        btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.what = MSG_RESET;
                handler.sendMessage(msg);
            }
        });
    }
    
    /**
     * Reads the premium flag from the encrypted registry each time. When it is set, the ad view is
     * hidden and ad is nulled. Otherwise AdMobHelper.requestAdForLayout is called on every call,
     * including every onResume, and its AdView is kept for the lifecycle calls.
     */
    private void hideAdsIfPremiumEnabled() {
    	View v = this.findViewById(R.id.adView);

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
    	
    	updateUpgradeButton();
    }
    
    /**
     * Turns a purchase error into MSG_BILLING_ERROR with fixed text. Because the dialog is shown
     * from the handler, it runs on the handler's thread whichever thread reported the error.
     */
    private BuyingListener buyinglistener = new BuyingListener() {
        
        @Override
        public void onBuyProcessStarted() {
        }
        
        @Override
        public void onBuyError(Exception ex) {
            Message msg = Message.obtain();
            msg.what = MSG_BILLING_ERROR;
            msg.obj = "An error has occured during the billing process. Please try again later.";
            handler.sendMessage(msg);
            Log.e("WordGameLog", "Billing error: " + ex.getMessage());
        }
    };
    
    /**
     * Starts the upgrade unless one is already running. If the helper is already connected it
     * posts MSG_START_UPGRADE at once; otherwise it connects, and onServiceConnected posts
     * MSG_BILLING_CONNECTED, which in turn posts MSG_START_UPGRADE. The purchase outcome then
     * returns through onActivityResult.
     */
    private void showUpgrade() {
    	if (!isUpgrading) {
    		isUpgrading = true;

    		if (biller == null) {
    			biller = BillingHelper.getInstance(getPackageName());
    		}
    		if (biller != null) {
    			if (biller.isConnected() && billingConnected) {
    				// Both flags must hold: billingConnected alone could be stale after the
    				// helper's connection was dropped.
    				handler.sendEmptyMessage(MSG_START_UPGRADE);
    			}
    			else {
    				biller.connect(this, new ConnectionListener() {
						@Override
						public void onServiceConnected() {
							billingConnected = true;
							handler.sendEmptyMessage(MSG_BILLING_CONNECTED);
						}
						@Override
						public void onServiceDisconnected() {
							billingConnected = false;
						}
					});
    			}
    		}
    	}
    }
    
    /**
     * Aborts pending billing work and disconnects; biller is kept, so a later showUpgrade reuses
     * the same instance.
     */
    private void disconnectBilling(){
    	if (biller != null) {
    		biller.abortAll();
    		biller.disconnect(this);
        }
    }
    
    /**
     * Acts on a menu view id delivered by MSG_ITEM_SELECTED. The select sound plays after the
     * switch for every id, including ids with no case.
     */
    private void handleItemSelected(int id) {
        switch (id) {
            case R.id.imgUpgrade:
            	showUpgrade();
            	break;
        	case R.id.imgLeaderboard:
            case R.id.txtShowScoreboard:
                showLeaderboard();
                break;
            case R.id.imgReset:
            case R.id.txtResetSettings:
                displayResetConfirmationDialog();
                break;
            case R.id.imgBackground:
            case R.id.txtSetBackground:
            	showColorPickerDialog();
            	break;
            case R.id.imgSound:
            case R.id.txtMuteAudio: {
                Registry reg = Registry.getInstance(this);
                // Flips the stored value under the "sound" key; commit writes it synchronously so
                // updateSoundLabel reads the new value.
                boolean soundOn = !reg.isSoundEnabled();
                SharedPreferences.Editor ed = reg.getHandle().edit();
                ed.putBoolean("sound", soundOn);
                ed.commit();
                updateSoundLabel();
                
                break;
            }
            case R.id.imgNewWord: {
                SharedPreferences sp = reg.getHandle();
                boolean premium = EncryptedRegistry.isPremiumEnabled(sp);
                if (premium){
                    SubmitWordHelper.getInstance(this, handler).startNewWordSubmission();
                }
                else {
                    // allow three submissions as a "word preview"
                    int counter = EncryptedRegistry.getSubmitNewWordCounter(sp);
                    // The counter is raised only in MSG_SUBMIT_DONE while not premium, so values
                    // 0, 1 and 2 pass here and a fourth attempt is refused.
                    if (counter < 3)
                        SubmitWordHelper.getInstance(this, handler).startNewWordSubmission();
                    else {
                    	// Now limit submissions without premium
                    	Utility.showMessageDialog(this, "Upgrade Message", "Submit new word preview has expired. To remove ads and submit new words, please upgrade to Premium Edition.\n\nThis upgrade is available in the Settings menu."); 

                    }
                }                
                break;
            }
            case R.id.imgAbout:
            case R.id.txtShowHelp: {
                Intent intent = new Intent(this, ActHelp.class);
                startActivity(intent);                
                break;
            }
        }
        // The returned player is kept in mpSelect.
        mpSelect = Utility.playSoundByResource(this, R.raw.select, false);
    }
    
    /**
     * Clears the search box after a search flow ends.
     */
    private void resetTextField() {
        EditText ed = (EditText) findViewById(R.id.editFindWord);
        ed.setText("");
        ed.invalidate();
    }
    
    /**
     * Closes the search gate, then checks the length. A valid length, e.g. "CAT" with 3 letters,
     * starts findWord, and the gate reopens when the result is handled. A length outside the
     * range, e.g. "AB" with 2, shows a notice whose Close or cancel reopens it.
     */
    private void processSearchRequest() {

        if (bCanSearch) {
            bCanSearch = false;
            EditText ed = (EditText) findViewById(R.id.editFindWord);
            String str = ed.getText().toString();
            int len = str.length();
            if ((len >= MIN_LENGTH) && (len <= MAX_LENGTH))
                findWord(str);
            else {
                showNotice("Invalid Word Length", "Please enter a word that is between " + MIN_LENGTH + " and " + MAX_LENGTH + " letters in length.");
            }
        }
    }
    
    /**
     * Both Close and back-cancel set bCanSearch, so a notice never leaves search blocked. Each
     * call replaces the dlgNotice reference.
     */
    private void showNotice(String title, String str) {
        dlgNotice = new AlertDialog.Builder(this).create();
        dlgNotice.setTitle(title);
        dlgNotice.setMessage(str);
        dlgNotice.setCancelable(true);
        dlgNotice.setButton(DialogInterface.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bCanSearch = true;
                dialog.dismiss();
            }
        });
        dlgNotice.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                bCanSearch = true;
                dialog.dismiss();
            }
        });
        dlgNotice.show();
    }

    /**
     * Posts msgCode with arg1 set to the button chosen. Back-cancel is reported as
     * BUTTON_NEGATIVE, so the handler's cleanup, such as reopening search after the add/ignore
     * prompts, runs however the dialog closes.
     */
    private void showChoiceNotice(String title, String str, String positive, String negative, final int msgCode) {
        dlgAddWord = new AlertDialog.Builder(this).create();
        dlgAddWord.setTitle(title);
        dlgAddWord.setMessage(str);
        dlgAddWord.setCancelable(true);
        dlgAddWord.setButton(DialogInterface.BUTTON_POSITIVE, positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Message msg = Message.obtain();
                msg.what = msgCode;
                msg.arg1 = DialogInterface.BUTTON_POSITIVE;
                handler.sendMessage(msg);
            }
        });
        dlgAddWord.setButton(DialogInterface.BUTTON_NEGATIVE, negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Message msg = Message.obtain();
                msg.what = msgCode;
                msg.arg1 = DialogInterface.BUTTON_NEGATIVE;
                handler.sendMessage(msg);
            }
        });
        dlgAddWord.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                Message msg = Message.obtain();
                msg.what = msgCode;                
                msg.arg1 = DialogInterface.BUTTON_NEGATIVE;
                handler.sendMessage(msg);
            }
        });
        
        dlgAddWord.show();
    }
    
    /**
     * Shows a cancelable progress dialog, then runs a new SearchWorker on its own thread; the
     * result comes back as MSG_SEARCH_COMPLETE.
     */
    private void findWord(String str) {
        showProgressDialog("Dictionary Sarch", "Searching dictionary. Please wait.", true);
        searcher = new SearchWorker(str);
        Thread thread = new Thread(searcher);
        thread.start();
    }
    
    /**
     * Overload with default title and message; used with false to dismiss.
     */
    private void showProgressDialog(boolean bShow) {
        showProgressDialog("Progress", "Please wait...", bShow);
    }
    
    /**
     * Dismisses any open progress dialog before making a new one, so only one is tracked.
     * Cancelling posts MSG_SEARCH_CANCEL. Passing false dismisses the dialog and clears the
     * reference.
     */
    private void showProgressDialog(String title, String message, boolean bShow) {
        if (bShow) {
            if (dlgProgress != null)
                dlgProgress.dismiss();
            dlgProgress = new ProgressDialog(this);
            dlgProgress.setTitle(title);
            dlgProgress.setMessage(message);
            dlgProgress.setCancelable(true);
            dlgProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Message msg = Message.obtain();
                    msg.what = MSG_SEARCH_CANCEL;
                    handler.sendMessage(msg);
                }
            });
            dlgProgress.show();
        }
        else {
            if (dlgProgress != null) {
                dlgProgress.dismiss();
                dlgProgress = null;
            }
        }
    }
    
    /**
     * Builds a new dialog only when none is showing, so repeated taps do not stack confirmations.
     * API 11+ uses the Holo light dialog theme. The dialog cannot be cancelled, so one of the two
     * buttons must be pressed. MSG_RESET_DISAGREED has no case in MessageHandler, so Cancel only
     * closes the dialog.
     */
    private void displayResetConfirmationDialog() {
        if (dlgResetConfirm == null || !dlgResetConfirm.isShowing()) {
        	if (Build.VERSION.SDK_INT >= 11) {
        		AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        		dlgResetConfirm = b.create();
        	}
        	else
        		dlgResetConfirm = new AlertDialog.Builder(this).create();
            dlgResetConfirm.setTitle("Reset Settings");
            dlgResetConfirm.setMessage(strResetMessage);
            dlgResetConfirm.setCancelable(false);
            dlgResetConfirm.setButton(DialogInterface.BUTTON_POSITIVE, "Reset", new DialogInterface.OnClickListener() {        
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Message msg = Message.obtain();
                    msg.what = MSG_RESET_AGREED;
                    handler.sendMessage(msg);
                }
            });
            dlgResetConfirm.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Message msg = Message.obtain();
                    msg.what = MSG_RESET_DISAGREED;
                    handler.sendMessage(msg);
                }
            });
            
            dlgResetConfirm.show();
        }
    }
    
    /**
     * Removes the per-word keys save_guessed0 up to save_guessed(count-1), e.g. three keys for a
     * count of 3, then zeroes the count and clears the saved flag in one commit.
     */
    private void clearSavedGame() {
        Registry reg = Registry.getInstance(this);

        SharedPreferences sp = reg.getHandle();
        SharedPreferences.Editor ed = sp.edit();

        int count = sp.getInt("save_wordcount", 0);
        for (int idx=0;idx<count;idx++)
            ed.remove("save_guessed"+String.valueOf(idx));

        ed.putInt("save_wordcount", 0);
        ed.putBoolean("save_saved", false);
        
        ed.commit();
    }
    
    /**
     * Shows the same Remove/Cancel prompt that MSG_SEARCH shows when a saved game exists.
     */
    private void checkSavedGameExists() {
       if (isSavedGameExists())
           showChoiceNotice("Saved Game Exists", STR_SAVEDGAME_MESSAGE, "Remove", "Cancel", MSG_SAVEDGAME_CLEAR);
    }
    
    /**
     * Reads the "save_saved" flag; a missing key counts as no saved game.
     */
    private boolean isSavedGameExists() {
        Registry reg = Registry.getInstance(this);
        boolean bSavedGamePresent = reg.getHandle().getBoolean("save_saved", false);
        return bSavedGamePresent;
    }
    
    private void showLeaderboard() {
        Intent intent = new Intent(this, ActScores.class);
        // Its result arrives in onActivityResult, which acts only on the billing request code.
        startActivityForResult(intent, Constants.GAME_RETURN_CODE);
    }
    
    /**
     * Colour chosen in the picker so far; the Set button stores it.
     */
    private int selectedcolor;
    
    /**
     * Inflates the picker, links its saturation and value bars, and starts from the stored colour.
     * Set stores selectedcolor and repaints, Reset stores Registry.BG_COLOR_DEFAULT and repaints,
     * and Cancel changes nothing. The shown dialog is returned.
     */
    private AlertDialog showColorPickerDialog() {
		AlertDialog.Builder builder;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		RelativeLayout rlPicker = (RelativeLayout) inflater.inflate(R.layout.my_color_picker, null);
		ColorPicker picker = (ColorPicker) rlPicker.findViewById(R.id.picker);
		SaturationBar saturationBar = (SaturationBar) rlPicker.findViewById(R.id.barSaturation);
		ValueBar valueBar = (ValueBar) rlPicker.findViewById(R.id.barValue);
		int color = reg.getBackgroundColor();
		
		picker.addSaturationBar(saturationBar);
		picker.addValueBar(valueBar);
		
		picker.setOldCenterColor(color);
        picker.setColor(color);
        // Start from the current color in case it is set unchanged
        selectedcolor = color;
        picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				// The alpha is forced to fully opaque, so e.g. 0x00336699 is stored as 0xff336699.
				selectedcolor = 0xff000000 | color;
			}
		});

		
		// Same theming rule as the reset dialog: Holo light on API 11 and above.
		if (Build.VERSION.SDK_INT >= 11) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
		} else {
			builder = new AlertDialog.Builder(this);
		}

		builder.setPositiveButton("  Set  ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				reg.setBackgroundColor(selectedcolor);
				updateBackgroundFromRegistry();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.setNeutralButton("Reset", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				reg.setBackgroundColor(Registry.BG_COLOR_DEFAULT);
				updateBackgroundFromRegistry();
			}
		});

		builder.setTitle("Background Color");
		builder.setView(rlPicker);
		AlertDialog dlg = builder.create();
		dlg.show();
		return dlg;
    }

    /**
     * Central dispatcher for every code posted by listeners, dialogs, adapters, the search thread,
     * billing and SubmitWordHelper. It is created in onCreate, so it runs on the main thread,
     * where the UI can be touched.
     */
    class MessageHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {        
                    case MSG_SEARCH:
                    	// Can't allow search during a saved game
                    	// Option to cancel previous game session
                        if (isSavedGameExists())
                            showChoiceNotice("Saved Game Exists", STR_SAVEDGAME_MESSAGE, "Remove", "Cancel", MSG_SAVEDGAME_CLEAR);
                        else
                            processSearchRequest();
                        break;
                    // Uses the result stored by MSG_SEARCH_COMPLETE. Yes adds the word to Registry
                    // and to the adapter unless it is already added. Any answer clears the field,
                    // resizes the list and reopens search.
                    case MSG_ADDWORD:
                        if (msg.arg1 == DialogInterface.BUTTON_POSITIVE) {
                            if (!searchContainer.bAdded) {
                                Registry.getInstance(ActSettings.this).addAddedWord(searchContainer.word);
                                adapterAdded.add(searchContainer.word);
                            }
                            else {
                                Toast.makeText(ActSettings.this, "\"" + searchContainer.word + "\" already recognized.", Toast.LENGTH_LONG);
                            }
                        }
                        resetTextField();
                        updateAddedListHeight();
                        bCanSearch = true;
                        break;
                    // Mirrors MSG_ADDWORD for the ignored list, checking bIgnored instead of
                    // bAdded.
                    case MSG_IGNOREWORD:
                        if (msg.arg1 == DialogInterface.BUTTON_POSITIVE) {
                            if (!searchContainer.bIgnored) {
                                Registry.getInstance(ActSettings.this).addIgnoredWord(searchContainer.word);
                                adapterIgnored.add(searchContainer.word);
                            }
                            else {
                                Toast.makeText(ActSettings.this, "\"" + searchContainer.word + "\" already ignored.", Toast.LENGTH_LONG);
                            }
                        }
                        resetTextField();
                        updateIgnoredListHeight();
                        bCanSearch = true;
                        break;
                    case MSG_RESET:
                        displayResetConfirmationDialog();
                        break;
                                    
                    // Stores the result and picks a prompt. A word found in its length's array is
                    // offered for ignoring unless it is already ignored. A word not found is
                    // offered for adding unless it is already added. The already-done cases show a
                    // notice and reopen search at once; the prompts reopen it in MSG_IGNOREWORD or
                    // MSG_ADDWORD.
                    case MSG_SEARCH_COMPLETE: {
                        showProgressDialog(false);
                        SearchContainer sc = (SearchContainer) msg.obj;
                        searchContainer = sc;
                        if (sc != null) {
                            String str = sc.word;
                            if (sc.bFound) {
                                if (!sc.bIgnored)
                                    showChoiceNotice("Ignore Word", "Would you like to remove \"" + str + "\" from the dictionary?", "Yes", " No ", MSG_IGNOREWORD);
                                else {
                                    showNotice("Word Found", "\"" + str + "\" is already ignored.");
                                    bCanSearch = true;
                                    resetTextField();
                                }
                            }
                            else {
                                if (!sc.bAdded)
                                    showChoiceNotice("Add Word?", "Would you like to add \"" + str + "\" to the dictionary?", "Yes", " No ", MSG_ADDWORD);
                                else {
                                    showNotice("Word Found", "\"" + str + "\" is already recognized.");
                                    bCanSearch = true;
                                    resetTextField();
                                }
                            }
                        }
                        break;
                    }
                    // Fired by the progress dialog's cancel: reopens search, closes the progress
                    // dialog and clears the field.
                    case MSG_SEARCH_CANCEL:
                        bCanSearch = true;
                        showProgressDialog(false);
                        resetTextField();
                        break;
                    // Removes from Registry first, then from the adapter, then measures the list
                    // height again for the shorter list.
                    case MSG_REMOVE_ADDEDWORD: {
                        String str = (String)msg.obj;
                        Registry.getInstance(ActSettings.this).removeAddedWord(str);
                        adapterAdded.remove(str);
                        adapterAdded.setCanDelete(true);
                        updateAddedListHeight();
                        break;
                    }
                    case MSG_REMOVE_IGNOREDWORD:{
                        String str = (String)msg.obj;
                        Registry.getInstance(ActSettings.this).removeIgnoredWord(str);
                        adapterIgnored.remove(str);
                        adapterIgnored.setCanDelete(true);
                        updateIgnoredListHeight();
                        break;
                    }
                    // After resetRegistry both lists are rebuilt from the registry with new
                    // adapters and fresh heights.
                    case MSG_RESET_AGREED:{
                        Registry reg = Registry.getInstance(ActSettings.this);
                        reg.resetRegistry();
                        initWordsAdded();
                        initWordsIgnored();
                        Toast.makeText(ActSettings.this, "Settings have been reset", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case MSG_SAVEDGAME_CLEAR: {
                        // Only Remove clears the saved game; Cancel and back-cancel arrive as
                        // BUTTON_NEGATIVE and change nothing.
                        if (msg.arg1 == DialogInterface.BUTTON_POSITIVE)
                            clearSavedGame();
                        break;
                    }
                    case MSG_ITEM_SELECTED: {
                        // arg1 holds the view id set by MyClickListener.
                        handleItemSelected(msg.arg1);
                        break;
                    }
                    // Ends an upgrade attempt so showUpgrade can start another.
                    case MSG_BILLING_CANCEL:
                    	isUpgrading = false;
                    	disconnectBilling();
                    	break;
                    case SubmitWordHelper.MSG_SUBMIT_NEW_WORD:{ // new word submission requested
                        String str = (String) msg.obj;
                        // The helper and the dialog it returns are kept so the cancel, abort, done
                        // and error cases can act on them later.
                        submitter = SubmitWordHelper.getInstance(ActSettings.this, handler);
                        dlgSubmitNewWord = submitter.submitNewWord(str);
                        break;
                    }
                    case SubmitWordHelper.MSG_SUBMIT_CANCEL: // cancel of submission confirmed
                    	// Relies on submitter having been set by an earlier MSG_SUBMIT_NEW_WORD.
                    	submitter.cancelWordSubmit(dlgSubmitNewWord);
                        break;
                    case SubmitWordHelper.MSG_SUBMIT_ABORT: // submission aborted
                        if (dlgSubmitNewWord != null){
                            dlgSubmitNewWord.dismiss();
                            dlgSubmitNewWord = null;
                        }
                        Utility.showMessageDialog(ActSettings.this, "Error Message", "New word submission was aborted. Please try again later.");
                        break;
                    case SubmitWordHelper.MSG_SUBMIT_CANCELLED: // submission cancelled by the user
                        submitter.finalizeCancelWordSubmit();
                        Utility.showMessageDialog(ActSettings.this, "Cancel Message", "New word submission was cancelled by the user.");
                        break;
                    case SubmitWordHelper.MSG_SUBMIT_DONE:{ // submission complete
                        // The submission dialog is dismissed before the result message is shown.
                        if (dlgSubmitNewWord != null){
                            dlgSubmitNewWord.dismiss();
                            dlgSubmitNewWord = null;
                        }
                        String str = (String) msg.obj;
                        String message = "New word submission complete.";
                        if (str != null)
                            message = str + ": New word has been sumbitted.";
                        message += "This will be processed and added to the dictionary if valid.\n\nThank you for your support.";
                        Utility.showMessageDialog(ActSettings.this, "Submit Message", message);
                        
                        // Increment free preview counter
                        if (!isPremium){
                            // This count is the one checked in handleItemSelected, e.g. a count of
                            // 2 becomes 3 and the next non-premium submission is refused.
                            SharedPreferences sp = reg.getHandle();
                            int counter = EncryptedRegistry.getSubmitNewWordCounter(sp);
                            counter++;
                            EncryptedRegistry.setSubmitNewWordCounter(sp, counter);
                        }
                        break;
                    }
                    // Dismisses the submission dialog and shows the error text, using a generic
                    // message when none was sent. One specific quoted token is removed from the
                    // server text before it is shown.
                    case SubmitWordHelper.MSG_SUBMIT_ERROR:{ // submission error
                        if (dlgSubmitNewWord != null){
                            dlgSubmitNewWord.dismiss();
                            dlgSubmitNewWord = null;
                        }
                        String message = (String) msg.obj;
                        if (message == null)
                        	message = "An unknown error has occured. Please try again later.";
                    	else if (message.contains("\"appsite.example\""))
                    		message = message.replaceAll("\"appsite.example\"", "");
                        Utility.showMessageDialog(ActSettings.this, "Error Message", message);
                        break;
                    }
                    // Starts the purchase only if the attempt is still active and billing is
                    // connected; the outcome returns through onActivityResult with the billing
                    // request code.
                    case MSG_START_UPGRADE:
                    	if (isUpgrading && (biller != null)){
                    		if (billingConnected)
                    			biller.buyProductAsync(ActSettings.this, "premium_noads_1268264505", 
                    					Utility.readEncryptedDeviceId(ActSettings.this), buyinglistener);
                    	}
                    	break;
                    case MSG_BILLING_CONNECTED:
                    	// The flags are checked again because the attempt may have ended between
                    	// the connection and this message.
                    	if (isUpgrading && (biller != null) && billingConnected) {
            				handler.sendEmptyMessage(MSG_START_UPGRADE);
            			}
                    	break;
                    // Shows the error, then disconnects and clears isUpgrading so a new attempt
                    // can start.
                    case MSG_BILLING_ERROR:{
                        String str = (String) msg.obj;
                        if (str == null)
                            str = "A billing error has occured. Please try again later."; 

                        Utility.showMessageDialog(ActSettings.this, "Billing Error", str);
                        disconnectBilling();
                        isUpgrading = false;
                        break;
                    }
                    case MSG_PURCHASE_COMPLETE:{
            			PurchaseData pd = (PurchaseData) msg.obj;
            			if (pd != null) {
            				// Enables premium only for this product id, then refreshes the ad view
            				// and the upgrade button.
            				if (pd.productid.equals("premium_noads_1268264505")) {
            					EncryptedRegistry.setPremiumEnabled(reg.getHandle(), true);
            					hideAdsIfPremiumEnabled();
            				}
            			}
            			disconnectBilling();
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Runs on a background thread created in findWord. It uppercases the query, picks the word
     * array for its length, scans it, then checks the added or ignored list in Registry, and posts
     * its SearchContainer back to the handler.
     */
    class SearchWorker implements Runnable {
        
        SearchContainer sc;
        String str;
        boolean bStop;
        
        public SearchWorker(String str) {
            this.str = new String(str);
            this.str = str.toUpperCase();
            sc = new SearchContainer(this.str);
        }
        
        public void run() {
            bStop = false;
            if (str != null) {
                String[] words = null;
                int len = str.length();
                // Lengths outside 3 to 6 leave words null, so no flag is set here;
                // processSearchRequest keeps such lengths from reaching this point.
                switch (len) {
                    case 3:
                    case 4: words = Words34.words; break;
                    case 5: words = Words5.words; break;
                    case 6: words = Words6.words; break;
                }
                
                if (words != null) {
                    sc.bFound = false;
                    // Linear scan with exact, case-sensitive equals, which is why the query is
                    // uppercased in the constructor.
                    for (String current : words) {
                        if (str.equals(current)) {
                            sc.bFound = true;
                            break;
                        }
                    }
                    // Only the flag that MSG_SEARCH_COMPLETE will read is computed: bAdded when
                    // the word is not found, bIgnored when it is.
                    if (!sc.bFound) // Check if added word
                        sc.bAdded = searchAddedWordsRegistry();
                    else
                        sc.bIgnored = searchIgnoredWordsRegistry();
                }
            }

            Message msg = Message.obtain();
            msg.what = MSG_SEARCH_COMPLETE;
            msg.obj = sc;
            handler.sendMessage(msg);
        }
        
        /**
         * Reloads the added list from Registry on the worker thread and compares exactly. Words
         * added from this screen come from the uppercased searchContainer.word, so they match
         * later searches.
         */
        private boolean searchAddedWordsRegistry() {
            boolean ret = false;
            
            Vector<String> list = Registry.getInstance(ActSettings.this).loadAddedWords();
            
            for (String word : list) {
                if (str.equals(word)) {
                    ret = true;
                    break;
                }
            }
            
            return ret;
        }
        
        /**
         * Same exact-match scan over the ignored list loaded from Registry.
         */
        private boolean searchIgnoredWordsRegistry() {
            boolean ret = false;
            
            Vector<String> list = Registry.getInstance(ActSettings.this).loadIgnoredWords();
            
            for (String word : list) {
                if (str.equals(word)) {
                    ret = true;
                    break;
                }
            }
                    
            return ret;
            
        }
        
        /**
         * Only sets bStop, and run sets it back to false when it starts.
         */
        public void stop() {
            bStop = true;
        }
        
        public boolean isFound() {
            return sc.bFound;
        }

        public String getString() {
            return str;
        }
    }

    
    /**
     * Keeps the view id it was built with and posts it as arg1 of MSG_ITEM_SELECTED, so every menu
     * tap goes through MessageHandler.
     */
    class MyClickListener implements View.OnClickListener {
        int id;
        public MyClickListener(int id) { this.id = id; }

        @Override
        public void onClick(View v) {
            Message msg = Message.obtain();
            msg.what = MSG_ITEM_SELECTED;
            msg.arg1 = id;
            handler.sendMessage(msg);
        }
    }
    
}
