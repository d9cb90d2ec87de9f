// Stand-in for the sign-in service's activity base: an Activity with a GameHelper. A
// user-started sign-in succeeds at once and calls onSignInSucceeded.
package com.google.example.games.basegameutils;

import android.app.Activity;

public abstract class BaseGameActivity extends Activity {
	private GameHelper helper;

	public GameHelper getGameHelper() {
		if (helper == null) helper = new GameHelper();
		return helper;
	}

	public boolean isSignedIn() {
		return getGameHelper().isSignedIn();
	}

	public void beginUserInitiatedSignIn() {
		getGameHelper().beginUserInitiatedSignIn();
		onSignInSucceeded();
	}

	public void signOut() {
		getGameHelper().signOut();
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
