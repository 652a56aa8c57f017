// Stand-in for the game engine's native library (see NativeEngine): answers StoreBase's natives.
package standin.engine;

import com.lorbeza.framework.store.Product;
import com.lorbeza.framework.store.StoreBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(StoreBase.class)
public class ShadowStoreBase {
	@Implementation
	protected void onAddProductData(Product[] products) {
		NativeEngine.called("Store.onAddProductData", (Object) products);
	}

	@Implementation
	protected void onRefreshProduct() {
		NativeEngine.called("Store.onRefreshProduct");
	}

	@Implementation
	protected void onBuyProduct(String productId, int outcome, String[] pairedPlatformData) {
		NativeEngine.called("Store.onBuyProduct", productId, outcome, pairedPlatformData);
	}

	@Implementation
	protected void onGetOwnedProducts(String[] productId) {
		NativeEngine.called("Store.onGetOwnedProducts", (Object) productId);
	}

	@Implementation
	protected void onRestoreTransactions(int outcome) {
		NativeEngine.called("Store.onRestoreTransactions", outcome);
	}
}
