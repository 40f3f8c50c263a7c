// Stand-in for the maker's banner sizes (com.appsflyer.adx.ads.wrapper.AdSize).
package com.appsflyer.adx.ads.wrapper;

public enum AdSize {
    SMALL
}
