// Stand-in for the maker's billing API (Google Play Billing is not served): billing callbacks.
package billingapi;

import java.util.List;

public interface PurchaseListener {
    void onError(ErrorType errorType);

    void onSkusLoaded(List<SkuInfo> skus);

    default void onPurchased(String sku) {
    }
}
