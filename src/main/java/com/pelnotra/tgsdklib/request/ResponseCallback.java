package com.pelnotra.tgsdklib.request;

import org.json.JSONObject;

/**
 * The ad server's answer, on the main thread.
 */
public interface ResponseCallback {
    /**
     * AdRequester calls exactly one of these per request.
     */
    void onSuccess(JSONObject response);

    void onError(String error);
}
