/*
 * Wraps the in-app billing service of the com.android.vending package (API version 3, item type
 * "inapp") in a shared instance that binds to the service and runs each remote query on a
 * background thread. connect binds the service, and the ServiceConnection stores the proxy in
 * mService, which every worker and isBillingSupported use, so those calls need the connection to
 * be finished first. Listing products, buying and checking owned purchases each have a worker
 * Runnable, a thread field, a busy flag and a listener. Each async entry point ignores calls while
 * its flag is set, and the worker clears the flag when it finishes. Results and errors reach the
 * listeners on the worker thread, not on the caller's thread.
 */
package com.brivovo.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {
    /**
     * Response codes as the service returns them under RESPONSE_CODE; BuyingWorker and
     * CheckingWorker switch on them to choose the error message they report.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_DEVELOPER_ERROR = 5;
	public static final int RESULT_ERROR = 6;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;
    
    private static final String PARAM_RESPONSE_CODE = "RESPONSE_CODE";
    private static final String PARAM_DETAILS_LIST = "DETAILS_LIST";
    public static final String PARAM_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    /**
     * Passed to startIntentSenderForResult, so the purchase result comes back to the activity's
     * onActivityResult with this request code.
     */
    public static final int BUY_REQUEST_CODE = 336755;

    private static BillingHelper myself;
    /**
     * Set in onServiceConnected and cleared on disconnect; every remote call dereferences it
     * directly, so those calls need a bound service.
     */
    private IInAppBillingService mService;
    private ConnectionListener connListener;
    private String packageName;
    private ListingWorker listingworker;
    private Thread tListing;
    /**
     * True from listProductsAsync until ListingWorker.run ends; while it is set, further listing
     * requests are dropped. buying and checking work the same way for their workers.
     */
    private boolean listing;
    private BillingListener listener;
    private BuyingWorker buyingworker;
    private Thread tBuying;
    private boolean buying;
    private BuyingListener listenerbuying;	
	
	/**
	 * JSON keys of a purchase record, read by parseBuyProcessResponse; productId is also read from
	 * product detail JSON.
	 */
	private static final String KEY_PRODUCT_ID = "productId";
	private static final String KEY_PURCHASE_TIME = "purchaseTime";
	private static final String KEY_PURCHASE_STATE = "purchaseState";
	private static final String KEY_DEVELOPER_PAYLOAD = "developerPayload";
	private static final String KEY_PURCHASE_TOKEN = "purchaseToken";
	private static final String KEY_PACKAGE_NAME = "packageName";
	private static final String KEY_ORDER_ID = "orderId";
	/**
	 * Bundle keys in a getPurchases reply; the three lists are read by parsePurchasesBundle, and
	 * the continuation token drives paging in CheckingWorker.
	 */
	private static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	
	private CheckingWorker checker;
	private Thread tChecking;
	private boolean checking;
	private CheckingListener checklistener;
    
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the connection drops without an unbind; clearing mService makes
            // isConnected return false until the service reconnects.
            mService = null;
            if(connListener != null) connListener.onServiceDisconnected();
        }

        @Override
        public void onServiceConnected(ComponentName name, 
        		IBinder service) {
            // Wraps the raw binder in the service proxy; from here on, the workers' remote calls
            // can run.
            mService = IInAppBillingService.Stub.asInterface(service);
            if(connListener != null) connListener.onServiceConnected();
        }
    };

    /**
     * The package name only matters on the first call. Later calls return the existing instance
     * unchanged, so getInstance("a") followed by getInstance("b") still queries with "a" unless
     * setPackageName is used.
     */
    public static BillingHelper getInstance(String packageName) {
        if(myself == null) {
            myself = new BillingHelper(packageName);
        }
        return myself;
    }

    private BillingHelper(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void connect(Context context) {
        connect(context, null);
    }

    /**
     * Binding is asynchronous: mService is set later in onServiceConnected, so isConnected is
     * still false right after this returns. Each call replaces the listener, and connect(context)
     * passes null, which drops any earlier listener.
     */
    public void connect(Context context, ConnectionListener listener) {
        this.connListener = listener;
        Intent serviceIntent = 
            new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, so only that package's service can answer
        // the bind.
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }
    
    public boolean isConnected() {
        return mService != null;
    }

    /**
     * Acts only while mService is set. It clears the field and notifies the listener itself,
     * because Android does not call onServiceDisconnected for a deliberate unbind.
     */
    public void disconnect(Context context) {
        if(mService != null) {
            context.unbindService(mServiceConn);
            mService = null;
            if(connListener != null) connListener.onServiceDisconnected();
        }
    }
    
    /**
     * Waits up to one second for each live worker thread and does not interrupt it, so this can
     * block for about three seconds. A thread reference is cleared only if that thread was still
     * alive. The busy flags are left as the workers set them.
     */
    public void abortAll() {
    	if(tListing  != null) {
    		if(tListing.isAlive()) {
				try {
					tListing.join(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				tListing = null;
    		}
    	}
    	
    	if(tBuying  != null) {
    		if(tBuying.isAlive()) {
				try {
					tBuying.join(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				tBuying = null;
    		}
    	}
    	
    	if(tChecking  != null) {
    		if(tChecking.isAlive()) {
				try {
					tChecking.join(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				tChecking = null;
    		}
    	}
    }

    /**
     * Synchronous remote call on the caller's thread. Code 0 gives true; any other code, or a
     * RemoteException, gives false.
     */
    public boolean isBillingSupported() {
        boolean ret = false;
        try {
            int code = mService.isBillingSupported(3, packageName, "inapp");
            if(code == 0) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Queries product details for the SKU list set before the thread starts, and reports to the
     * current BillingListener.
     */
    class ListingWorker implements Runnable {
        private Vector<String> skus;

        public ListingWorker() {

        }

        /**
         * Must be set, and not null, before the thread starts, because run iterates it
         * immediately.
         */
        public void setQuerySkuList(Vector<String> skus) {
            this.skus = skus;
        }

        @Override
        public void run() {
            // Stays null unless the reply has code 0 and a details list. A failing code such as 4
            // therefore reaches onSkusListingDone as null, not onError.
            Vector<BillingProductInfo> bpi = null;
            Bundle skusBundle = new Bundle();
            // Copies into an ArrayList because Bundle.putStringArrayList accepts only that type.
            ArrayList<String> arraylist = new ArrayList<String>();
            for(String sku: skus) {
                arraylist.add(sku);
            }
            skusBundle.putStringArrayList("ITEM_ID_LIST", arraylist);
            try {
                Bundle prods = mService.getSkuDetails(3, packageName, "inapp", skusBundle);
                if(prods != null) {
                    // A missing code reads as -1, which is treated like any other failure.
                    int ret = prods.getInt(PARAM_RESPONSE_CODE, -1);
                    if(ret == 0) {
                        ArrayList<String> details = prods.getStringArrayList(PARAM_DETAILS_LIST);
                        if(details != null) {
                            bpi = new Vector<BillingProductInfo>();
                            for(String detail: details) {
                                BillingProductInfo item = parseProductDetails(detail);
                                // Entries whose productId failed to parse are dropped. An entry
                                // with a productId but a missing later key, such as price, is kept
                                // with that field and the later fields null.
                                if(item.sku != null) bpi.add(item);
                            }
                        }
                    }
                }
                if(listener != null) {
                    listener.onSkusListingDone(bpi);
                }
            } catch (RemoteException e) {
                if(listener != null) {
                    listener.onError(e);
                }
                e.printStackTrace();
            }
            // Cleared after the listener returns, so a listProductsAsync call made from inside
            // onSkusListingDone is still ignored.
            listing = false;
        }
    }

    /**
     * Reads the keys in order; getString throws at the first missing key, which leaves that field
     * and every later field null. The error is printed and not passed on.
     */
    private BillingProductInfo parseProductDetails(String productDetails) {
        BillingProductInfo ret = new BillingProductInfo();
        try {
            JSONObject json = new JSONObject(productDetails);

			ret.sku = json.getString(KEY_PRODUCT_ID);
			ret.type = json.getString("type");
			ret.price = json.getString("price");
			ret.title = json.getString("title");
			ret.desc = json.getString("description");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * A call made while a listing is running is silently dropped, and its listener is never
     * called. The worker object is reused, and only the SKU list and the listener change per call.
     */
    public void listProductsAsync(Vector<String> skus, BillingListener listener) {
        if(!listing) {
            listing = true;
            if(listingworker == null) listingworker = new ListingWorker();
            this.listener = listener;
            listingworker.setQuerySkuList(skus);
            tListing = new Thread(listingworker);
            tListing.start();
        }
    }

    /**
     * Asks the service for a buy intent and launches the purchase screen from the stored activity,
     * reporting through listenerbuying.
     */
    class BuyingWorker implements Runnable {
        private String prod;
        private String payload;
        private Activity act;

        public BuyingWorker() {

        }

        private void setProductToBuy(String prod) {
            this.prod = prod;
        }

        private void setPayload(String payload) {
            this.payload = payload;
        }

        private void setActivity(Activity act) {
            this.act = act;
        }

        @Override
        public void run() {
            Bundle buyIntentBundle;
            try {
                // The payload is sent as the developer payload, which the purchase JSON returns
                // under developerPayload for parseBuyProcessResponse.
                buyIntentBundle = mService.getBuyIntent(3, packageName, prod, "inapp", payload);
                if(buyIntentBundle !=null) {
                    int ret = buyIntentBundle.getInt(PARAM_RESPONSE_CODE, -1);
                    // Each known nonzero code becomes an Exception with a message for onBuyError.
                    // A null bundle, a missing code (-1) or an unlisted code matches no case, so
                    // neither callback fires.
                    switch(ret) {
                        case BillingHelper.RESULT_OK:
                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                            try {
                                // Launched from the worker thread with an empty fill-in intent and
                                // zero flag mask, flag values and extra flags.
                                act.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                        BUY_REQUEST_CODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                        Integer.valueOf(0));
                                if(listenerbuying != null) {
                                    // Signals only that the purchase screen was launched; the
                                    // outcome arrives later through onActivityResult.
                                    listenerbuying.onBuyProcessStarted();
                                }
                            } catch (IntentSender.SendIntentException e) {
                                if(listenerbuying != null) {
                                    listenerbuying.onBuyError(e);
                                }
                                e.printStackTrace();
                            }
                            break;
                        case BillingHelper.RESULT_BILLING_UNAVAILABLE:
                            Exception e1 = new Exception("Billing is currently unavailable. Please try again later.");
                            if(listenerbuying != null) {
                                listenerbuying.onBuyError(e1);
                            }
                            break;
                        case BillingHelper.RESULT_DEVELOPER_ERROR:
                            Exception e2 = new Exception("A developer error has occured. Please try again later.");
                            if(listenerbuying != null) {
                                listenerbuying.onBuyError(e2);
                            }
                            break;
                        case BillingHelper.RESULT_USER_CANCELED:
                            Exception e3 = new Exception("The purchase process has been canceled by the user.");
                            if(listenerbuying != null) {
                                listenerbuying.onBuyError(e3);
                            }
                            break;
                        case BillingHelper.RESULT_ERROR:
                            Exception e4 = new Exception("Result error occured.");
                            if(listenerbuying != null) {
                                listenerbuying.onBuyError(e4);
                            }
                            break;
                        case BillingHelper.RESULT_ITEM_ALREADY_OWNED:
                            Exception e5 = new Exception("The product is already owned by the user.");
                            if(listenerbuying != null) {
                                listenerbuying.onBuyError(e5);
                            }
                            break;
                        case BillingHelper.RESULT_ITEM_NOT_OWNED:
                            Exception e6 = new Exception("The product is not owned.");
                            if(listenerbuying != null) {
                                listenerbuying.onBuyError(e6);
                            }
                            break;
                        case BillingHelper.RESULT_ITEM_UNAVAILABLE:
                            Exception e7 = new Exception("The item to be purchased is currently unavailable. Please try again later.");
                            if(listenerbuying != null) {
                                listenerbuying.onBuyError(e7);
                            }
                            break;
                        case BillingHelper.RESULT_SERVICE_UNAVAILABLE:
                            Exception e8 = new Exception("Network connection not available. Please try again later.");
                            if(listenerbuying != null) {
                                listenerbuying.onBuyError(e8);
                            }
                            break;
                    }
                }
            } catch (RemoteException e) {
                if(listenerbuying != null) {
                    listenerbuying.onBuyError(e);
                }
                e.printStackTrace();
            }
            // Cleared after the callbacks, as in ListingWorker, so a new purchase can start.
            buying = false;
   
        }
    }

    /**
     * Collects every owned in-app item across all pages of getPurchases, then reports the merged
     * result to checklistener.
     */
    class CheckingWorker implements Runnable {
        public CheckingWorker() {
        }

        @Override
        public void run() {
            boolean done = false;
            String continuationToken = null;
            PurchasesInfo purchessesInfo = null;
            try {
				// Pages through the owned items until no continuation token is returned
				while(!done) {
				    // Defaults to finishing, so a null bundle ends the loop.
				    done = true;
					Bundle b = mService.getPurchases(3, packageName, "inapp", continuationToken);
					if(b != null) {
	                    int ret = b.getInt(PARAM_RESPONSE_CODE, -1);
						// The token is read whatever the response code is, so an error page that
						// carries a token still leads to the next page.
						continuationToken = b.getString(
								INAPP_CONTINUATION_TOKEN);
						if (continuationToken == null) {
						    done = true;
						} else {
						    done = false;
						}
						PurchasesInfo pi = null;
	                    switch(ret) {
	                        case BillingHelper.RESULT_OK:
	                        	// The first successful page becomes the accumulator. Each later
	                        	// page's three lists are merged one by one: a null list in the
	                        	// accumulator takes the page's list, otherwise the page's items
	                        	// are appended. For example, items [a,b] then [c] give [a,b,c].
	                        	pi = parsePurchasesBundle(b);
	                        	if(purchessesInfo == null) {
	                        		purchessesInfo = pi;
	                        		pi = null;
	                        	} else {
	                        		if((pi != null) && (purchessesInfo != null)) {
	                        			if(purchessesInfo.items == null) {
	                        				purchessesInfo.items = pi.items; 	
	                        			} else {
	                        				if(pi.items != null) purchessesInfo.items.addAll(pi.items);
	                        			}
	                        			
	                        			if(purchessesInfo.data == null) {
	                        				purchessesInfo.data = pi.data; 	
	                        			} else {
	                        				if(pi.data != null) purchessesInfo.data.addAll(pi.data);
	                        			}

	                        			if(purchessesInfo.signatures == null) {
	                        				purchessesInfo.signatures = pi.signatures; 	
	                        			} else {
	                        				if(pi.signatures != null) purchessesInfo.signatures.addAll(pi.signatures);
	                        			}
	                        		}
	                        	}
	                            break;
	                        // Error codes are reported, but the loop goes on and
	                        // onCheckPurchaseDone still runs afterwards. A first page with code 6
	                        // and no token calls onCheckPurchaseError and then
	                        // onCheckPurchaseDone(null).
	                        case BillingHelper.RESULT_BILLING_UNAVAILABLE:
	                            Exception e1 = new Exception("Billing is currently unavailable. Please try again later.");
	                            if(checklistener != null) {
	                                checklistener.onCheckPurchaseError(e1);
	                            }
	                            break;
	                        case BillingHelper.RESULT_DEVELOPER_ERROR:
	                            Exception e2 = new Exception("A developer error has occured. Please try again later.");
	                            if(checklistener != null) {
	                                checklistener.onCheckPurchaseError(e2);
	                            }
	                            break;
	                        case BillingHelper.RESULT_USER_CANCELED:
	                            Exception e3 = new Exception("The purchase process has been canceled by the user.");
	                            if(checklistener != null) {
	                                checklistener.onCheckPurchaseError(e3);
	                            }
	                            break;
	                        case BillingHelper.RESULT_ERROR:
	                            Exception e4 = new Exception("Result error occured.");
	                            if(checklistener != null) {
	                                checklistener.onCheckPurchaseError(e4);
	                            }
	                            break;
	                        case BillingHelper.RESULT_ITEM_ALREADY_OWNED:
	                            Exception e5 = new Exception("The product is already owned by the user.");
	                            if(checklistener != null) {
	                                checklistener.onCheckPurchaseError(e5);
	                            }
	                            break;
	                        case BillingHelper.RESULT_ITEM_NOT_OWNED:
	                            Exception e6 = new Exception("The product is not owned.");
	                            if(checklistener != null) {
	                                checklistener.onCheckPurchaseError(e6);
	                            }
	                            break;
	                        case BillingHelper.RESULT_ITEM_UNAVAILABLE:
	                            Exception e7 = new Exception("The item to be purchased is currently unavailable. Please try again later.");
	                            if(checklistener != null) {
	                                checklistener.onCheckPurchaseError(e7);
	                            }
	                            break;
	                        case BillingHelper.RESULT_SERVICE_UNAVAILABLE:
	                            Exception e8 = new Exception("Network connection not available. Please try again later.");
	                            if(checklistener != null) {
	                                checklistener.onCheckPurchaseError(e8);
	                            }
	                            break;
	                    }
					}
				}
				// Called once after paging ends, even after error pages. It is skipped when a
				// RemoteException stops the loop.
				if(checklistener != null) checklistener.onCheckPurchaseDone(purchessesInfo);
			} catch (RemoteException e) {
                if(checklistener != null) {
                    checklistener.onCheckPurchaseError(e);
                }
				e.printStackTrace();
			}
            // Cleared after the callbacks, so getPurchasesAsync can start another check.
            checking = false;
        }
    }
    
    /**
     * Dropped silently while a purchase request is running. The activity is kept for
     * startIntentSenderForResult, so it must still be alive when the worker runs.
     */
    public void buyProductAsync(Activity activity, String prod, String payload, BuyingListener listenerbuying) {
        if(!buying) {
            buying = true;
            if(buyingworker == null) buyingworker = new BuyingWorker();
            this.listenerbuying = listenerbuying;
            buyingworker.setProductToBuy(prod);
            buyingworker.setPayload(payload);
            buyingworker.setActivity(activity);
            tBuying = new Thread(buyingworker);
            tBuying.start();
            
        }
    }
    
    /**
     * Synchronous. It returns null only when the text is not valid JSON. A missing key leaves a
     * partly filled object: JSON without orderId gives a PurchaseData with every field null.
     */
    public PurchaseData parseBuyProcessResponse(String response) {
    	PurchaseData ret = null;
    	try {
			JSONObject json = new JSONObject(response);
			ret = new PurchaseData();
			ret.orderid = json.getString(KEY_ORDER_ID);
			ret.packagename = json.getString(KEY_PACKAGE_NAME);
			ret.productid = json.getString(KEY_PRODUCT_ID);
			ret.purchasetime = json.getString(KEY_PURCHASE_TIME);
			ret.purchasestate = json.getString(KEY_PURCHASE_STATE);
			ret.payload = json.getString(KEY_DEVELOPER_PAYLOAD);
			ret.purchasetoken = json.getString(KEY_PURCHASE_TOKEN);
    	} catch (JSONException e) {
			e.printStackTrace();
		}    	
    	return ret;
    }
    
    /**
     * Dropped silently while a check is running. The worker is reused, and only the listener
     * changes.
     */
    public void getPurchasesAsync(CheckingListener listener) {
    	if(!checking) {
    		checking = true;
            if(checker == null) checker = new CheckingWorker();
            checklistener = listener;
            tChecking = new Thread(checker);
            tChecking.start();
    	}
    }
    
    /**
     * Any list missing from the bundle stays null; CheckingWorker merges these lists across pages
     * in place.
     */
    private PurchasesInfo parsePurchasesBundle(Bundle bundle) {
    	PurchasesInfo purchases = new PurchasesInfo();
    	purchases.items = bundle.getStringArrayList(INAPP_PURCHASE_ITEM_LIST);
    	purchases.data = bundle.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
    	purchases.signatures = bundle.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
    	return purchases;
    }
    
}
