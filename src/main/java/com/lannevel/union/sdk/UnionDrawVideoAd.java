package com.lannevel.union.sdk;

import java.util.List;

/** A loaded draw (full-screen vertical) video ad. */
public interface UnionDrawVideoAd {

    /**
     * Reports a draw video load by onError, with a code and message, or by onLoad, with the ads.
     */
    interface UnionDrawVideoAdListener {
        void onError(int code, String message);

        void onLoad(List<UnionDrawVideoAd> ads);
    }
}
