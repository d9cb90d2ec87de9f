// Stand-in for the sign-in service SDK: the client handle the game helper gives out and the
// leaderboard calls take. It holds nothing.
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
