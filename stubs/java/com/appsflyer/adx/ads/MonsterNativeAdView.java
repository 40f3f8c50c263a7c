// Stand-in for the maker's native ad container (com.appsflyer.adx.ads.MonsterNativeAdView): ads
// never load; loadAd() fails on the main looper and the view stays empty and gone.
package com.appsflyer.adx.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.appsflyer.adx.ads.monster.BaseAdView;

public class MonsterNativeAdView extends FrameLayout {
    private BaseAdView customAdView;

    public MonsterNativeAdView(Context context) {
        super(context);
    }

    public MonsterNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The ad view would be filled by a loaded ad; with no ad it is only kept.
    public void setCustomAdview(BaseAdView customAdView) {
        this.customAdView = customAdView;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        });
    }
}
