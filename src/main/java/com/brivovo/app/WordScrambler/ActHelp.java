/*
 * Shows the help screen, with a title image taken from a shared bitmap, a text button that opens
 * an end-user license dialog, and an ad banner shown or hidden by the premium flag in the
 * registry's preferences. The registry handle is fetched in onCreate and then reused by onResume.
 * Each time the screen returns, onResume re-checks the premium flag and refreshes the background
 * colour. The ad view reference is kept so that pause, resume and destroy can be forwarded to it,
 * and it stays null whenever ads are hidden.
 */
package com.brivovo.app.WordScrambler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.brivovo.Utils.Constants;
import com.brivovo.Utils.Registry;
import com.brivovo.Utils.Utility;
import com.brivovo.WordScrambler.R;
import com.brivovo.lib.AdMobHelper;
import com.brivovo.lib.EncryptedRegistry;

public class ActHelp extends Activity{
	/**
	 * Registry handle used for the premium check and the background colour; it is assigned in
	 * onCreate before the first premium check, which dereferences it.
	 */
	private Registry reg;
	/**
	 * The license dialog currently shown, or null once it has been closed or cancelled; a new one
	 * is built on each button click.
	 */
	AlertDialog dlgLicense;
	/**
	 * Last background colour applied to the help layout; it starts at 0, so the first resume
	 * applies any non-zero registry colour, and later resumes skip the layout while the colour is
	 * unchanged.
	 */
	private int bgcolor;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.setFullscreenMode(this);
		setContentView(R.layout.help);
		setupLicenseButton();
		// The title bitmap is shared through Constants and can be null, in which case the layout's
		// own image is left in place.
		if (Constants.bmpTitle != null) {
			ImageView iv = (ImageView )findViewById(R.id.imgTitle);
			iv.setImageBitmap(Constants.bmpTitle);
		}
		// Must run before hideAdsIfPremiumEnabled, which reads the preferences through reg.
		reg = Registry.getInstance(this);
		hideAdsIfPremiumEnabled();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-evaluated on every resume so that a premium change made while away hides the banner
		// on return; when ads stay on, a new ad is requested here and then resumed below.
		hideAdsIfPremiumEnabled();
		if (ad != null) ad.resume();
		updateBackgroundFromRegistry();
	}
	
  @Override
  public void onPause() {
      // The ad is null when premium hides the banner, hence the guard; the ad is paused before the
      // activity itself pauses.
      if (ad != null) ad.pause();
      super.onPause();
  }
  
  @Override
  public void onDestroy() {
      // Releases the ad view before the activity is torn down; the null guard again covers the
      // premium case.
      if (ad != null) ad.destroy();
      super.onDestroy();
  }
	
  /**
   * Ad view returned by the helper while the banner is shown; it is null before the first check
   * and whenever premium is enabled.
   */
  private AdView ad;
  /**
   * Reads the premium flag from the registry's SharedPreferences; when set, the banner is
   * collapsed with GONE so it takes no space and the reference is dropped, otherwise the banner is
   * made visible and an ad is requested for it.
   */
  private void hideAdsIfPremiumEnabled() {
      View v = findViewById(R.id.adView);
    SharedPreferences sp = reg.getHandle();
    if (EncryptedRegistry.isPremiumEnabled(sp)) {
        v.setVisibility(View.GONE);
        ad = null;
    } else {
        v.setVisibility(View.VISIBLE);
        ad = AdMobHelper.requestAdForLayout(this, R.id.adView);
    }
    // Forces a redraw so the visibility change appears immediately.
    v.invalidate();
  }	
    private void updateBackgroundFromRegistry() {
        // Early exit when the registry colour matches the one already applied; because bgcolor
        // starts at 0, a registry colour of 0 never passes this check and the layout keeps its XML
        // background.
        if (bgcolor == reg.getBackgroundColor()) return;
        // Apply the registry's background colour when it has changed
        LinearLayout ll = (LinearLayout)findViewById(R.id.formHelpScreen);
        // If the help form is not found, bgcolor is left unchanged and the same comparison repeats
        // on the next resume.
        if (ll != null) {
            bgcolor = Registry.getInstance(this).getBackgroundColor();
            ll.setBackgroundColor(bgcolor);
            ll.invalidate();
        }
    }

    /**
     * Styles the license button with a bundled font and a text size proportional to the screen
     * width, and wires its click to the license dialog.
     */
    private void setupLicenseButton() { 
    	Point screen = Utility.getScreenDimension(this);
    	DisplayMetrics dm = Utility.getScreenDensity(this);
    	Typeface font = Utility.getFont(this,"twentyeight.ttf");
    	// setTextSize takes scaled pixels, so the pixel target of 7% of the width is divided by
    	// density; for example, a 1080 px wide screen at density 3.0 gives 1080 * 0.07 = 75.6 px /
    	// 3 = 25.2 sp, about 75 px at the default font scale.
    	float size = (screen.x * 0.07f)/dm.density;

    	TextView btn = (TextView)findViewById(R.id.txtShowLicense);
    	btn.setTypeface(font);
    	btn.setTextSize(size);

    	btn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			displayLicenseAgreement();
    		}
    	});
    }
	
    /**
     * Builds a new alert dialog each time the button is tapped and shows the license text in it.
     */
    private void displayLicenseAgreement() {
		// From API level 11 the dialog is wrapped in the Holo light dialog theme, which older
		// releases do not have; those get the default dialog theme.
		if (Build.VERSION.SDK_INT >= 11)
			dlgLicense = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog)).create();
		else
			dlgLicense = new AlertDialog.Builder(this).create();
		dlgLicense.setTitle("End User License Agreement");

		// The license text is a hard-coded literal, so it is not localised through string
		// resources.
		final String message = "END-USER LICENSE AGREEMENT FOR \"Word Scrambler\" IMPORTANT " +
				"PLEASE READ THE TERMS AND CONDITIONS OF THIS LICENSE AGREEMENT CAREFULLY " +
				"BEFORE USING THIS PRODUCT: " +
				"This End-User License Agreement (\"EULA\") is a legal agreement between you " +
				"(either an individual or a single entity) and Sample Apps Ltd., " +
				"(referred to as \"DEVELOPER\"), for the software product(s) identified above " +
				"which may include associated software components, media, printed materials, " +
				"and \"online\" or electronic data and documentation (referred to as \"SOFTWARE PRODUCT\"). " +
				"By installing, copying, or otherwise using the SOFTWARE PRODUCT, you agree " +
				"to be bound by the terms of this EULA. This license agreement represents the " +
				"entire agreement concerning the program between you and the DEVELOPER and it " +
				"supersedes any prior proposal, representation, or understanding between the " +
				"parties. If you do not agree to the terms of this EULA, do not install or " +
				"use the SOFTWARE PRODUCT.\n" +
				"\nThe SOFTWARE PRODUCT is protected by copyright laws and international " +
				"copyright treaties, as well as other intellectual property laws and treaties.\n" +
				"\n1. GRANT OF LICENSE. " +
				"\nThe SOFTWARE PRODUCT is licensed as follows: " +
				"\n(a) Installation and Use.\nDEVELOPER grants you the right to install and use a copy " +
				"of the SOFTWARE PRODUCT on your mobile device running a validly licensed copy " +
				"of the operating system for which the SOFTWARE PRODUCT was designed [e.g. " +
				"Android 1.0, Android 1.5]." +
				"\n(b) Backup Copies.\nYou may NOT make copies of the SOFTWARE PRODUCT for any purpose.\n" +
				"\n2. DESCRIPTION OF OTHER RIGHTS AND LIMITATIONS." +
				"\n(a) Maintenance of Copyright Notices.\nYou must not remove or alter any copyright " +
				"notices on any and all copies of the SOFTWARE PRODUCT." +
				"\n(b) Distribution.\n" +
				"You may not distribute copies of the SOFTWARE PRODUCT to third parties." +
				"\n(c) Prohibition on Reverse Engineering, Decompilation, and Disassembly.\n" +
				"You may not reverse engineer, decompile, or disassemble the SOFTWARE PRODUCT, " +
				"except and only to the extent that such activity is expressly permitted by " +
				"applicable law notwithstanding this limitation. " +
				"\n(d) Derivative Works.\nYou may not create derivative works based upon the " +
				"SOFTWARE PRODUCT. " +
				"\n(e) Trademarks.\nThis EULA does not grant you any right to use any trademarks " +
				"or service marks of the DEVELOPER. " +
				"\n(f) Export.\nYou acknowledge that the laws and regulations of the United " +
				"States and Canada restrict the export and re-export of the SOFTWARE PRODUCT to " +
				"restricted countries and agree not to export or re-export the SOFTWARE PRODUCT " +
				"to restricted countries without the appropriate approval of the United States " +
				"and/or Canadian governments. " +
				"\n(g) Rental.\nYou may not rent, lease, or lend the SOFTWARE PRODUCT." +
				"\n(h) Product Updates and Upgrades.\nThe DEVELOPER may provide updates to the SOFTWARE " +
				"PRODUCT (\"Support Services\") for new features and defect resolutions. These new " +
				"versions of the SOFTWARE PRODUCT may be purchased separately and is not part of " +
				"this SOFTWARE PRODUCT and agreement. " +
				"\n(i) Compliance with Applicable Laws.\nYou must comply with all applicable laws regarding " +
				"use of the SOFTWARE PRODUCT.\n" +
				"\n3. INTERNET USAGE " +
				"\nThis product connects to the internet to retrieve advertisements and webpages " +
				"from sponsors. It is the user's responsibility to pay any incurred internet and " +
				"data usage costs.\n" +
				"\n4. TERMINATION " +
				"\nWithout prejudice to any other rights, the DEVELOPER may terminate this EULA " +
				"if you fail to comply with the terms and conditions of this EULA. In such event, " +
				"you must destroy all copies of the SOFTWARE PRODUCT in your possession.\n" +
				"\n5. COPYRIGHT" +
				"\nAll title, including but not limited to copyrights, in and to the SOFTWARE PRODUCT " +
				"and any copies thereof are owned by the DEVELOPER or its suppliers. All title " +
				"and intellectual property rights in and to the content which may be accessed " +
				"through use of the SOFTWARE PRODUCT is the property of the respective content " +
				"owner and may be protected by applicable copyright or other intellectual property " +
				"laws and treaties. This EULA grants you no rights to use such content. All rights " +
				"not expressly granted are reserved by the DEVELOPER\n" +
				"\n6. NO WARRANTIES" +
				"\nThe DEVELOPER expressly disclaims any warranty for the SOFTWARE PRODUCT. The " +
				"SOFTWARE PRODUCT is provided 'As Is' without any express or implied warranty " +
				"of any kind, including but not limited to any warranties of merchantability, " +
				"noninfringement, or fitness of a particular purpose. The DEVELOPER does not " +
				"warrant or assume responsibility for the accuracy or completeness of any " +
				"information, text, graphics, links or other items contained within the SOFTWARE " +
				"PRODUCT. The DEVELOPER makes no warranties respecting any harm that may be " +
				"caused by the transmission of a computer virus, worm, malware, or other such " +
				"computer program. The DEVELOPER further expressly disclaims any warranty or " +
				"representation to Authorized Users or to any third party.\n" +
				"\n7. LIMITATION OF LIABILITY" +
				"\nIn no event shall the DEVELOPER be liable for any damages (including, without " +
				"limitation, lost profits, work stoppage, business interruption, malfunction, " +
				"lost information, or for any and all other damages or losses) rising out of " +
				"'Authorized Users' use of or inability to use the SOFTWARE PRODUCT, even if the " +
				"DEVELOPER has been advised of the possibility of such damages. In no event will " +
				"the DEVELOPER be liable for loss of data or for indirect, special, incidental, " +
				"consequential (including lost profit), or other damages based in contract, tort " +
				"or otherwise. The DEVELOPER shall have no liability with respect to the content " +
				"of the SOFTWARE PRODUCT or any part thereof, including but not limited to errors " +
				"or omissions contained therein, libel, infringements of rights of publicity, " +
				"privacy, trademark rights, business interruption, personal injury, loss of " +
				"privacy, moral rights or the disclosure of confidential information.\n" +
				"\n8. NO ASSIGNMENT" +
				"\nNeither this Agreement nor any interest in this Agreement may be assigned by " +
				"Licensee without the prior express written approval of the DEVELOPER\n" +
				"\n9. SEVERABILITY" +
				"\nIf any term of this Agreement is held by a court of competent jurisdiction to " +
				"be invalid or unenforceable, then this Agreement, including all of the remaining " +
				"terms, will remain in full force and effect as if such invalid or unenforceable " +
				"term had never been included.\n" +
				"\n10. GOVERNING LAW" +
				"\nThis agreement shall be governed by and construed in accordance with the laws " +
				"of the Province of Ontario and the laws of Canada applicable therein." +
				"\n" +
				"\n11. FINAL AGEEMENT" +
				"\nThis Agreement terminates and supersedes all prior understandings or agreements " +
				"on the subject matter hereof. This Agreement may be modified only by a further " +
				"writing that is duly executed by both parties." +
				"\n\n";
		dlgLicense.setMessage(message);
		// Cancelable, so the back key dismisses the dialog, which runs the cancel listener below.
		dlgLicense.setCancelable(true);
		// BUTTON1 is the positive button slot; tapping Close dismisses the dialog and clears the
		// field so a stale reference is not kept.
		dlgLicense.setButton(AlertDialog.BUTTON1, "Close", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dlgLicense = null;
			}
		});
		
		// Cancellation, such as by the back key, gets the same cleanup as the Close button.
		dlgLicense.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				dlgLicense = null;
			}
		});

		dlgLicense.show(); 
	}    
}
