// Stand-in for xgc1986's ParallaxPagerTransformer: moves the page's child view with the given id
// against the swipe, so that view (the background) scrolls slower than the page.
package com.xgc1986.parallaxPagerTransformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ParallaxPagerTransformer implements ViewPager.PageTransformer {
    private final int id;
    private float speed = 0.2f;

    public ParallaxPagerTransformer(int id) {
        this.id = id;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void transformPage(View page, float position) {
        View parallaxView = page.findViewById(id);
        if (parallaxView != null) {
            parallaxView.setTranslationX(-position * page.getWidth() * speed);
        }
    }
}
