// Plain stand-in for the Meiqia customer-service SDK's init callback (obfuscated name com.meiqia.core.g.l).
package com.meiqia.core.g;

public interface l {
    void a(int code, String message);

    void a(String clientId);
}
