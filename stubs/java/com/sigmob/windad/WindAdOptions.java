// Plain stand-in for the Sigmob ad SDK's WindAdOptions: the app id and key the SDK starts with.
package com.sigmob.windad;

public class WindAdOptions {
    private final String appId;
    private final String appKey;
    private final boolean usePersonalizedAdvertising;

    public WindAdOptions(String appId, String appKey, boolean usePersonalizedAdvertising) {
        this.appId = appId;
        this.appKey = appKey;
        this.usePersonalizedAdvertising = usePersonalizedAdvertising;
    }
}
