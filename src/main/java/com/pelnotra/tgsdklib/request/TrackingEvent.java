package com.pelnotra.tgsdklib.request;

/**
 * The steps of an ad that are reported to the tracking URLs of its creative.
 */
public enum TrackingEvent {
    /**
     * The WEB events belong to the companion page; MIDPOINT is sent from the video screen.
     */
    LOADBEGIN, LOADSUCCESS, LOADFAIL,
    START, MIDPOINT, COMPLETE, CANCEL, FAIL,
    WEBSTART, WEBLOADBEGIN, WEBLOADSUCCESS, WEBLOADFAIL, WEBCLOSE, WEBCLICK
}
