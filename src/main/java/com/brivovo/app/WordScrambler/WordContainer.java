/*
 * Builds a horizontal row of blank letter buttons for one word and later reveals or hides those
 * letters. The constructor fixes the score from the word length, sizes each button from the screen
 * width and picks the font size from screen size and density. The showWord overloads all funnel
 * into the four-argument form. When revealing, that form colors the letters, marks them correct or
 * duplicate, and posts one delayed message per button to the supplied handler. Screen dimensions
 * are cached in a static field on first construction and shared by every instance.
 */
package com.brivovo.app.WordScrambler;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.brivovo.Utils.Utility;
import com.brivovo.WordScrambler.R;

public class WordContainer {
	
	Activity act;
	String word;
	Handler handler;
	int wordScore;
	int what;
	boolean bDisplayed;
	LinearLayout ll;
	Button[] btn;
	private static Point screen;
	char[] letters;
	private static float FONTSIZE_SMALL = 14, 
		FONTSIZE_MEDIUM = 16, 
		FONTSIZE_LARGE = 14,
		FONTSIZE_XLARGE = 16;

	
	/**
	 * Score depends only on length: a 5-letter word scores 175, and any length outside 3 to 6
	 * scores 0.
	 */
	public WordContainer(Activity act, String word, Handler handler, int what){
		// Cached once per process, so later instances reuse the first activity's dimensions even
		// if the screen changes.
		if(screen == null)
			screen = Utility.getScreenDimension(act);
		this.act = act;
		this.word = word;
		this.handler = handler;
		this.what = what;
		bDisplayed = false;
		
		if(word.length() == 3)
			wordScore = 75;
		else if(word.length() == 4)
			wordScore = 125;
		else if(word.length() == 5)
			wordScore = 175;
		else if(word.length() == 6)
			wordScore = 250;
		else
			wordScore = 0;
		
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams();
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;

		letters = new char[word.length()];
		btn = new Button[word.length()];
		ll = new LinearLayout(act);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(lp);
		
		int len = word.length();
		// Each letter button gets a twentieth of the screen width, e.g. a 1080 px wide screen
		// gives 54 px per letter.
		int wLetter = screen.x / 20;
		
		for(int idx = 0; idx < len; idx ++){
			TableLayout.LayoutParams lp1 = new TableLayout.LayoutParams();
			lp1.width = LayoutParams.WRAP_CONTENT;
			lp1.height = LayoutParams.WRAP_CONTENT;
			letters[idx] = word.charAt(idx);
			
			btn[idx] = new Button(act);
			btn[idx].setBackgroundResource(R.drawable.wordunderscore);
			float size = getFontSizeFromScreenDensity();
			btn[idx].setTextSize(size);
			btn[idx].setText("");
			btn[idx].setVisibility(Button.VISIBLE);
			btn[idx].setLayoutParams(lp1);
			btn[idx].setWidth(wLetter);
			btn[idx].setPadding(0, 0, 0, 0);
			ll.addView(btn[idx]);
		}
	}
	
	/**
	 * Screens of large size class or bigger take the xlarge font regardless of density; otherwise
	 * the density bucket decides, and any density not listed falls to the default xlarge size.
	 */
	private float getFontSizeFromScreenDensity(){
		float ret = FONTSIZE_LARGE;
		
		if(Utility.getScreenSize(act) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
			ret = FONTSIZE_XLARGE;
		else
			switch(Utility.getScreenDensity(act).densityDpi){
			case DisplayMetrics.DENSITY_LOW: ret = FONTSIZE_SMALL;
			break;
			case DisplayMetrics.DENSITY_MEDIUM: ret = FONTSIZE_MEDIUM;
			break;
			case DisplayMetrics.DENSITY_HIGH: ret = FONTSIZE_LARGE;
			break;
			default: ret = FONTSIZE_XLARGE;
			}
		return ret;
	}


	public boolean isDisplayed(){
		return bDisplayed;
	}
	
	public void showWord(boolean bShow){
		showWord(bShow, Color.BLACK);
	}

	public void showWord(boolean bShow, int color){
		showWord(bShow, color, false);
	}

	public void showWordDuplicate(){
		showWord(true, Color.BLACK, false, true);
	}

	public void showWord(boolean bShow, int color, boolean bFinal){
		showWord(bShow, color, bFinal, false);
	}

	/**
	 * Marks the word as displayed even when hiding it. When showing and bFinal is false, each
	 * button sends its own message carrying arg1 = what and obj = button, after 500 ms or 750 ms
	 * for a duplicate; msg.what is left at its default.
	 */
	public void showWord(boolean bShow, int color, boolean bFinal, boolean bDuplicate){
		bDisplayed = true;
		for(int idx = 0; idx < word.length(); idx ++){
			Button button = btn[idx];
			button.setTextColor(color);
			if(bShow){
				button.setText(String.valueOf(letters[idx]));
			
				if(!bDuplicate)
					button.setBackgroundResource(R.drawable.wordcorrect);
				else
					button.setBackgroundResource(R.drawable.wordduplicate);

				button.invalidate();
				
				if(handler != null && !bFinal){
					int delay = 500;
					Message msg = Message.obtain();
					msg.arg1 = what;
					msg.obj = button;
					if(bDuplicate)
						delay = 750;
					handler.sendMessageDelayed(msg, delay);
				}

			}else{
				// Hiding only clears the text; the background and color set by an earlier reveal
				// stay in place.
				button.setText("");
			}
		}
	}
	
	public	int getWordScore(){
		return wordScore; 
	}
}
