// Stand-in for the maker's ad callbacks (com.appsflyer.adx.ads.MonsterAdListener). With the
// stand-in ads only onAdError is ever called.
package com.appsflyer.adx.ads;

public interface MonsterAdListener {
    void onAdLoaded();

    void onAdOpened();

    void onAdClosed();

    void onAdError();
}
