// Replacement for the maker's com.appbox.retrofithttp.CookieUtils (not available): sets up the
// process's cookie handling (java.net), once.
package com.appbox.retrofithttp;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class CookieUtils {
    public static synchronized void init() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
    }
}
