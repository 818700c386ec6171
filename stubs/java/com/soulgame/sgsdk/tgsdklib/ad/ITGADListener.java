// Stands in for YoMob TGSDK's show listener (com.soulgame.sgsdk.tgsdklib.ad); called members only.
package com.soulgame.sgsdk.tgsdklib.ad;

public interface ITGADListener {
    void onShowSuccess(String placementId, String extra);

    void onShowFailed(String placementId, String extra, String errorMsg);

    void onADClick(String placementId, String extra);

    void onADClose(String placementId, String extra, boolean isComplete);
}
