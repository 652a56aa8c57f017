/*
 * Implements the store on IabHelper in-app billing. The constructor or setupStore starts
 * asynchronous helper setup; only its success sets the static m_helperSetup flag and registers a
 * receiver for purchase-update broadcasts, and refreshProductData, buyProduct, getOwnedProducts,
 * consumeOwnedProduct and onActivityResult check that flag first. Product details are fetched
 * synchronously in batches, while purchases, inventory queries and consumption run through
 * listener fields whose callbacks chain: a consumable purchase is consumed before it is reported,
 * and owned items found by inventory queries are consumed and reported the same way. Purchase
 * flows return through onActivityResult under RC_REQUEST, and results reach native code through
 * StoreBase's on...Result methods.
 */
package com.lorbeza.framework.store;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;

import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.IActivityResultCallback;
import com.lorbeza.framework.store.util.IabBroadcastReceiver;
import com.lorbeza.framework.store.util.IabHelper;
import com.lorbeza.framework.store.util.IabResult;
import com.lorbeza.framework.store.util.Inventory;
import com.lorbeza.framework.store.util.Purchase;
import com.lorbeza.framework.store.util.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

public class Store extends StoreBase implements IActivityResultCallback {
    /**
     * Id from the most recent buyProduct call; the purchase listeners report failures under this
     * id rather than reading it from the purchase.
     */
    private String m_productId = "";
    /**
     * Type codes passed in by callers; buyProduct matches them exactly, so any other value,
     * including a combination such as 6, is bought as a consumable.
     */
    public final static int    STORE_PRODUCT_TYPE_CONSUMABLE       = 1;
    public final static int    STORE_PRODUCT_TYPE_NON_CONSUMABLE   = 2;
    public final static int    STORE_PRODUCT_TYPE_SUBSCRIPTION     = 4;


    // The helper object
    private static IabHelper mHelper = null;
    // The broadcast receiver
    private IabBroadcastReceiver m_broadcastReceiver = null;
    // Return if helper has been setup
    private static boolean m_helperSetup = false;

    // Request code for the purchase flow
    private static final int RC_REQUEST = 10001;

    /**
     * Billing status code for billing unavailable; isBillingAvailable treats every other status
     * code as available.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;



    /**
     * Setup started here passes false, so onSetupComplete is not called for it; native code that
     * needs the callback goes through setupStore.
     */
    public Store() {
        // Create the helper and start its setup.
        startIabHelperSetup(false);

    }

    /**
     * Implemented in native code; receives whether helper setup succeeded, and is called only for
     * setups started with setupCallback true.
     */
    public native void onSetupComplete(boolean state);


    /**
     * Creates a fresh helper and starts its asynchronous setup, registering this object for
     * activity results under RC_REQUEST first so purchase flows can return here. When
     * setupCallback is true, each outcome of the setup listener, success or failure, is reported
     * through onSetupComplete.
     */
    public void startIabHelperSetup(final boolean setupCallback) {
        Application.trace("Creating GoogleStore");

        // Cleared before setup so the methods that check it refuse while the new helper is not
        // ready.
        m_helperSetup = false;

        // Register to Activity Result Callback
        ActivityManager.getActivity().addActivityResultCallback(RC_REQUEST, this);

        // create the helper with the public key from the manifest.
        Application.trace("Creating IAB helper.");
        // getKey throws when the manifest holds no key, so in that case neither the helper nor its
        // setup is created.
        mHelper = new IabHelper(ActivityManager.getActivity(), getKey());

        // debug logging follows the application's debug mode.
        mHelper.enableDebugLogging(Application.isDebug(), "LorbezaSDK/GoogleStoreHelper");

        // start setup. This is asynchronous and the specified listener will to be called
        // once setup completes.
        Application.trace("Starting setup.");
        // The listener runs later, after this method has returned.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Application.trace("Setup finished.");
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Application.trace("Problem setting up in-app billing: " + result);
                    if(setupCallback)
                        onSetupComplete(false);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                    // mHelper is static and destroy or setupStore can set it to null while setup
                    // is pending, so the result is dropped instead of registering a receiver.
                    Application.trace("We have been disposed of");
                    if(setupCallback)
                        onSetupComplete(false);
                    return;
                }

                // Dynamically register for broadcast messages about updated purchases,
                // once the helper is setup.
                m_broadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
                    // When the store signals that purchases changed, owned items are queried again
                    // and consumed, which reports each consumed one as bought.
                    public void receivedBroadcast() {
                        // Received a broadcast notification that the inventory of items has changed
                        consumeOwnedProduct();
                    }
                });
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                ActivityManager.getActivity().registerReceiver(m_broadcastReceiver, broadcastFilter);

                Application.trace("Setup successful.");
                // Set last, after the receiver exists, so the checks in the other methods pass
                // only for a fully set up helper.
                m_helperSetup = true;
                if(setupCallback)
                    onSetupComplete(true);

            }
        });
    }

    /**
     * Tears down in reverse of setup: unregisters the broadcast receiver, disposes the helper,
     * clears the ready flag, then lets StoreBase release the single-instance slot so another Store
     * can be built.
     */
    public void destroy() {
        Application.trace("destroy()");
        if (m_broadcastReceiver != null) {
            ActivityManager.getActivity().unregisterReceiver(m_broadcastReceiver);
            m_broadcastReceiver = null;
        }

        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
        m_helperSetup = false;
        super.destroy();
    }

    /**
     * Fetches details for productUids of one item type in batches of at most
     * s_maxNbProductsPerQuery, blocking on each querySkuDetails call. A response code of 0 means
     * success; any other code skips that batch silently. Each batch that matched at least one id
     * is reported on its own through onAddProductDataResult, so native code may receive several
     * partial lists.
     */
    private void processBundle(String[] productUids, String itemType) {
        try {
            int nbSkuParsed = 0;
            String[] localProductsUids;
            while (nbSkuParsed < productUids.length)
            {
                int nbRemainingSkuToParse = productUids.length - nbSkuParsed;
                // For 45 ids the batches are 20, 20 and 5, with nbSkuParsed moving 0, 20, 40, 45.
                int nbSkuProduct = nbRemainingSkuToParse > s_maxNbProductsPerQuery ? s_maxNbProductsPerQuery : nbRemainingSkuToParse;

                ArrayList<Product> products = new ArrayList<Product>();
                localProductsUids = Arrays.copyOfRange(productUids, nbSkuParsed, nbSkuParsed + nbSkuProduct);
                Bundle skuDetails = mHelper.querySkuDetails(localProductsUids, itemType);

                int response = skuDetails.getInt("RESPONSE_CODE");
                if (response == 0) {
                    List<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
                    try {
                        // Walks the requested ids in order and takes the first detail entry with
                        // the same SKU, so products come out in request order and ids the store
                        // did not return are left out.
                        for (int i = 0; i < localProductsUids.length; i++) {
                            for (int j = 0; j < detailsList.size(); j++) {
                                SkuDetails d = new SkuDetails(detailsList.get(j));
                                if (localProductsUids[i].equals(d.getSku()))
                                {
                                    Product product = new Product();
                                    product.m_uid = d.getSku();
                                    product.m_name = d.getTitle();
                                    product.m_description = d.getDescription();
                                    // Price micros to units: 990000 micros becomes 0.99.
                                    product.m_cost = d.getPriceAmountMicros() / 1000000.0d; // micro unit
                                    product.m_formattedCost = d.getPrice();
                                    product.m_currencyCode = d.getPriceCurrencyCode();
                                    // Marked MANAGED for in-app items and subscriptions alike.
                                    product.m_billingType = Product.BillingType.MANAGED;
                                    products.add(product);
                                    break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure ends matching for this batch, but products matched
                        // before it are still reported below and the next batch is still queried.
                        Application.trace("Json Parsing error when parsing SkuDetails : " + e.toString());
                    }
                }
                nbSkuParsed += nbSkuProduct;
                // Batches with no match send nothing.
                if (products.size() != 0)
                    onAddProductDataResult(products.toArray(new Product[products.size()]));
            }
        } catch (Exception e) {
            // Any other exception abandons the remaining batches of this item type;
            // refreshProductData still runs the other type and sends its completion afterwards.
            Application.trace("Exception while refreshing products : " + e.getLocalizedMessage());
        }
    }


    /*
    * refreshProductData( ) - Get additional information about the in app products from the store
    * */
    public void refreshProductData(String[] productUids) {
        // Without a ready helper only the completion is sent, with no product data. Otherwise each
        // id is queried as an in-app item and again as a subscription, so an id can be reported by
        // either pass, and the completion follows both passes.
        Application.trace("Refreshing product list.");

        if (!isHelperSetup()) {
            onRefreshProductResult();
            return;
        }

        // Starts the asynchronous owned-item consumption first; it is skipped when another
        // asynchronous operation is running.
        consumeOwnedProduct();
        for ( int i = 0; i < productUids.length ; i++ ) {
            Application.trace("ProductUid " + productUids[i]);
        }
        Application.trace("Processing inApps");
        processBundle(productUids, "inapp");
        Application.trace("Processing Subs");
        processBundle(productUids, "subs");

        onRefreshProductResult();
    }

    /*
     * buyProduct( ) - Buy a product whose id corresponds to that product item on the app store.
     * */

    public void buyProduct( String productId, int productType )
    {
        // Stored before the checks so the failure reports below and in the listeners carry the
        // requested id.
        m_productId = productId;

        Application.trace("Buying: " + m_productId);

        if (!isHelperSetup() ) {
            onBuyProductResult(m_productId, Const.TransactionOutcome.FAILEDTOBUY, new String[0]);
            return;
        }

        // Only one asynchronous helper operation runs at a time here; a pending inventory query or
        // consumption makes the buy fail at once.
        if (mHelper.isAsyncInProgress() == true) {
            Application.trace("Store - buyProduct : Can't buy product. Another Async is in progress");
            onBuyProductResult(m_productId, Const.TransactionOutcome.FAILEDTOBUY, new String[0]);
            return;
        }

        /* Do not consume non-consumable products that are already owned */
        // Non-consumables and subscriptions are reported as bought right away. Consumables are
        // consumed first and reported only after consumption succeeds.
        switch (productType) {
            // Non-consumables and subscriptions share the listener that reports the purchase
            // directly.
            case STORE_PRODUCT_TYPE_NON_CONSUMABLE:
                mHelper.launchPurchaseFlow(ActivityManager.getActivity(), productId, RC_REQUEST,
                        mPurchaseFinishedNonConsumableListener);
                break;
            case STORE_PRODUCT_TYPE_SUBSCRIPTION:
                mHelper.launchSubscriptionPurchaseFlow(ActivityManager.getActivity(), productId, RC_REQUEST,
                        mPurchaseFinishedNonConsumableListener);
                break;
            case STORE_PRODUCT_TYPE_CONSUMABLE:
            // Type 1 and unknown codes both use the consumable listener, which consumes before
            // reporting.
            default:
                mHelper.launchPurchaseFlow(ActivityManager.getActivity(), productId, RC_REQUEST,
                        mPurchaseFinishedConsumableListener);
        }
    }

    /**
     * Only the subscription type starts a query; for any other type, or a helper that is not ready
     * or busy, the method returns without any callback to native code.
     */
    @Override
    public void getOwnedProducts(int productType) {
        Application.trace("getOwnedProducts");

        if (!isHelperSetup()) {
            return;
        }

        if (mHelper.isAsyncInProgress() == true) {
            Application.trace("Store - getOwnedProducts : Can't get OwnedProducts. Another Async is in progress");
            return;
        }

        switch (productType) {
            case STORE_PRODUCT_TYPE_SUBSCRIPTION:
                // The type code 4 itself is passed to queryInventoryAsync.
                mHelper.queryInventoryAsync(productType, mGotInventoryGetOwnedProductsListener);
                break;
            default:
                break;
        }
    }

    @Override
    public void productsInitialized() {
        // Once products are known, any items still owned are consumed and reported.
        consumeOwnedProduct();
    }

    @Override
    public String getStoreVersion() {
        // Constant store version string reported to native code.
        return "3";
    }

    /**
     * Reports the owned SKUs found by a getOwnedProducts query, or an empty array when the query
     * failed.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryGetOwnedProductsListener =  new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Is it a failure?
            if (result.isFailure()) {
                Application.trace("Failed to query inventory: " + result);
                onGetOwnedProductsResult(new String[0]);
                return;
            }

            // Sized to the owned-SKU count so toArray fills this array rather than allocating one.
            String[] productUids = new String[inventory.getAllOwnedSkus().size()];
            for (String sku : inventory.getAllOwnedSkus()) {
                Application.trace("Owning " + sku);
            }

            onGetOwnedProductsResult(inventory.getAllOwnedSkus().toArray(productUids));
        }
    };

    /*
    Checks if helper is setup likely to work
    */
    public boolean isHelperSetup() {
        // Reflects only the last setup: false from the start of startIabHelperSetup until its
        // listener succeeds, and again after destroy.
        return m_helperSetup;
    }

    /**
     * Queries owned items and consumes all of them; returns quietly when the helper is not ready
     * or busy, so callers get no signal that it was skipped.
     */
    private void consumeOwnedProduct() {
        Application.trace("consumeOwnedProduct");

        if (!isHelperSetup()) {
            return;
        }

        if (mHelper.isAsyncInProgress() == true) {
            Application.trace("Store - consumeOwnedProduct : Can't consume. Another Async is in progress");
            return;
        }

        // The non-consumable type code is what is passed to the inventory query; every SKU that
        // query reports as owned is then consumed.
        mHelper.queryInventoryAsync(STORE_PRODUCT_TYPE_NON_CONSUMABLE, mGotInventoryListener);
    }

    // Listener that's called when we finish querying the items we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Collects one purchase per owned SKU and consumes them in one batch; a failed query is
        // only logged.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Application.trace("Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                Application.trace("Failed to query inventory: " + result);
                return;
            }

            Application.trace("Query inventory was successful. Consume all owned product.");

            // Do we have products to consume ?
            List<Purchase> purchases_to_consume = new ArrayList<Purchase>();
            for (String sku : inventory.getAllOwnedSkus()) {
                Application.trace("We have " + sku + ". Adding it to consume list.");
                purchases_to_consume.add(inventory.getPurchase(sku));
            }
            // An empty inventory starts no consumption and reports nothing.
            if (purchases_to_consume.size() > 0) {
                Application.trace("Consuming list of " + purchases_to_consume.size() + " products.");
                mHelper.consumeAsync(purchases_to_consume, mConsumeMultiFinishedListener);
            }
        }
    };

    // Listener that's called when we finish a purchase
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedConsumableListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A failure is reported under m_productId; a success is not reported yet but handed to
        // consumption, whose listener reports it.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Application.trace("Purchase finished. " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                Application.trace("Error purchasing: " + result);
                onBuyProductResult(m_productId, Const.TransactionOutcome.FAILEDTOBUY, new String[0]);
                return;
            }

            Application.trace("Purchase successful");
            Application.trace("Purchase is " + purchase.getSku() + ". Starting " + purchase.getSku() + " consumption.");
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
    };

    // Listener that's called when we finish a purchase
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedNonConsumableListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Reports a successful purchase right away with its platform data, without consuming it.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Application.trace("Purchase finished. " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                Application.trace("Error purchasing: " + result);
                onBuyProductResult(m_productId, Const.TransactionOutcome.FAILEDTOBUY, new String[0]);
                return;
            }

            Application.trace("Purchase successful");

            // An empty token becomes "na" and an empty order id becomes a random UUID, so neither
            // value in the platform data is empty.
            String purchaseToken = (purchase.getToken().length() > 0) ? purchase.getToken() : "na";
            String transactionId = (purchase.getOrderId().length() > 0) ? purchase.getOrderId() : UUID.randomUUID().toString();
            // Flat key-value pairs: even indexes hold the one-letter keys, odd indexes their
            // values, ten entries in all.
            String[] platformData = new String[]{
                "p", purchase.getSku(),
                "t", transactionId,
                "d", purchase.getOriginalJson(),
                "s", purchase.getSignature(),
                "r", purchaseToken
            };
            // Success is reported under the SKU from the purchase rather than m_productId.
            onBuyProductResult(purchase.getSku(), Const.TransactionOutcome.PRODUCTBOUGHT, platformData);
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Shared by single and batch consumption: success reports PRODUCTBOUGHT with the same
        // platform data layout as the non-consumable listener, and failure reports FAILEDTOCONSUME
        // with empty data.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Application.trace("Consumption finished. " + result + ", purchase: " + purchase);

            if (result.isSuccess()) {
                // successfully consumed, so report the purchase as bought
                Application.trace("Consumption successful. Provisioning.");
                String purchaseToken = (purchase.getToken().length() > 0) ? purchase.getToken() : "na";
                String transactionId = (purchase.getOrderId().length() > 0) ? purchase.getOrderId() : UUID.randomUUID().toString();
                String[] platformData = new String[]{
                    "p", purchase.getSku(),
                    "t", transactionId,
                    "d", purchase.getOriginalJson(),
                    "s", purchase.getSignature(),
                    "r", purchaseToken
                };

                onBuyProductResult(purchase.getSku(), Const.TransactionOutcome.PRODUCTBOUGHT, platformData);
            }
            else {
                Application.trace("Error while consuming: " + result);
                onBuyProductResult(purchase.getSku(), Const.TransactionOutcome.FAILEDTOCONSUME, new String[0]);
            }

            Application.trace("End consumption flow.");
        }
    };

    // Listener - Called when consumption is complete
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        // Results are matched to purchases by index, so each pair is passed to the
        // single-consumption listener and reported one by one.
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            // Note that the result set matches the purchase list
            // individual results can be handled by the matching results element
            // using the same approach as onConsumeFinished
            Application.trace("Consumption Multi finished for " + purchases.size() + " products.");
            for (int i = 0; i < purchases.size(); ++i) {
                Purchase purchase = purchases.get(i);
                IabResult result = results.get(i);
                mConsumeFinishedListener.onConsumeFinished(purchase, result);
            }
        }
    };

    /* Hook to the Activity lifeCycle methode */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Application.trace("onActivityResult(" + RC_REQUEST + "," + resultCode + "," + data);

        // if helper has not yet been setup, we have a problem
        if (!isHelperSetup()) {
            // Results that arrive before setup has finished are dropped.
            Application.trace("Unhandled because helper has not yet been setup.");
            return;
        }

        // The result is passed to the helper under RC_REQUEST, the code this store registered for
        // in startIabHelperSetup.
        if (mHelper.handleActivityResult(RC_REQUEST, resultCode, data)) {
            Application.trace(" handled by com.lorbeza.engine.store.google.GoogleStore.");
            return;
        }
    }

    /**
     * Reads the public key from the application meta-data entry. Any failure there, including a
     * null metaData bundle, is only logged; the RuntimeException then thrown for a null key is
     * what callers see.
     */
    public String getKey() {
        String key = null;
        try {
            ApplicationInfo ai = ActivityManager.getActivity().getPackageManager().getApplicationInfo(ActivityManager.getActivity().getPackageName(), PackageManager.GET_META_DATA);
            key = ai.metaData.getString("com.lorbeza.framework.store.google.KEY" );
        }
        catch (final Exception e) {
            Application.trace("Failed to get public key from meta-data : " +e.getMessage());
        }
        if (null == key) {
            throw new RuntimeException("Cannot find Google Play Key in the manifest.");
        }

        return key;
    }

    /**
     * Asks the helper for the billing status synchronously; needs a non-null mHelper, and only
     * status 3 counts as unavailable.
     */
    public final boolean isBillingAvailable() throws RemoteException {
        final int responseCode = mHelper.getBillingStatus();
        return responseCode != BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public void setupStore() {
        // A helper that exists and reports setup done is reused and the success callback sent at
        // once; otherwise any old helper is disposed and setup restarts with the callback enabled.
        if (mHelper == null || mHelper.getSetupStatus() == false) {
            // destroy previous billing helper
            if (mHelper != null) {
                mHelper.dispose();
                mHelper = null;
            }

            startIabHelperSetup(true);
        }
        else {
            onSetupComplete(true);
        }
    }
}
