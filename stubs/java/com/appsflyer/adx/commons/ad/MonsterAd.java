// Stand-in for the maker's native ad data (com.appsflyer.adx.commons.ad.MonsterAd). Ads never
// load in the stand-in, so no instance is ever filled; it only carries the read members.
package com.appsflyer.adx.commons.ad;

import android.content.Context;

import com.appsflyer.adx.commons.ToolUtils;

public class MonsterAd {
    private String title;
    private String description;
    private String icon;
    private String banner;
    private String callAction;
    private String packageName;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getBanner() {
        return banner;
    }

    public String getCallAction() {
        return callAction;
    }

    public void goPlayStore(Context context) {
        ToolUtils.goToPlayStore(context, packageName);
    }
}
