// Plain stand-in for AppLog's InitConfig: the app id and channel AppLog starts with. a, b and c are the SDK's
// obfuscated option setters; the stand-in keeps no options.
package com.bytedance.applog;

public class InitConfig {
    private final String appId;
    private final String channel;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void a(int value) {
    }

    public void a(boolean value) {
    }

    public void b(boolean value) {
    }

    public void c(boolean value) {
    }
}
