package com.brivovo.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Banner and interstitial ads. Interstitial events go to the handler given to load, with its
 * "what" and the event in arg1.
 */
public class AdMobHelper {
	private static final int EVENT_LOADED = 1;
	private static final int EVENT_FAILED = 2;

	private static AdMobHelper myself;

	private InterstitialAd interstitial;
	private boolean loading;
	private Handler handler;
	private int what;

	/**
	 * Starts a request on the layout's AdView and returns it, so the activity can pause, resume
	 * and destroy it.
	 */
	public static AdView requestAdForLayout(Activity act, int id) {
		AdView ad = (AdView)act.findViewById(id);
		ad.loadAd(new AdRequest.Builder().build());
		return ad;
	}

	public static AdMobHelper getInstance() {
		if (myself == null) {
			myself = new AdMobHelper();
		}
		return myself;
	}

	public void load(Activity act, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		loading = true;
		interstitial = new InterstitialAd(act);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				loading = false;
				sendEvent(EVENT_LOADED);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				loading = false;
				sendEvent(EVENT_FAILED);
			}
		});
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	public boolean isLoadingInterstitialAd() {
		return loading;
	}

	public boolean isRadyToShow() {
		return interstitial != null && interstitial.isLoaded();
	}

	public void showInterstitialAd() {
		if (isRadyToShow()) {
			interstitial.show();
		}
	}

	private void sendEvent(int event) {
		Message msg = handler.obtainMessage(what);
		msg.arg1 = event;
		handler.sendMessage(msg);
	}
}
