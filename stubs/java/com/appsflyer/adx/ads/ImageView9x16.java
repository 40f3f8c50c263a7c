// Stand-in for the maker's ad cover view (com.appsflyer.adx.ads.ImageView9x16): an ImageView
// whose height is 9/16 of its width.
package com.appsflyer.adx.ads;

import android.content.Context;
import android.widget.ImageView;

public class ImageView9x16 extends ImageView {

    public ImageView9x16(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width * 9 / 16);
    }
}
