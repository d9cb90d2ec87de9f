package com.brivovo.app.WordScrambler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.brivovo.WordScrambler.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutHelpTest {

	@Test
	public void aboutShowsVersionAndCopyright() {
		ActAbout act = Robolectric.buildActivity(ActAbout.class).setup().get();
		assertEquals(View.VISIBLE, act.findViewById(R.id.txtVersion).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.txtCopyright).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.txtBrivovo).getVisibility());
	}

	@Test
	public void helpLicenceTextOpensDialogAndCloseShutsIt() throws Exception {
		// The host is started before the activity is built, as the other test classes here do.
		TestSupport.startHost();
		ActHelp act = Robolectric.buildActivity(ActHelp.class).setup().get();
		act.findViewById(R.id.txtShowLicense).performClick();
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		assertEquals("End User License Agreement", shadowOf(dlg).getTitle().toString());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's dismissal runs as a message on the main looper, so the looper is idled
		// before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dlg.isShowing());
	}
}
