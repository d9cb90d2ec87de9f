package com.brivovo.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.security.MessageDigest;

public class Utility {
	/**
	 * arg1 of the message sent by showChoiceMessageDialog for each answer.
	 */
	public static final int CHOICE_POSITIVE = 111;
	public static final int CHOICE_NEGATIVE = 222;

	public static Point getScreenDimension(Activity act) {
		Point p = new Point();
		act.getWindowManager().getDefaultDisplay().getSize(p);
		return p;
	}

	public static DisplayMetrics getScreenDensity(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * The screen-layout size class, e.g. Configuration.SCREENLAYOUT_SIZE_LARGE.
	 */
	public static int getScreenSize(Activity act) {
		return act.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	/**
	 * No title bar, full screen. Must run before setContentView.
	 */
	public static void setFullscreenMode(Activity act) {
		act.requestWindowFeature(Window.FEATURE_NO_TITLE);
		act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static Typeface getFont(Context ctx, String asset) {
		return Typeface.createFromAsset(ctx.getAssets(), asset);
	}

	/**
	 * Lower-case hex of the MD5 digest of the string's bytes.
	 */
	public static String md5(String s) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			for (byte b : md.digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			return null;
		}
		return sb.toString();
	}

	/**
	 * MD5 of the device's ANDROID_ID (of "" when there is none).
	 */
	public static String readEncryptedDeviceId(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		return md5(id != null ? id : "");
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	public static boolean canHandleIntent(Context ctx, Intent intent) {
		return !ctx.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * Opens the store page of the package.
	 */
	public static void rateThisApplication(Activity act, String packageName) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		act.startActivity(i);
	}

	/**
	 * Reads only the image's size (outWidth, outHeight); no pixels are decoded.
	 */
	public static BitmapFactory.Options loadBitmapInfo(Resources res, int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, opts);
		return opts;
	}

	/**
	 * Decodes the image at the largest power-of-two sample size that keeps it at least w x h.
	 */
	public static Bitmap loadScaledBitmap(Resources res, int resId, int w, int h) {
		BitmapFactory.Options opts = loadBitmapInfo(res, resId);
		int sample = 1;
		while ((opts.outWidth / (sample * 2)) >= w && (opts.outHeight / (sample * 2)) >= h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeResource(res, resId, opts);
	}

	public static Bitmap getResizedBitmap(Bitmap bmp, int w, int h) {
		return Bitmap.createScaledBitmap(bmp, w, h, true);
	}

	/**
	 * Starts the sound when sound is on in Registry. Returns null when it is off or the sound
	 * can't be opened.
	 */
	public static MediaPlayer playSoundByResource(Context ctx, int resId, boolean loop) {
		if (!Registry.getInstance(ctx).isSoundEnabled())
			return null;
		MediaPlayer mp = MediaPlayer.create(ctx, resId);
		if (mp == null)
			return null;
		mp.setLooping(loop);
		mp.start();
		return mp;
	}

	/**
	 * The volume keys control music from now on. Returns the current music volume.
	 */
	public static int initMediaPlayer(Activity act) {
		act.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AudioManager am = (AudioManager)act.getSystemService(Context.AUDIO_SERVICE);
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Puts back the music volume that initMediaPlayer returned.
	 */
	public static void resetMediaPlayer(Activity act, int volume) {
		AudioManager am = (AudioManager)act.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	/**
	 * Deletes everything inside the app's cache folder.
	 */
	public static void trimCache(Context ctx) {
		File[] files = ctx.getCacheDir().listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
	}

	private static void deleteFile(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				deleteFile(c);
			}
		}
		f.delete();
	}

	public static void showMessageDialog(Activity act, String title, String message) {
		new AlertDialog.Builder(act)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton("Close", null)
			.show();
	}

	/**
	 * As above; when the dialog closes (Close or back), sends a message whose what and arg1 are
	 * both code.
	 */
	public static void showMessageDialog(Activity act, String title, String message, final Handler handler, final int code) {
		AlertDialog dlg = new AlertDialog.Builder(act)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton("Close", null)
			.create();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				sendMessage(handler, code, code);
			}
		});
		dlg.show();
	}

	/**
	 * Each answer sends a message with what = code, arg1 = CHOICE_POSITIVE for the positive
	 * button, CHOICE_NEGATIVE for the negative one or back.
	 */
	public static AlertDialog showChoiceMessageDialog(Activity act, String title, String message,
			String positive, String negative, final Handler handler, final int code, int iconId) {
		AlertDialog dlg = new AlertDialog.Builder(act)
			.setIcon(iconId)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(positive, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sendMessage(handler, code, CHOICE_POSITIVE);
				}
			})
			.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sendMessage(handler, code, CHOICE_NEGATIVE);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					sendMessage(handler, code, CHOICE_NEGATIVE);
				}
			})
			.show();
		return dlg;
	}

	/**
	 * A shown, cancelable spinner. Cancelling sends a message whose what and arg1 are both
	 * cancelCode.
	 */
	public static AlertDialog showProgressDialog(Activity act, String title, String message,
			final Handler handler, final int cancelCode) {
		return ProgressDialog.show(act, title, message, true, true, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				sendMessage(handler, cancelCode, cancelCode);
			}
		});
	}

	public static void showVirtualKeyboard(Activity act, View v, boolean show) {
		InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	private static void sendMessage(Handler handler, int what, int arg1) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}
}
