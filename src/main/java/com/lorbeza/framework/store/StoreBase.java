/*
 * Base for a store backend that native code drives: it allows one live instance at a time through
 * the static s_instance, declares the operations native code requests, and delivers each result
 * back to native code by posting a runnable through Application.runInUiThread to one of the
 * private native methods. Outcomes cross that boundary as enum ordinals.
 */
package com.lorbeza.framework.store;

import android.os.Handler;

import com.lorbeza.engine.application.Application;

public abstract class StoreBase {
    /**
     * Largest number of product ids sent in one details query; Store.processBundle splits longer
     * lists into batches of this size.
     */
    protected static final int s_maxNbProductsPerQuery = 20;
    protected final Handler     m_handler;
    protected static StoreBase  s_instance = null;

    /**
     * Throws when another instance is still registered; destroy must run on the old one before a
     * new store is built.
     */
    public StoreBase() {
        if (s_instance != null) {
            throw new RuntimeException("Only one instance of com.lorbeza.engine.store.Store is allowed.");
        }
        s_instance = this;
        m_handler  = Application.getHandler();
    }

    public void destroy() {
        s_instance =  null;
    }


    // Asynchronous functions requested by c++
    public abstract void refreshProductData(String[] productUids);

    public abstract void buyProduct( String productId, int productType );

    public abstract void getOwnedProducts( int productType );

    // Synchronous functions requested by c++
    public void finalizeTransaction( String transactionId ) {
        // Overridden only if there's a finalization step
    }

    public abstract void productsInitialized();

    public abstract String getStoreVersion();

    protected void onAddProductDataResult(final Product[] products) {
        Application.runInUiThread(new Runnable() {
            @Override
            public void run() {
                onAddProductData(products);
            }
        });
    }

    protected void onRefreshProductResult() {
        Application.runInUiThread(new Runnable() {
            @Override public void run() {
                onRefreshProduct();
            }
        });
    }

    /**
     * The outcome crosses as its ordinal, so PRODUCTBOUGHT arrives as 2 and FAILEDTOBUY as 4;
     * reordering the enum changes these numbers.
     */
    protected void onBuyProductResult(final String productId, final Const.TransactionOutcome outcome, final String[] pairedPlatformData) {
        Application.runInUiThread(new Runnable() {
            @Override
            public void run() {
                onBuyProduct(productId, outcome.ordinal(), pairedPlatformData);
            }
        });
    }

    protected void onGetOwnedProductsResult(final String[] productId) {
        Application.runInUiThread(new Runnable() {
            @Override public void run() {
                onGetOwnedProducts(productId);
            }
        });
    }

    protected void onRestoreTransactionsResult(final Const.TransactionOutcome outcome) {
        Application.runInUiThread(new Runnable() {
            @Override public void run() {
                onRestoreTransactions(outcome.ordinal());
            }
        });
    }

    public abstract void setupStore( );

    /**
     * Implemented in native code; the Java side calls it only from the runnables above, on the UI
     * thread.
     */
    native private void onAddProductData(Product[] products);

    native private void onRefreshProduct();

    native private void onBuyProduct(String productId, int outcome, String[] pairedPlatformData);

    native private void onGetOwnedProducts(String[] productId);

    native private void onRestoreTransactions(int outcome);
}
