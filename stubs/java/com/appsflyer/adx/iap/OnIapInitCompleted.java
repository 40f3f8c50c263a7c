// Stand-in for the maker's billing-ready callback (com.appsflyer.adx.iap.OnIapInitCompleted),
// implemented by the application and called by IapHelper once billing is initialised.
package com.appsflyer.adx.iap;

public interface OnIapInitCompleted {
    void onIapInitCompleted();
}
