/*
 * Gathers shared values for the app: asset file names of fonts, packed ARGB text colours, request
 * and result codes, string keys and messages, a log tag, and one mutable Bitmap slot.
 */
package com.brivovo.Utils;

import android.graphics.Bitmap;

public class Constants {

	/**
	 * Colours are packed ARGB ints: 0xff is fully opaque, while the disabled colour's 0xAA alpha
	 * is 170 of 255, so it is partly see-through.
	 */
	static final public int FONT_COLOR_DEFAULT 	= 0xff094D55;
    static final public int FONT_COLOR_DISABLED = 0xAADEDEDE;
	/**
	 * Some names share one asset: FONT_DEFAULT and FONT_TWENTYEIGHT load the same file, as do
	 * FONT_GAME and FONT_FUTURE.
	 */
	static final public String FONT_DEFAULT = "twentyeight.ttf";
    static final public String FONT_TWENTYEIGHT = "twentyeight.ttf";
    static final public String FONT_BROADWAY = "broadway.ttf";
    static final public String FONT_GAME = "kenvector_future.ttf";
    static final public String FONT_FUTURE = "kenvector_future.ttf";
    static final public String FONT_REDFIVE = "redfive.ttf";
    static final public String FONT_ZORQUE = "font_zorque.ttf";
    static final public String FONT_ZNIKOMIT = "znikomit.ttf";
    static final public String FONT_TERMINATOR = "terminator.ttf";

    public static final String STR_PRODUCT_PREMIUM = "premium_noads_1268264505";

    public static final int MY_AD_COUNTER_THRESHOLD = 10;
	
	static final public int GAME_RETURN_CODE = 21047;
    public static final int REQUEST_LEADERBOARDS = 0x1111;

    public static final String STR_UPGRADE_MENU = "The upgrade option is also available from the Settings menu.";
    public static final String STR_START_MODE = "START_MODE";
	
    static final public String MYTAG = "Nordvale";

    public static Bitmap bmpTitle;

    static public final String STR_SHOW_LEADERBOARD = "show_leaderboard";

    /**
     * Not static, so reading it needs a Constants instance.
     */
    public final float FONT_TO_SCREEN_WIDTH_FACTOR = 0.05f;
}
