// Stand-in for the maker's billing library over Google Play Billing, which is not served here.
// connect() always connects and offers each configured product at its price; purchase() records
// the request and answers "not purchased". Only a test's own call (setPrice, failConnection,
// completePurchases) changes what it answers.
package billing;

import android.app.Activity;

import billingapi.ErrorType;
import billingapi.PurchaseListener;
import billingapi.SkuInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PurchaseManager {
    private static final PurchaseManager INSTANCE = new PurchaseManager();

    private final Map<String, String> prices = new LinkedHashMap<>();
    private final List<String> purchaseRequests = new ArrayList<>();
    private boolean connectionFails;
    private boolean purchasesComplete;
    private PurchaseListener listener;

    public static PurchaseManager getInstance() {
        return INSTANCE;
    }

    public void connect(Activity activity, PurchaseListener listener) {
        this.listener = listener;
        if (connectionFails) {
            listener.onError(ErrorType.FailedToConnect);
            return;
        }
        List<SkuInfo> skus = new ArrayList<>();
        for (Map.Entry<String, String> price : prices.entrySet()) {
            skus.add(new SkuInfo(price.getKey(), price.getValue()));
        }
        listener.onSkusLoaded(skus);
    }

    public void purchase(Activity activity, SkuHolder product) {
        purchaseRequests.add(product.getSku());
        if (listener == null) {
            return;
        }
        if (purchasesComplete) {
            listener.onPurchased(product.getSku());
        } else {
            listener.onError(ErrorType.FailedToPurchase);
        }
    }

    public List<String> getPurchaseRequests() {
        return purchaseRequests;
    }

    /** Test hook: the store offers this product at this price. */
    public void setPrice(String sku, String price) {
        prices.put(sku, price);
    }

    /** Test hook: the next connections fail (no network). */
    public void failConnection(boolean fails) {
        connectionFails = fails;
    }

    /** Test hook: purchases go through. */
    public void completePurchases(boolean complete) {
        purchasesComplete = complete;
    }

    /** Test hook: back to the unpaid, connecting state. */
    public void reset() {
        prices.clear();
        purchaseRequests.clear();
        connectionFails = false;
        purchasesComplete = false;
        listener = null;
    }
}
