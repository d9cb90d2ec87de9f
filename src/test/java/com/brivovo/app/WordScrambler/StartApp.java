package com.brivovo.app.WordScrambler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brivovo.WordScrambler.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the host's part (stand-in servers, billing service), launches ActScrambler as
 * Android would, lets the splash and the menu's drop-in run, brings up an activity that the app
 * starts, then prints what the screen shows and writes target/start.png.
 * Run with: mvn -q test -Dtest=StartApp [-Dlevel=f8m]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity front = launch(System.getProperty("level"));
		System.out.println(describe(front));
		Bitmap bmp = Bitmap.createBitmap(front.getWindow().getDecorView().getWidth(),
				front.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
		front.getWindow().getDecorView().draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the window: target/start.png");
	}

	/** Starts the app (with a "level" extra when given) and returns the activity in front. */
	static Activity launch(String level) throws Exception {
		TestSupport.startHost();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (level != null)
			intent.putExtra("level", level);
		Activity act = Robolectric.buildActivity(ActScrambler.class, intent).setup().get();
		// the 3-second splash, then the flip and the menu's drop-in
		TestSupport.idleFor(3500);
		endFlip(act);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return bringUpStarted(act);
	}

	/**
	 * Robolectric's ViewFlipper flips at once, without the animations a device runs: run the
	 * out-animation to its end, as the device's frames would.
	 */
	static void endFlip(Activity act) {
		Animation out = ((ViewFlipper) act.findViewById(R.id.myFlipper)).getOutAnimation();
		if (out == null || out.hasEnded())
			return;
		out.initialize(1, 1, 1, 1);
		out.getTransformation(0, new Transformation());
		out.getTransformation(out.getDuration(), new Transformation());
	}

	/** Brings up, as Android would, the activity that act started, if any. */
	static Activity bringUpStarted(Activity act) throws Exception {
		Intent next = shadowOf(act).getNextStartedActivity();
		if (next == null || next.getComponent() == null)
			return act;
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity started = Robolectric.buildActivity(c, next).setup().get();
		TestSupport.idleFor(1500);
		return started;
	}

	static String describe(Activity act) {
		StringBuilder sb = new StringBuilder("Activity in front: " + act.getClass().getSimpleName() + "\n");
		texts(act.getWindow().getDecorView(), sb);
		Dialog dlg = ShadowDialog.getLatestDialog();
		if (dlg != null && dlg.isShowing()) {
			sb.append("Dialog: ");
			if (dlg instanceof AlertDialog)
				sb.append(shadowOf((AlertDialog) dlg).getTitle()).append(" - ").append(shadowOf((AlertDialog) dlg).getMessage());
			else
				sb.append(shadowOf(dlg).getTitle());
			sb.append("\n");
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// drawn as a device draws: visible, or held on screen by an animation that fills after
		if (v.getVisibility() != View.VISIBLE && v.getAnimation() == null)
			return;
		if (v.getId() > 0 && v.getResources().getResourceEntryName(v.getId()).startsWith("ll")
				&& ActScrambler.class.getSimpleName().equals(v.getContext().getClass().getSimpleName()))
			sb.append("Menu item: ").append(v.getResources().getResourceEntryName(v.getId())).append("\n");
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append("Text: ").append(((TextView) v).getText()).append("\n");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
