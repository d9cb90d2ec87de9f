/*
 * One product's details from the service's JSON; missing fields stay null.
 */
package com.brivovo.billing;

public class BillingProductInfo {
    public String sku;
    public String type;
    public String price;
    public String title;
    public String desc;
}
