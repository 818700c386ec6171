package com.pelnotra.tgsdklib;

/**
 * AdManager2's events, from loading to closing an ad.
 */
public interface AdListener {
    void dataError(String error);

    void adWillLoad();

    void adDidLoad();

    void preloadSuccess();

    void adWillShow();

    void adError(String error);

    void adDidClosed();

    void adVideoCompleted();

    void videoDidClick();

    void webDidClick();
}
