/*
 * Checks Store against a BillingService installed in this process, with a Robolectric GameActivity
 * whose manifest metadata carries the Base64 public half of one RSA key pair. Purchases are signed
 * with the private half. Results come back as NativeEngine calls that TestSupport.await collects;
 * onBuyProduct's second argument is 2 for each paid purchase here and 4 for each failure. tearDown
 * destroys the shared StoreBase instance, so each test starts without one.
 */
package com.lorbeza.framework.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.TestSupport;
import com.lorbeza.framework.tapjoy.TapjoyManager;
import com.tapjoy.Tapjoy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.billing.BillingService;
import standin.engine.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * One key pair is shared by every test; a purchase signed with any other key fails, as
     * aPurchaseSignedWithAnotherKeyFails shows.
     */
    private static final KeyPair KEYS = keys();
    private GameActivity m_activity;
    private Bundle m_meta;

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // Wraps the checked failure in an error, because the static field initializer that
            // calls this method cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    @Before
    public void setUp() {
        TestSupport.reset();
        m_activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        m_meta = new Bundle();
        // Store reads its key from this metadata entry; aStoreNeedsThePlayKeyInTheManifest clears
        // it, and constructing a Store then throws.
        m_meta.putString("com.lorbeza.framework.store.google.KEY", Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP));
        // Places m_meta in the package info that Robolectric serves, so that the activity's
        // application info carries it.
        shadowOf(m_activity.getPackageManager()).getInternalMutablePackageInfo(m_activity.getPackageName()).applicationInfo.metaData = m_meta;
    }

    @After
    public void tearDown() {
        if (StoreBase.s_instance != null) {
            StoreBase.s_instance.destroy();
        }
    }

    /**
     * Each product is given as "id:type", where type is "inapp" or "subs"; every product gets the
     * same price and currency.
     */
    private static BillingService billing(String... products) throws Exception {
        BillingService billing = BillingService.install();
        for (String product : products) {
            String[] p = product.split(":");
            billing.addProduct(p[0], p[1], "The " + p[0], "Buy " + p[0], 1990000, "USD");
        }
        return billing;
    }

    @Test
    public void setupStoreAnswersOnceBillingDoesThenConsumesUpdatedPurchases() throws Exception {
        BillingService billing = billing("gems:inapp");
        Store store = new Store();
        store.setupStore();
        // The first onSetupComplete call carries true once billing answers.
        assertEquals(true, TestSupport.await("Store.onSetupComplete", 1)[0]);
        assertTrue(store.isBillingAvailable());
        store.setupStore();
        // A second setupStore reports again, with the same answer.
        assertEquals(Arrays.asList(true), Arrays.asList(NativeEngine.calls("Store.onSetupComplete").get(1)));

        billing.pay("gems", KEYS.getPrivate());
        // The broadcast alone, with no buyProduct call, delivers the paid gems as a purchase with
        // code 2 and consumes them.
        m_activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        assertEquals(Arrays.asList("gems", 2), Arrays.asList(TestSupport.await("Store.onBuyProduct", 1)).subList(0, 2));
        assertFalse(billing.owns("gems"));
    }

    @Test
    public void withoutBillingSetupFailsAndDestroyLetsANewStoreBeMade() throws Exception {
        Store store = new Store();
        store.setupStore();
        assertEquals(false, TestSupport.await("Store.onSetupComplete", 1)[0]);
        assertFalse(store.isBillingAvailable());
        assertEquals("3", store.getStoreVersion());
        store.destroy();
        new Store();
    }

    @Test
    public void aStoreNeedsThePlayKeyInTheManifest() {
        m_meta.clear();
        assertThrows(RuntimeException.class, Store::new);
    }

    @Test
    public void refreshProductDataAsksInBatchesOfTwentyForItemsAndSubscriptions() throws Exception {
        String[] ids = new String[25];
        for (int i = 0; i < ids.length; i++) {
            // Makes 25 ids: item0 to item23 as "inapp" and item24 as "subs", which is more than
            // one batch of twenty.
            ids[i] = "item" + i + (i == 24 ? ":subs" : ":inapp");
        }
        billing(ids);
        for (int i = 0; i < ids.length; i++) {
            // refreshProductData takes bare ids, so the type suffix is stripped once the products
            // have been added.
            ids[i] = ids[i].split(":")[0];
        }
        Store store = new Store();
        store.refreshProductData(ids);
        assertNotNull(TestSupport.await("Store.onRefreshProduct", 1));
        // The first refresh reports onRefreshProduct but hands over no product data.
        assertNull(NativeEngine.last("Store.onAddProductData"));

        store.refreshProductData(ids);
        TestSupport.await("Store.onRefreshProduct", 2);
        List<String> found = new ArrayList<String>();
        for (Object[] call : NativeEngine.calls("Store.onAddProductData")) {
            for (Product product : (Product[]) call[0]) {
                found.add(product.m_uid);
            }
        }
        // The second refresh returns all 25 ids, the subscription included, in the order they were
        // asked, however many onAddProductData calls carry them.
        assertEquals(Arrays.asList(ids), found);
        Product first = ((Product[]) NativeEngine.calls("Store.onAddProductData").get(0)[0])[0];
        // The price 1990000 reads back as cost 1.99 and "$1.99", and an "inapp" item reads back as
        // BillingType.MANAGED.
        assertEquals(Arrays.asList("The item0", "Buy item0", 1.99, "$1.99", "USD", Product.BillingType.MANAGED),
                Arrays.asList(first.m_name, first.m_description, first.m_cost, first.m_formattedCost, first.m_currencyCode, first.m_billingType));
    }

    @Test
    public void buyProductFailsUnpaidOrBusyAndConsumesPaidConsumables() throws Exception {
        BillingService billing = billing("gems:inapp", "level:inapp");
        Tapjoy.reset();
        // Starts Tapjoy, so that the paid purchase below can be checked in Tapjoy's trackPurchase
        // calls.
        new TapjoyManager().init(true);
        Store store = new Store();
        store.buyProduct("gems", Store.STORE_PRODUCT_TYPE_CONSUMABLE);
        // Unpaid, and with the purchase screen unanswered, the buy ends in 4.
        assertEquals(4, TestSupport.await("Store.onBuyProduct", 1)[1]);

        store.buyProduct("gems", Store.STORE_PRODUCT_TYPE_CONSUMABLE);
        // Answering the screen without a payment also ends in 4.
        billing.answerPurchaseScreen(m_activity);
        assertEquals(4, TestSupport.await("Store.onBuyProduct", 2)[1]);

        store.buyProduct("gems", Store.STORE_PRODUCT_TYPE_CONSUMABLE);
        // Asked for before the gems screen is answered, the level buy fails with 4.
        store.buyProduct("level", Store.STORE_PRODUCT_TYPE_NON_CONSUMABLE);
        assertEquals(Arrays.asList("level", 4), Arrays.asList(TestSupport.await("Store.onBuyProduct", 3)).subList(0, 2));
        billing.pay("gems", KEYS.getPrivate());
        billing.answerPurchaseScreen(m_activity);
        Object[] bought = TestSupport.await("Store.onBuyProduct", 4);
        String[] data = (String[]) bought[2];
        // The third argument is an array of purchase strings; its entries 5 and 7 are passed on to
        // Tapjoy below.
        assertEquals(Arrays.asList("gems", 2, "p", "gems", "t", "d", "s", "r"),
                Arrays.asList(bought[0], bought[1], data[0], data[1], data[2], data[4], data[6], data[8]));
        assertFalse(billing.owns("gems"));
        List<Object> tracked = Tapjoy.calls("trackPurchase").get(0);
        // trackPurchase gets the purchase JSON first, then data[5] and data[7].
        assertEquals(Arrays.asList(data[5], data[7]), tracked.subList(1, 3));
        assertTrue(((String) tracked.get(0)).contains("\"productId\":\"gems\""));

        store.buyProduct("level", Store.STORE_PRODUCT_TYPE_NON_CONSUMABLE);
        billing.pay("level", KEYS.getPrivate());
        billing.answerPurchaseScreen(m_activity);
        // A non-consumable is reported with 2 but stays owned.
        assertEquals(2, TestSupport.await("Store.onBuyProduct", 5)[1]);
        assertTrue(billing.owns("level"));
    }

    @Test
    public void aPurchaseSignedWithAnotherKeyFails() throws Exception {
        BillingService billing = billing("gems:inapp");
        Store store = new Store();
        ShadowLooper.idleMainLooper();
        store.buyProduct("gems", Store.STORE_PRODUCT_TYPE_CONSUMABLE);
        // keys() makes a fresh pair, so the signature does not match the manifest's public key and
        // the buy ends in 4.
        billing.pay("gems", keys().getPrivate());
        billing.answerPurchaseScreen(m_activity);
        assertEquals(4, TestSupport.await("Store.onBuyProduct", 1)[1]);
    }

    @Test
    public void getOwnedProductsListsSubscriptionsAndProductsInitializedConsumesItems() throws Exception {
        BillingService billing = billing("vip:subs", "gems:inapp");
        Store store = new Store();
        ShadowLooper.idleMainLooper();
        store.buyProduct("vip", Store.STORE_PRODUCT_TYPE_SUBSCRIPTION);
        billing.pay("vip", KEYS.getPrivate());
        billing.answerPurchaseScreen(m_activity);
        assertEquals(2, TestSupport.await("Store.onBuyProduct", 1)[1]);
        store.getOwnedProducts(Store.STORE_PRODUCT_TYPE_SUBSCRIPTION);
        assertArrayEquals(new String[] { "vip" }, (String[]) TestSupport.await("Store.onGetOwnedProducts", 1)[0]);

        billing.pay("gems", KEYS.getPrivate());
        // productsInitialized finds the owned gems that were never consumed, reports them as a
        // purchase with code 2 and consumes them; the subscription stays owned.
        store.productsInitialized();
        assertEquals(Arrays.asList("gems", 2), Arrays.asList(TestSupport.await("Store.onBuyProduct", 2)).subList(0, 2));
        assertFalse(billing.owns("gems"));
        assertTrue(billing.owns("vip"));
    }
}
