// Stand-in for the maker's full-screen ad (com.appsflyer.adx.ads.MonsterInterstitialAd): ads
// never load; loadAd() reports onAdError() to the listener on the main looper.
package com.appsflyer.adx.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MonsterInterstitialAd {
    private MonsterAdListener monsterAdListener;

    public MonsterInterstitialAd(Context context) {
    }

    public MonsterInterstitialAd(Context context, String placement) {
    }

    public void setMonsterAdListener(MonsterAdListener monsterAdListener) {
        this.monsterAdListener = monsterAdListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (monsterAdListener != null)
                    monsterAdListener.onAdError();
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    // Nothing is loaded, so there is nothing to show.
    public void showAd() {
    }
}
