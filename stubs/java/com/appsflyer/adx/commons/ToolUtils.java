// Stand-in for the maker's tool helpers (com.appsflyer.adx.commons.ToolUtils): decode() decodes
// nothing and returns its argument unchanged; goToPlayStore opens the store page.
package com.appsflyer.adx.commons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ToolUtils {

    public static String decode(String value) {
        return value;
    }

    public static void goToPlayStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean classExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
