// Stand-in for the store's in-app billing service (the IInAppBillingService that the billing
// library binds). Nothing binds it by itself: under Robolectric no billing service exists, so
// IapHelper keeps no BillingProcessor and the app stays unpaid. Only a test that registers it as
// the bound service reaches it; it then lists no product and owns no purchase until that test
// calls setPrice or buy. It sells subscriptions only, as the app does.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private final Context context;
    private final Map<String, String> listed = new LinkedHashMap<>();
    private final Map<String, String> owned = new LinkedHashMap<>();

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    /** A test's call: the store lists the product at this price. */
    public void setPrice(String productId, String priceText, long priceMicros) throws JSONException {
        listed.put(productId, new JSONObject().put("productId", productId).put("type", "subs")
                .put("price", priceText).put("price_amount_micros", priceMicros).toString());
    }

    /**
     * A test's call: the user pays for the product in the store. It is owned from then on; the
     * returned intent is the store's answer to the purchase flow.
     */
    public Intent buy(String productId) throws JSONException {
        String data = new JSONObject().put("productId", productId).put("packageName", context.getPackageName())
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", "token-" + productId).put("autoRenewing", true).toString();
        owned.put(productId, data);
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data);
    }

    private static Bundle ok(String key, ArrayList<String> values) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        if (key != null) bundle.putStringArrayList(key, values);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST"))
            if (listed.containsKey(id)) details.add(listed.get(id));
        return ok("DETAILS_LIST", details);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent storeScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku);
        Bundle bundle = ok(null, null);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, storeScreen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        return ok("INAPP_PURCHASE_DATA_LIST", "subs".equals(type) ? new ArrayList<>(owned.values()) : new ArrayList<String>());
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return 8; // item not owned: subscriptions are not consumed
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return 0;
    }
}
