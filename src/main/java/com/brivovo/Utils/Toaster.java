/*
 * Shows a message in a toast whose view is inflated from toast_layout, with the text placed in
 * toast_text and the toast set near the bottom centre of the screen.
 */
package com.brivovo.Utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovo.WordScrambler.R;

public class Toaster {

	public static void showToast(Activity activity, String message, int delay) {
		
	   LayoutInflater inflater = activity.getLayoutInflater();
	   View layout = inflater.inflate(R.layout.toast_layout,
	                                  (ViewGroup) activity.findViewById(R.id.toast_layout_root));

	   TextView text = (TextView) layout.findViewById(R.id.toast_text);
	   text.setText(message);

	   Toast toast = new Toast(activity.getApplicationContext());
	   // Centred horizontally, 32 pixels up from the bottom edge.
	   toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 32);
	   // delay goes straight to setDuration, so it should be Toast.LENGTH_SHORT or
	   // Toast.LENGTH_LONG.
	   toast.setDuration(delay);
	   toast.setView(layout);
	   toast.show();
	
	}
}
