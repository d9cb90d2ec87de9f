package com.brivovo.app.WordScrambler;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivovo.Utils.Utility;
import com.brivovo.WordScrambler.R;

public class ActAbout extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.setFullscreenMode(this);
		// The same layout serves the splash screen, so all three text views are set to VISIBLE
		// explicitly here.
		setContentView(R.layout.splash);
		TextView tv1 = (TextView)findViewById(R.id.txtVersion);		
		tv1.setVisibility(View.VISIBLE);
		TextView tv2 = (TextView)findViewById(R.id.txtCopyright);		
		tv2.setVisibility(View.VISIBLE);
		TextView tv3 = (TextView)findViewById(R.id.txtBrivovo);		
		tv3.setVisibility(View.VISIBLE);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
