package com.brivovo.lib;

import android.content.SharedPreferences;

import com.brivovo.Utils.Registry;
import com.brivovo.Utils.Utility;

/**
 * Values kept in the callers' SharedPreferences. Premium is stored as the hash of a marker, the
 * way Registry keeps the install origin; anything else, or nothing, reads as not premium.
 */
public class EncryptedRegistry {
	private static final String STR_PREMIUM = ":PREMIUM:";
	private static final String STR_FREE = "_FREE_";

	public static boolean isPremiumEnabled(SharedPreferences sp) {
		String str = sp.getString(Registry.KEY_PREMIUM_ENABLED, null);
		return str != null && str.equals(Utility.md5(STR_PREMIUM));
	}

	public static void setPremiumEnabled(SharedPreferences sp, boolean enabled) {
		String value = enabled ? STR_PREMIUM : STR_FREE;
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(Registry.KEY_PREMIUM_ENABLED, Utility.md5(value));
		ed.commit();
	}

	public static int getShowStatCounter(SharedPreferences sp) {
		return sp.getInt(Registry.KEY_SHOW_STATS_COUNTER, 0);
	}

	public static void setShowStatCounter(SharedPreferences sp, int count) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(Registry.KEY_SHOW_STATS_COUNTER, count);
		ed.commit();
	}

	public static int getSubmitNewWordCounter(SharedPreferences sp) {
		return sp.getInt(Registry.KEY_SUBMIT_NEW_WORD_COUNTER, 0);
	}

	public static void setSubmitNewWordCounter(SharedPreferences sp, int count) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(Registry.KEY_SUBMIT_NEW_WORD_COUNTER, count);
		ed.commit();
	}
}
