/*
 * Owned-purchase lists from getPurchases, merged across pages; any list may be null.
 */
package com.brivovo.billing;

import java.util.ArrayList;

public class PurchasesInfo {
	public ArrayList<String> items;
	public ArrayList<String> data;
	public ArrayList<String> signatures;
}
