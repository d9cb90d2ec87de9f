/*
 * Full-screen house ad that shows one of two banner images picked at random; tapping the banner
 * opens a store page through an ACTION_VIEW intent and closes the screen, while the close image
 * only closes it.
 */
package com.brivovo.app.WordScrambler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivovo.Utils.Utility;
import com.brivovo.WordScrambler.R;

import java.util.Random;

public class ActShowMyAd extends Activity {

	private Random random;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utility.setFullscreenMode(this);

		setContentView(R.layout.myad);

		// Seeded from the clock, so the pick varies between launches, with even odds for each
		// image.
		random = new Random(System.currentTimeMillis());
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlMyAd);
		rl.setBackgroundResource(random.nextBoolean()?R.drawable.myad1:R.drawable.myad2);
		
		rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.example.app.wordpyramid"));
				startActivity(intent);
				// Finishing right after the store opens means going back does not return to this
				// ad.
				finish();
			}
		});

		ImageView iv = (ImageView) findViewById(R.id.imgCloseMyAd);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
