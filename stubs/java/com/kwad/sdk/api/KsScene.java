// Plain stand-in for the Kuaishou ad SDK's KsScene: what one load asks for (the position id and the number of ads).
package com.kwad.sdk.api;

public class KsScene {
    private final String posId;
    private final int adNum;

    public KsScene(String posId, int adNum) {
        this.posId = posId;
        this.adNum = adNum;
    }

    public String getPosId() {
        return posId;
    }

    public int getAdNum() {
        return adNum;
    }
}
