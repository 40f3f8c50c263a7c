// Stand-in for the maker's unit converter (com.appsflyer.adx.commons.Convert): dp to pixels.
package com.appsflyer.adx.commons;

import android.content.Context;

public class Convert {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
