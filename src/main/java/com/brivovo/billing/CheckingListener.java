/*
 * CheckingWorker's callbacks; one check can fire both an error and done.
 */
package com.brivovo.billing;

public interface CheckingListener {
	void onCheckPurchaseDone(PurchasesInfo purchases);
	void onCheckPurchaseError(Exception e);
}
