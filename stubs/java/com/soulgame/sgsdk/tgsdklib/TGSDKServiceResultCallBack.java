// Stands in for YoMob TGSDK's init callback (com.soulgame.sgsdk.tgsdklib); called members only.
package com.soulgame.sgsdk.tgsdklib;

import java.util.Map;

public interface TGSDKServiceResultCallBack {
    void onFailure(Object sender, String errMsg);

    void onSuccess(Object sender, Map<String, String> result);
}
