package com.lorbeza.framework.store.util;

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
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.lorbeza.engine.application.Application;
import com.lorbeza.framework.store.Store;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client of Google Play's in-app billing service (API version 3). It binds the service, asks it for
 * product details, purchases and consumption, and trusts only purchases whose signature matches the
 * app's public key. One asynchronous operation runs at a time (a purchase flow lasts until its
 * activity result); their listeners are called on the UI thread.
 */
public class IabHelper {
	private static final int API_VERSION = 3;
	// The billing service's response codes that the helper gives itself.
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ERROR = 6;
	private static final String BUSY = "Billing is not set up, or another operation is in progress";

	private static final List<IPurchaseListener> s_purchaseListeners = new CopyOnWriteArrayList<IPurchaseListener>();

	private final Context m_context;
	private final String m_publicKey;
	private boolean m_debug = false;
	private String m_tag = "IabHelper";
	private ServiceConnection m_connection = null;
	private volatile IInAppBillingService m_service = null;
	private volatile boolean m_setupDone = false;
	private volatile boolean m_disposed = false;
	private boolean m_asyncInProgress = false;
	// The purchase flow awaiting its activity result.
	private int m_requestCode;
	private String m_purchaseType;
	private OnIabPurchaseFinishedListener m_purchaseListener = null;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/**
	 * base64PublicKey is the app's RSA public key (X.509) from the Play console.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		m_context = context.getApplicationContext();
		m_publicKey = base64PublicKey;
	}

	/**
	 * Each listener hears of every successful purchase, whichever helper made it.
	 */
	public static void addPurchaseListener(IPurchaseListener listener) {
		s_purchaseListeners.add(listener);
	}

	public void enableDebugLogging(boolean enable, String tag) {
		m_debug = enable;
		m_tag = tag;
	}

	private void log(String message) {
		if (m_debug) {
			Log.d(m_tag, message);
		}
	}

	/**
	 * Binds Google Play's billing service; the listener hears once it answers, or at once that
	 * billing is unavailable where the device has no such service.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				if (m_disposed) {
					return;
				}
				m_service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					response = getBillingStatus();
				} catch (RemoteException e) {
					response = RESULT_ERROR;
				}
				m_setupDone = response == RESULT_OK;
				log("Billing service connected, response " + response);
				listener.onIabSetupFinished(new IabResult(response, "Setup"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				m_service = null;
			}
		};
		if (!m_context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
				&& m_context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			m_connection = connection;
			return;
		}
		callBack(false, new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
			}
		});
	}

	public boolean getSetupStatus() {
		return m_setupDone;
	}

	/**
	 * The service's answer for in-app items of this API version; billing unavailable (3) while no
	 * service is bound.
	 */
	public int getBillingStatus() throws RemoteException {
		IInAppBillingService service = m_service;
		if (service == null) {
			return RESULT_BILLING_UNAVAILABLE;
		}
		return service.isBillingSupported(API_VERSION, m_context.getPackageName(), "inapp");
	}

	public synchronized boolean isAsyncInProgress() {
		return m_asyncInProgress;
	}

	private synchronized boolean startAsync() {
		if (!m_setupDone || m_asyncInProgress) {
			return false;
		}
		m_asyncInProgress = true;
		return true;
	}

	private synchronized void endAsync() {
		m_asyncInProgress = false;
	}

	/**
	 * Runs callback on the UI thread, after ending the asynchronous operation when endAsync; a
	 * disposed helper calls nothing back.
	 */
	private void callBack(final boolean endAsync, final Runnable callback) {
		Application.runInUiThread(new Runnable() {
			@Override
			public void run() {
				if (endAsync) {
					endAsync();
				}
				if (!m_disposed) {
					callback.run();
				}
			}
		});
	}

	/**
	 * Asks the service for the details of skus (20 at most) as items of itemType ("inapp" or
	 * "subs"); the answer holds RESPONSE_CODE and DETAILS_LIST.
	 */
	public Bundle querySkuDetails(String[] skus, String itemType) throws RemoteException {
		Bundle request = new Bundle();
		request.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(Arrays.asList(skus)));
		return m_service.getSkuDetails(API_VERSION, m_context.getPackageName(), itemType, request);
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(activity, sku, "inapp", requestCode, listener);
	}

	public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(activity, sku, "subs", requestCode, listener);
	}

	/**
	 * Opens the service's purchase screen for result on activity; the purchase ends in
	 * handleActivityResult, or here at once when the screen cannot be had.
	 */
	private void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode, final OnIabPurchaseFinishedListener listener) {
		IabResult failure;
		if (!startAsync()) {
			callBack(false, purchaseFailure(listener, new IabResult(RESULT_ERROR, BUSY)));
			return;
		}
		try {
			Bundle buy = m_service.getBuyIntent(API_VERSION, m_context.getPackageName(), sku, itemType, "");
			int response = buy.getInt("RESPONSE_CODE");
			if (response == RESULT_OK) {
				m_requestCode = requestCode;
				m_purchaseType = itemType;
				m_purchaseListener = listener;
				PendingIntent screen = buy.getParcelable("BUY_INTENT");
				activity.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			failure = new IabResult(response, "Unable to buy " + sku);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			failure = new IabResult(RESULT_ERROR, "Unable to buy " + sku + ": " + e);
		}
		m_purchaseListener = null;
		callBack(true, purchaseFailure(listener, failure));
	}

	private static Runnable purchaseFailure(final OnIabPurchaseFinishedListener listener, final IabResult failure) {
		return new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(failure, null);
			}
		};
	}

	/**
	 * Ends the purchase flow of requestCode with the purchase screen's answer: RESPONSE_CODE,
	 * INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE. False when no purchase flow awaits it.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = m_purchaseListener;
		if (requestCode != m_requestCode || listener == null) {
			return false;
		}
		m_purchaseListener = null;
		endAsync();

		int response = data == null ? RESULT_USER_CANCELED : data.getIntExtra("RESPONSE_CODE", RESULT_OK);
		if (resultCode != Activity.RESULT_OK && response == RESULT_OK) {
			response = RESULT_USER_CANCELED;
		}
		Purchase purchase = null;
		String message = "Purchase not made";
		if (response == RESULT_OK) {
			purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			if (purchase == null) {
				response = RESULT_ERROR;
				message = "Purchase signature verification failed";
			} else {
				message = "Purchase made";
				tellPurchaseListeners(purchase);
			}
		}
		listener.onIabPurchaseFinished(new IabResult(response, message), purchase);
		return true;
	}

	/**
	 * The purchase, when signature is the data's SHA1withRSA signature by the app's key; else null.
	 */
	private Purchase verifiedPurchase(String data, String signature) {
		try {
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(m_publicKey, Base64.DEFAULT))));
			check.update(data.getBytes("UTF-8"));
			if (check.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return new Purchase(data, signature);
			}
			log("Purchase signature does not match: " + data);
		} catch (Exception e) {
			log("Purchase not verified: " + e);
		}
		return null;
	}

	private void tellPurchaseListeners(Purchase purchase) {
		IPurchaseListener.PurchaseArgs args = new IPurchaseListener.PurchaseArgs();
		try {
			List<String> details = querySkuDetails(new String[] { purchase.getSku() }, m_purchaseType).getStringArrayList("DETAILS_LIST");
			args.response = details == null || details.isEmpty() ? null : details.get(0);
		} catch (RemoteException e) {
			log("No details for " + purchase.getSku() + ": " + e);
		}
		args.purchaseData = purchase.getOriginalJson();
		args.dataSignature = purchase.getSignature();
		for (IPurchaseListener listener : s_purchaseListeners) {
			listener.onPurchaseSuccess(args);
		}
	}

	/**
	 * Finds the verified purchases the player owns: subscriptions for
	 * Store.STORE_PRODUCT_TYPE_SUBSCRIPTION, in-app items for any other type.
	 */
	public void queryInventoryAsync(int productType, final QueryInventoryFinishedListener listener) {
		final String itemType = productType == Store.STORE_PRODUCT_TYPE_SUBSCRIPTION ? "subs" : "inapp";
		final Inventory inventory = new Inventory();
		if (!startAsync()) {
			callBack(false, inventoryResult(listener, new IabResult(RESULT_ERROR, BUSY), inventory));
			return;
		}
		final IInAppBillingService service = m_service;
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					result = queryPurchases(service, itemType, inventory);
				} catch (RemoteException e) {
					result = new IabResult(RESULT_ERROR, "Inventory query failed: " + e);
				}
				callBack(true, inventoryResult(listener, result, inventory));
			}
		}).start();
	}

	private static Runnable inventoryResult(final QueryInventoryFinishedListener listener, final IabResult result, final Inventory inventory) {
		return new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(result, inventory);
			}
		};
	}

	private IabResult queryPurchases(IInAppBillingService service, String itemType, Inventory inventory) throws RemoteException {
		String continuationToken = null;
		do {
			Bundle owned = service.getPurchases(API_VERSION, m_context.getPackageName(), itemType, continuationToken);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != RESULT_OK) {
				return new IabResult(response, "Inventory query failed");
			}
			List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; i < data.size(); i++) {
				Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
				if (purchase != null) {
					inventory.addPurchase(purchase);
				}
			}
			continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continuationToken != null);
		return new IabResult(RESULT_OK, "Inventory");
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		consumeAsync(Arrays.asList(purchase), listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		consumeAsync(purchases, null, listener);
	}

	/**
	 * Consumes each purchase in turn; single hears of the one purchase, multi of the whole list
	 * with one result each.
	 */
	private void consumeAsync(final List<Purchase> purchases, final OnConsumeFinishedListener single, final OnConsumeMultiFinishedListener multi) {
		final boolean started = startAsync();
		final IInAppBillingService service = m_service;
		Runnable consume = new Runnable() {
			@Override
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases) {
					IabResult result = new IabResult(RESULT_ERROR, BUSY);
					if (started) {
						try {
							result = new IabResult(service.consumePurchase(API_VERSION, m_context.getPackageName(), purchase.getToken()), "Consuming " + purchase.getSku());
						} catch (RemoteException e) {
							result = new IabResult(RESULT_ERROR, "Consuming " + purchase.getSku() + " failed: " + e);
						}
					}
					results.add(result);
				}
				callBack(started, new Runnable() {
					@Override
					public void run() {
						if (single != null) {
							single.onConsumeFinished(purchases.get(0), results.get(0));
						} else {
							multi.onConsumeMultiFinished(purchases, results);
						}
					}
				});
			}
		};
		if (started) {
			new Thread(consume).start();
		} else {
			consume.run();
		}
	}

	/**
	 * Unbinds the service; the helper then calls no listener back and is set up no more.
	 */
	public void dispose() {
		m_disposed = true;
		m_setupDone = false;
		m_purchaseListener = null;
		if (m_connection != null) {
			m_context.unbindService(m_connection);
			m_connection = null;
		}
		m_service = null;
	}
}
