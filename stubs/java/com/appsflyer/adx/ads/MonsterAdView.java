// Stand-in for the maker's banner view (com.appsflyer.adx.ads.MonsterAdView): ads never load;
// the view stays empty and loadAd() reports onAdError() to the listener on the main looper.
package com.appsflyer.adx.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.appsflyer.adx.ads.wrapper.AdSize;

public class MonsterAdView extends FrameLayout {
    private AdSize adSize;
    private MonsterAdListener monsterAdListener;

    public MonsterAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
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
}
