// Stand-in for the maker's purchase callbacks (com.appsflyer.adx.iap.OnPurchasedListener), as
// IapHelper calls them.
package com.appsflyer.adx.iap;

import com.anjlab.android.iab.v3.TransactionDetails;

public interface OnPurchasedListener {
    void onProductPurchased(String productId, TransactionDetails details);

    void onBillingError(int errorCode, Throwable error);
}
