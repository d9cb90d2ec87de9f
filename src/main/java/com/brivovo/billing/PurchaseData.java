/*
 * One purchase record filled by parseBuyProcessResponse; keys missing from the JSON leave nulls.
 */
package com.brivovo.billing;

public class PurchaseData {
    public String orderid;
    public String packagename;
    public String productid;
    public String purchasetime;
    public String purchasestate;
    public String payload;
    public String purchasetoken;
}
