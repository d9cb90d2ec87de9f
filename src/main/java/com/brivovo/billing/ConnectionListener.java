/*
 * Told by BillingHelper when the billing service binds, drops or unbinds.
 */
package com.brivovo.billing;

public interface ConnectionListener {
    void onServiceConnected();
    void onServiceDisconnected();
}
