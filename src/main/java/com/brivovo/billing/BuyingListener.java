/*
 * BuyingWorker's callbacks: purchase screen launched, or the error that stopped it.
 */
package com.brivovo.billing;

public interface BuyingListener {
    void onBuyProcessStarted();
    void onBuyError(Exception e);
}
