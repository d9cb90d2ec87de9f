/*
 * Receives ListingWorker's product list, which is null on failure, or a RemoteException.
 */
package com.brivovo.billing;

import java.util.Vector;

public interface BillingListener {
    void onSkusListingDone(Vector<BillingProductInfo> products);
    void onError(Exception e);
}
