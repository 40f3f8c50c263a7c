// Stand-in for the maker's lazy image loader (com.appsflyer.adx.commons.lazylist.ImageLoader):
// hands the URL or path on to Glide.
package com.appsflyer.adx.commons.lazylist;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {
    private static ImageLoader instance;

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null)
            instance = new ImageLoader();
        return instance;
    }

    public void DisplayImage(String url, ImageView imageView) {
        Glide.with(imageView).load(url).into(imageView);
    }
}
