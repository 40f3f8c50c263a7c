/*
 * Wraps a billing library's BillingProcessor as a process-wide singleton that starts billing,
 * launches purchases and subscriptions, and records in AppConfig whether ads are removed. init
 * must run first, because bp stays null until the billing service is confirmed available, and the
 * null-guarded calls then do nothing. Billing callbacks go to an optional OnPurchasedListener, or
 * set the remove-ads flag themselves when none is set. Each purchase and error is also passed to
 * LogPurchaseEvent. When billing initializes, owned purchases are reloaded and the flag is
 * recomputed, unless the stored context implements OnIapInitCompleted.
 */
package com.appsflyer.adx.iap;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsflyer.adx.commons.AppConfig;
import com.appsflyer.adx.commons.LogUtils;
import com.appsflyer.adx.commons.ToolUtils;

public class IapHelper {
    private static final String TAG = "IapHelper";
    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static IapHelper instance;
    private BillingProcessor bp;
    private Context context;
    private OnPurchasedListener onPurchasedListener;
    private LogPurchaseEvent logPurchaseEvent;


    private IapHelper(Context context) {
        // The application context is kept so the long-lived singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        logPurchaseEvent = new LogPurchaseEvent(context);
    }

    public static IapHelper getInstance(Context context) {
        if (instance == null)
            instance = new IapHelper(context);
        return instance;
    }

    /**
     * Returns early, leaving bp null, when the library class is absent or the billing service is
     * unavailable.
     */
    public void init() {
        //check billing class is exist
        if (!ToolUtils.classExists(BillingProcessor.class.getName())) return;

        //check iab service is available
        if (!BillingProcessor.isIabServiceAvailable(context)) {
            return;
        }
        bp = new BillingProcessor(context, null, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                // With no listener, the helper thanks the user and sets the flag itself. A
                // registered listener takes over that handling entirely.
                if (onPurchasedListener == null) {
                    Toast.makeText(context, "Thank you! All ads have been removed", Toast.LENGTH_SHORT).show();
                    AppConfig.getInstance(context).setRemoveAds(true);
                } else {
                    onPurchasedListener.onProductPurchased(productId, details);
                }

                // Runs in both branches, so each purchase is logged whether or not a listener
                // exists.
                logPurchaseEvent.logPurchased(details);
            }

            @Override
            public void onPurchaseHistoryRestored() {
                LogUtils.log("onPurchaseHistoryRestored");
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                if (onPurchasedListener != null)
                    onPurchasedListener.onBillingError(errorCode, error);

                logPurchaseEvent.logError(errorCode);
            }

            @Override
            public void onBillingInitialized() {

                // The stored context is the application context, so this tests the Application
                // object. If it implements the interface, the history check is left to it.
                if (context instanceof OnIapInitCompleted) {
                    ((OnIapInitCompleted) context).onIapInitCompleted();
                } else {
                    checkPurchaseHistory();
                }
            }
        });
        bp.initialize();
    }

    private void checkPurchaseHistory() {

        // Refreshes owned purchases first so the isPurchased and isSubscribed checks below read
        // current data.
        bp.loadOwnedPurchasesFromGoogle();

        // weekly pack stays valid for one week (in ms) after its purchase time
        boolean isRemovedAds = bp.isPurchased(VipPack.LIFETIME.getSkuId(context))
                || bp.isSubscribed(VipPack.MONTHLY.getSkuId(context))
                || bp.isPurchased(VipPack.WEEk.getSkuId(context))
                && bp.getPurchaseTransactionDetails(VipPack.WEEk
                .getSkuId(context)).purchaseInfo.purchaseData.purchaseTime.getTime()
                + 604800000L > System.currentTimeMillis();

        // Since && binds tighter than ||, the time limit applies only to the weekly pack. For
        // example, a weekly purchase eight days old gives false unless the lifetime or monthly
        // pack holds. False is written too, so lapsed packs turn ads back on.
        AppConfig.getInstance(context).setRemoveAds(isRemovedAds);
    }


    /**
     * Keeps one listener, replacing any earlier one.
     */
    public void addOnBillingListener(OnPurchasedListener onPurchasedListener) {
        this.onPurchasedListener = onPurchasedListener;
    }

    public void onPurchase(Activity activity, String product) {
        if (bp != null) {
            // Consumes any owned copy first so the same product can be bought again.
            bp.consumePurchase(product);
            bp.purchase(activity, product);
        }
    }

    public void onOneTimePurchase(Activity activity, String product) {
        if (bp != null) {
            bp.purchase(activity, product);
        }
    }

    public void onSubscription(Activity activity, String product) {
        if (bp != null) {
            bp.subscribe(activity, product);
        }
    }


    public void onAutoSubscription(Activity activity, String msg) {
        // Built from the package name, so "com.example.app" becomes "com.example.app.remove_ads".
        final String SUB_REMOVE_ADS = activity.getPackageName() + ".remove_ads";

        // If ads are already removed, the listener is told with null details and no billing call
        // is made.
        if (AppConfig.getInstance(activity).isRemoveAds()) {
            if (onPurchasedListener != null) {
                onPurchasedListener.onProductPurchased(activity.getPackageName() + ".remove_ads", null);
            }
            return;
        }
        if (bp != null) {
            try {
                if (bp.isSubscribed(SUB_REMOVE_ADS)) {
                    AppConfig.getInstance(activity).setRemoveAds(true);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                } else {
                    bp.subscribe(activity, SUB_REMOVE_ADS);
                }
            } catch (NullPointerException e) {
                bp.subscribe(activity, SUB_REMOVE_ADS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onAutoSubscription(Activity activity) {
        onAutoSubscription(activity, "You have removed the ad, you do not need to pay again.");
    }

    public void autoSubscipton(Activity activity) {
        Intent intent = new Intent(activity, RemoveAdsActivity.class);
        // Starting an Activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(context, android.R.anim.fade_in, android.R.anim.fade_out);
        context.startActivity(intent, activityOptions.toBundle());
    }

    public SkuDetails getSubscriptionListingDetails(String product) {
        return bp.getSubscriptionListingDetails(product);
    }

    public boolean isSubscribed(String product) {
        // Returns false when billing never initialized.
        return bp != null && bp.isSubscribed(product);
    }

    public void updateSubscription(Activity activity, String oldProductId, String newProductId) {
        bp.updateSubscription(activity, oldProductId, newProductId);
    }


    public void loadOwnedPurchasesFromGoogle() {
        if (bp != null)
            bp.loadOwnedPurchasesFromGoogle();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The hosting Activity must forward its results here so the library can finish the
        // purchase flow and fire the handler callbacks.
        bp.handleActivityResult(requestCode, resultCode, data);
    }

}
