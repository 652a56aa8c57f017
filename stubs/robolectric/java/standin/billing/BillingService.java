// Stand-in for Google Play's in-app billing service (the Play Store app, not rebuilt here). It keeps
// the game's catalogue, which a run or test fills as the store's console would, and the player's
// purchases. It answers unpaid: its purchase screen comes back cancelled unless the test's own pay()
// paid for the item, whose purchase it then signs with the private key that test made. install()
// puts it on the Robolectric device, where the app binds it as it would bind Google Play's.
package standin.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.security.PrivateKey;
import java.security.Signature;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BillingService extends Service {
	private static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String PACKAGE = "com.android.vending";

	/** By product id: {type, details JSON}. */
	private final Map<String, String[]> m_catalogue = new LinkedHashMap<String, String[]>();
	/** By product id: {type, purchase JSON, signature, token}. */
	private final Map<String, String[]> m_owned = new LinkedHashMap<String, String[]>();
	private int m_orders = 0;

	private final IInAppBillingService.Stub m_binder = new IInAppBillingService.Stub() {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion == 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			return details(type, skusBundle.getStringArrayList("ITEM_ID_LIST"));
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			return buyIntent(sku, type);
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			return purchases(type);
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return consume(purchaseToken);
		}
	};

	/** Puts the service on the device, found and bound as Google Play's would be. */
	public static BillingService install() throws Exception {
		BillingService service = Robolectric.setupService(BillingService.class);
		ComponentName name = new ComponentName(PACKAGE, BillingService.class.getName());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(name);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(name, new IntentFilter(ACTION));
		Intent bind = new Intent(ACTION).setPackage(PACKAGE);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, name, service.onBind(bind));
		return service;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return m_binder;
	}

	/** The console adds a product: type "inapp" or "subs", its price in millionths of currency. */
	public synchronized void addProduct(String sku, String type, String title, String description, long priceMicros, String currency) throws Exception {
		NumberFormat price = NumberFormat.getCurrencyInstance(Locale.US);
		price.setCurrency(Currency.getInstance(currency));
		JSONObject details = new JSONObject().put("productId", sku).put("type", type).put("title", title)
				.put("description", description).put("price", price.format(priceMicros / 1000000.0))
				.put("price_amount_micros", priceMicros).put("price_currency_code", currency);
		m_catalogue.put(sku, new String[] { type, details.toString() });
	}

	/** The player pays for sku, on the open purchase screen or elsewhere: it is owned, signed with key. */
	public synchronized void pay(String sku, PrivateKey key) throws Exception {
		String token = UUID.randomUUID().toString();
		String purchase = new JSONObject().put("orderId", "GPA.0000-" + (++m_orders))
				.put("packageName", RuntimeEnvironment.getApplication().getPackageName()).put("productId", sku)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("purchaseToken", token).toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(key);
		signer.update(purchase.getBytes("UTF-8"));
		m_owned.put(sku, new String[] { m_catalogue.get(sku)[0], purchase, Base64.encodeToString(signer.sign(), Base64.NO_WRAP), token });
	}

	public synchronized boolean owns(String sku) {
		return m_owned.containsKey(sku);
	}

	/** The purchase screen that activity opened closes: with the purchase if paid, else cancelled. */
	public void answerPurchaseScreen(Activity activity) {
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		String[] paid;
		synchronized (this) {
			paid = m_owned.get(screen.intent.getStringExtra("sku"));
		}
		Intent answer = new Intent().putExtra("RESPONSE_CODE", paid == null ? 1 : 0);
		if (paid != null) {
			answer.putExtra("INAPP_PURCHASE_DATA", paid[1]).putExtra("INAPP_DATA_SIGNATURE", paid[2]);
		}
		shadowOf(activity).receiveResult(screen.intent, paid == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
	}

	/** At most 20 ids a request; the details of those the catalogue holds as type. */
	private synchronized Bundle details(String type, List<String> skus) {
		Bundle answer = new Bundle();
		if (skus.size() > 20) {
			answer.putInt("RESPONSE_CODE", 5);
			return answer;
		}
		ArrayList<String> found = new ArrayList<String>();
		for (String sku : skus) {
			String[] item = m_catalogue.get(sku);
			if (item != null && item[0].equals(type)) {
				found.add(item[1]);
			}
		}
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", found);
		return answer;
	}

	/** Item unavailable (4) outside the catalogue, already owned (7), else the purchase screen. */
	private synchronized Bundle buyIntent(String sku, String type) {
		String[] item = m_catalogue.get(sku);
		int response = item == null || !item[0].equals(type) ? 4 : m_owned.containsKey(sku) ? 7 : 0;
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", response);
		if (response == 0) {
			Intent screen = new Intent("standin.billing.PURCHASE").putExtra("sku", sku);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(this, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return answer;
	}

	private synchronized Bundle purchases(String type) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] owned : m_owned.values()) {
			if (owned[0].equals(type)) {
				data.add(owned[1]);
				signatures.add(owned[2]);
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	/** Only owned in-app items are consumed; else item not owned (8). */
	private synchronized int consume(String token) {
		for (Iterator<String[]> owned = m_owned.values().iterator(); owned.hasNext();) {
			String[] purchase = owned.next();
			if (purchase[3].equals(token) && purchase[0].equals("inapp")) {
				owned.remove();
				return 0;
			}
		}
		return 8;
	}
}
