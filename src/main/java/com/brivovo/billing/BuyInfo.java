/*
 * Declares an empty class with no fields or methods.
 */
package com.brivovo.billing;

public class BuyInfo {
}
