// Stand-in for the sign-in service's game helper: keeps the signed-in state and the API client.
// A user-started sign-in always succeeds.
package com.google.example.games.basegameutils;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	private GoogleApiClient client = new GoogleApiClient();
	private boolean signedIn;

	public void setConnectOnStart(boolean connect) {
		// there is no automatic sign-in here, so nothing to change
	}

	public GoogleApiClient getApiClient() {
		return client;
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public void beginUserInitiatedSignIn() {
		signedIn = true;
	}

	public void signOut() {
		signedIn = false;
	}
}
